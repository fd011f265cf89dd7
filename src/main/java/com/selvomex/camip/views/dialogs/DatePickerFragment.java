/*
 * Shows a date picker opened on today's date and passes the chosen date to the date-time picker
 * held by CamIpManager, with the month converted so that it starts at 1.
 */
package com.selvomex.camip.views.dialogs;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.selvomex.camip.ressources.CamIpManager;

import java.util.Calendar;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dateDialog = new DatePickerDialog(getActivity(), this, year,
                month, day);
        // From Honeycomb on, the calendar grid is hidden, leaving only the spinner fields.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	dateDialog.getDatePicker().setCalendarViewShown(false);
        }	
            
        dateDialog.setTitle("Select Date");
        
        return dateDialog;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Calendar months start at 0, so one is added: picking March arrives as 2 and is passed on
        // as 3.
        CamIpManager.getInstance().getDateTimePicker().onDateSelected(year, month + 1, day);
    }
}
