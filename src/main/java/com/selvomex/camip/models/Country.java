package com.selvomex.camip.models;

/**
 * One entry of the cloud's country list: its id and its display name.
 */
public class Country {

    private int id;
    private String countryName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }
}
