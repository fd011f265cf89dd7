/*
 * Creates and shows a progress dialog styled with R.style.NewDialog whose content is a
 * wrap-content ProgressBar. The shorter show overloads set indeterminate and cancelable to false
 * and the cancel listener to null. All of them end in the six-argument version, which applies the
 * title, cancelable flag and listener, shows the dialog, and returns it so the caller can dismiss
 * it.
 */
package com.selvomex.camip.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.selvomex.camip.R;

public class MyProgressDialog extends Dialog {

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message) {
		return show(context, title, message, false);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate) {
		return show(context, title, message, indeterminate, false, null);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		return show(context, title, message, indeterminate, cancelable, null);
	}

	public static MyProgressDialog show(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		MyProgressDialog dialog = new MyProgressDialog(context);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		/* The next line will add the ProgressBar to the dialog. */
		dialog.addContentView(new ProgressBar(context), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();

		return dialog;
	}

	public MyProgressDialog(Context context) {
		// The NewDialog style applies to every instance, including dialogs built directly with
		// this constructor instead of through show.
		super(context, R.style.NewDialog);
	}
}
