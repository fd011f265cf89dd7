/*
 * Dialog callbacks: plain dismissal, dismissal with camera name and credentials, registration, and
 * reboot.
 */
package com.selvomex.camip.helpers;

public interface DialogHelper {
	public void onDissmiss(String name,String camLogin,
			String camPass);
	
	public void onRegisterCompleted(String userName, String mdp);

	public void onReboot();

	public void onDissmiss();

}
