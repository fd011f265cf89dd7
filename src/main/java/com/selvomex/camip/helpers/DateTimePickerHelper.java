/*
 * Callback receiving a picked time as strings and a picked date as integers.
 */
package com.selvomex.camip.helpers;

public interface DateTimePickerHelper {
	
	public void onTimeSelected(String hourOfDay,String minute);
	public void onDateSelected(int year,int monthOfYear,int dayOfMonth);
}
