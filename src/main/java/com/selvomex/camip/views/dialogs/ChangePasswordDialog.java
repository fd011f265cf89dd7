/*
 * Lets the signed-in user change their password through a form with fields for the current
 * password, the new one and a confirmation. Saving requires a connection, all three fields filled,
 * and a new password matching the pattern; the two field checks close the form and show an alert
 * when they fail. When every check passes, a background task sends the three values with the user
 * id through Connection.changeUserPassword. onPostExecute then reads the JSON reply's Success and
 * Results keys and shows either a confirmation or the server's message.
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
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.tools.NetworkTools;
import com.selvomex.camip.utils.Logr;
import com.selvomex.camip.utils.Tools;

import org.json.JSONObject;

public class ChangePasswordDialog extends Dialog {

    private Button saveNewPass;
    private Button close;
    Context ctx;
    private EditText current_pass_edit;
    private EditText new_pass_edit;
    private EditText confirm_new_pass_edit;
    /**
     * Needs at least eight characters, including a digit, a lowercase letter, an uppercase letter
     * and one character from the symbol class. Example: "Abcdef1!" matches, while "abcdefg1" fails
     * because it has no uppercase letter and no symbol.
     */
    String pattern = "(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=.*[#?!$%^&*-,;:./+=()&|~]).{8,}";

    public ChangePasswordDialog(Context ctx) {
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
        this.setContentView(R.layout.change_password);
        current_pass_edit = (EditText) findViewById(R.id.current_pass);
        current_pass_edit.setTypeface(MainApp.tf);
        new_pass_edit = (EditText) findViewById(R.id.new_pass);
        new_pass_edit.setTypeface(MainApp.tf);
        confirm_new_pass_edit = (EditText) findViewById(R.id.confirm_new_pass);
        confirm_new_pass_edit.setTypeface(MainApp.tf);
        final TextView title = (TextView) findViewById(R.id.title_password);
        title.setTypeface(MainApp.tf);
        saveNewPass = (Button) findViewById(R.id.change_pass);
        saveNewPass.setTransformationMethod(null);
        saveNewPass.setTypeface(MainApp.tf);
        close = (Button) findViewById(R.id.close_);
        close.setTransformationMethod(null);
        close.setTypeface(MainApp.tf);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        saveNewPass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (NetworkTools.isConnectingToInternet(ctx)) {
                    // The texts are compared with "" without trimming, so a field holding only
                    // spaces counts as filled.
                    if (!current_pass_edit.getText().toString().equals("")
                            && !new_pass_edit.getText().toString().equals("")
                            && !confirm_new_pass_edit.getText().toString()
                            .equals("")) {
                        // Only the new password is tested against the pattern; the current
                        // password and the confirmation are sent as entered.
                        if (new_pass_edit.getText().toString()
                                .matches(pattern)) {
                            new AsyncTask<Void, Void, Void>() {
                                private String response;

                                @Override
                                protected Void doInBackground(Void... params) {
                                    System.out
                                            .println("user id "
                                                    + CamIpManager.getInstance().getUser()
                                                    .getId());
                                    // The reply is stored in the task's field so that
                                    // onPostExecute, which runs on the UI thread after this method
                                    // returns, can parse it.
                                    response = Connection.changeUserPassword(
                                            CamIpManager.getInstance().getUser()
                                                    .getId(), current_pass_edit
                                                    .getText().toString(),
                                            new_pass_edit.getText()
                                                    .toString(),
                                            confirm_new_pass_edit.getText()
                                                    .toString());
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void result) {
                                    System.out.println("result " + response);
                                    // succeeded starts false, so a reply that is null, is not
                                    // JSON, or lacks Success ends in the failure branch.
                                    Boolean succeeded = false;
                                    String results = null;
                                    try {
                                        final JSONObject json = new JSONObject(
                                                response);
                                        succeeded = json.getBoolean("Success");
                                        // Results is read after Success. If Results is missing,
                                        // the exception is caught with succeeded already set, so a
                                        // true Success still shows the confirmation.
                                        results = json.getString("Results");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // Both branches close the form before building the alert, so
                                    // the alert is the only window left on screen.
                                    if (succeeded) {
                                        dismiss();
                                        Logr.v("", "Password updated Successfully");
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ctx);
                                        builder.setTitle(R.string.confirm);
                                        builder.setMessage(R.string.success_change);
                                        builder.setPositiveButton(R.string.ok,
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        dialog.dismiss();
                                                    }
                                                });
                                        builder.show();
                                    } else {
                                        dismiss();
                                        System.out.println("ERROR" + Parser.error);
                                        System.out.println("Result"
                                                + results);
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                ctx);
                                        builder.setTitle(R.string.alert);
                                        // The server's Results text is shown when present;
                                        // otherwise the connection_failed string is used.
                                        builder.setMessage(results != null ? results : ctx.getString(R.string.connection_failed));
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

                            // A pattern failure closes the form, so the user must reopen it and
                            // fill in all three fields again.
                            dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(
                                    ctx);
                            builder.setTitle(R.string.alert);
                            builder.setMessage(R.string.invalid_password);
                            builder.setPositiveButton(R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        }

                    } else {
                        // Any empty field closes the form and shows the check_param message.
                        dismiss();
                        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                        builder.setTitle(R.string.alert);
                        builder.setMessage(R.string.check_param);
                        builder.setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                    }
                } else {
                    // Offline, the form stays open and only the alert from Tools.showOKAlert
                    // appears.
                    Tools.showOKAlert(ctx, "", "");
                }
            }
        });

    }
}
