package com.selvomex.camip.parser.wsxml;

/**
 * Account change sent to the camera's user_security page: action, group, user and password.
 */
public class UserSecurity {

    private String action;
    private String group;
    private String user;
    private String pass;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }
}
