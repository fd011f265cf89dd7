/*
 * Requests a password reset for an email address typed into a small form. The reset button needs a
 * non-empty field and then a connection; failing either check leaves the form open behind an
 * alert. A background task passes the address to Connection.resetUserPassword. onPostExecute then
 * reads the JSON reply's Success and Errors keys, closes the form, and shows either a confirmation
 * or the error text with its list brackets removed.
 */
package com.selvomex.camip.views.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.R;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.parser.Parser;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.Tools;

import org.json.JSONObject;

public class ForgotDialog extends Dialog {

    private Button close;
    private Button reset_pass;
    private EditText mail_edit;
    Context ctx;

    public ForgotDialog(Context ctx) {
        super(ctx);
        this.ctx = ctx;
        // Requested in the constructor because window features must be set before onCreate calls
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.reset_password);
        mail_edit = (EditText) findViewById(R.id.edit);
        mail_edit.setTypeface(MainApp.tf);
        final TextView title = (TextView) findViewById(R.id.title_reset);
        title.setTypeface(MainApp.tf);
        reset_pass = (Button) findViewById(R.id.reset);
        reset_pass.setTransformationMethod(null);
        reset_pass.setTypeface(MainApp.tf);
        close = (Button) findViewById(R.id.close);
        close.setTransformationMethod(null);
        close.setTypeface(MainApp.tf);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        reset_pass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The address is only checked for being non-empty; its format is not checked here.
                if (!mail_edit.getText().toString().equals("")) {
                    if (NetworkTools
                            .isConnectingToInternet(ForgotDialog.this
                                    .getContext())) {
                        // The reply is kept in the task's field so that onPostExecute, on the UI
                        // thread, can read what doInBackground fetched.
                        new AsyncTask<Void, Void, Void>() {
                            private String response;

                            @Override
                            protected Void doInBackground(Void... params) {
                                System.out.println("user "
                                        + mail_edit.getText().toString());
                                response = Connection.resetUserPassword(mail_edit
                                        .getText().toString());
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void result) {
                                System.out.println("result " + response);
                                // succeeded starts false, so a reply that is null, is not JSON, or
                                // lacks Success goes to the error branch.
                                Boolean succeeded = false;
                                String errors = null;

                                try {
                                    final JSONObject json = new JSONObject(
                                            response);
                                    succeeded = json.getBoolean("Success");
                                    // Errors is read after Success, so a missing Errors key on a
                                    // successful reply throws only after succeeded is set, and the
                                    // confirmation is still shown.
                                    errors = json.getString("Errors");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // Both outcomes dismiss the form, so the alert that follows stands
                                // alone.
                                if (succeeded) {
                                    Logr.v("", "reset pass Successfully");
                                    dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            ctx);
                                    builder.setTitle(R.string.confirm);
                                    builder.setMessage(R.string.succes_reset);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.show();
                                } else {
                                    System.out.println("ERROR" + Parser.error);
                                    System.out.println("resultat"
                                            + errors);
                                    dismiss();
                                    AlertDialog.Builder builder = new AlertDialog.Builder(
                                            ctx);
                                    // strip the JSON array brackets around the error message
                                    String text = errors != null ? errors : ctx.getString(R.string.connection_failed);
                                    // Example: a reply of ["No account"] becomes No account. Each
                                    // replace removes every occurrence of its two-character
                                    // sequence, not only the outer pair.
                                    text = text.replace("[\"", "");
                                    text = text.replace("\"]", "");
                                    builder.setTitle(R.string.alert);
                                    builder.setMessage(text);
                                    builder.setPositiveButton(R.string.ok,
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    builder.show();
                                }

                            }

                        }.execute();
                    } else {
                        // Offline, the form stays open and the alert shows the connection_failed
                        // text.
                        Tools.showOKAlert(
                                ForgotDialog.this.getContext(),
                                ForgotDialog.this.getContext().getString(
                                        R.string.alert),
                                ForgotDialog.this.getContext().getString(
                                        R.string.connection_failed));
                    }

                } else {
                    // An empty field shows check_param without closing the form, unlike the
                    // request outcomes, which both dismiss it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle(R.string.alert);
                    builder.setMessage(R.string.check_param);
                    builder.setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.show();
                }
            }
        });
    }
}
