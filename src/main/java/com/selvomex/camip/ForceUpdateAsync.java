/*
 * Checks whether a newer release of this app is listed on the Play Store and, if so, blocks the
 * user with an update prompt. doInBackground downloads the store page for the app's package with
 * jsoup and reads a version string from fixed positions in its HTML. onPostExecute, on the UI
 * thread, reduces both versions to their digits and compares them as integers. It calls
 * showForceUpdateDialog only when the store number is larger.
 */
package com.selvomex.camip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.ContextThemeWrapper;

import org.jsoup.Jsoup;

public class ForceUpdateAsync extends AsyncTask<Void,String,String> {

    private String latestVersion;
    private String currentVersion;

    private Context context;

    public  ForceUpdateAsync(String currentVersion,Context context){
        this.currentVersion = currentVersion;
        this.context = context;
    }


    @Override
    protected String doInBackground(Void... voids) {

       Log.d("update", context.getPackageName());
        try {
            // Any failure while fetching or walking the page is swallowed, leaving latestVersion
            // null, so onPostExecute keeps the store version at 0 and shows no dialog.
            latestVersion= Jsoup.connect("https://play.google.com/store/apps/details?id=" + this.context.getPackageName() )
                    .get()
                    .getElementsByClass("BgcNfc")
                    .get(3)
                    .parent()
                    .children()
                    .get(1)
                    .children()
                    .text();

        }catch (Exception e){

        }
        
        return latestVersion;



    }

    @Override
    protected void onPostExecute(String storeVersion) {
        super.onPostExecute(storeVersion);
        int cur_version = 0;
        try {
            // Dropping every non-digit turns "2.5.1" into 251; a store text of "2.6.0" becomes
            // 260, which is larger, so the dialog is shown.
            cur_version = Integer.parseInt(currentVersion.replaceAll( "[\\D]", "" ));
        } catch (NumberFormatException e) {}
        int play_version = 0;
        if (storeVersion != null) {
            try {
                play_version = Integer.parseInt(storeVersion.replaceAll("[\\D]", ""));
            } catch (NumberFormatException e) {
                // Text with no digits becomes an empty string and fails to parse; falling back to
                // the current number makes the two equal, so no dialog appears.
                play_version = cur_version;
            }
        }

        if (cur_version < play_version){
            showForceUpdateDialog();
        }
        Log.d("store", cur_version + "");
        Log.d("store", play_version + "");

    }

    public void showForceUpdateDialog(){

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context,R.style.AppTheme));

        alertDialogBuilder.setTitle("Mise a Jour disponnible");
        alertDialogBuilder.setMessage("Une nouvelle version est disponnible.");

        // Not cancelable and with only a positive button, so the dialog can only be left by going
        // to the store.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Mettre a jour", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });

      alertDialogBuilder.show();

    }

}
