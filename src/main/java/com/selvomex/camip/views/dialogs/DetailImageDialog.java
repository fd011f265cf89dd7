/*
 * Shows one image filling the dialog, either downloaded from the motion image URL or decoded from
 * the local image cache folder. A snapshot id of -1, which the constructors taking a string id
 * leave in place, selects the download. The URL is then filled from the current user or, for the
 * four-argument constructor, from the given user and camera ids. Any other snapshot id picks a
 * cached file by counting back from the end of the folder listing.
 */
package com.selvomex.camip.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;

import com.selvomex.camip.R;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Tools;

import java.io.File;

/**
 * DetailImageDialog class : displays an image
 *
 */

public class DetailImageDialog extends Dialog {

    private ImageView img;
    /**
     * -1 means no local snapshot was given; the int constructors replace it with a position
     * counted from the end of the cache folder.
     */
    private int snapId = -1;
    private Context ctx;
    private String id;
    private String finalURL;
    private boolean isFromNotif;
    private String camID;
    private String userID;

    public DetailImageDialog(Context context, int theme, int snapshotId) {
        super(context, theme);
        ctx = context;
        snapId = snapshotId;

    }

    public DetailImageDialog(Context context, int theme, String id) {
        super(context, theme);
        ctx = context;
        this.id = id;

        isFromNotif = false;

    }

    public DetailImageDialog(Context context, int snapshotId) {
        super(context);
        ctx = context;
        snapId = snapshotId;

    }

    public DetailImageDialog(Context context, String id) {
        super(context);
        ctx = context;
        // Only the one-string and four-string constructors drop the title bar and set the
        // animation; the others keep the default window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.id = id;
        isFromNotif = false;
    }

    public DetailImageDialog(Context context, String user, String cam, String id) {
        super(context);
        ctx = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
        this.id = id;
        camID = cam;
        userID = user;
        isFromNotif = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = Constantes.WEB_MOTION_IMG;
        img = new ImageView(ctx);

        if (snapId == -1) {
            if (!isFromNotif) {
                img.setPadding(15, 15, 15, 15);
                finalURL = String.format(url, CamIpManager.getInstance().getUser().getId(),
                        CamIpManager.getInstance().getUser().getId(), id);
            } else {
                finalURL = String.format(url, userID, camID, camID, id);
            }

            Log.i("URL Detail Image Dialog (without auhtentification)", " === "
                    + finalURL);
            // The current user's id serves as the login, and Connection.md5 of that same id as the
            // password, joined by a colon. Tools.ImgDownload_auth receives these with the URL and
            // loads the result into img.
            final String login = String.valueOf(CamIpManager.getInstance()
                    .getUser().getId());
            final String password = Connection.md5(login);
            final String authentication = login + ":" + password;
            new Tools.ImgDownload_auth(finalURL, authentication, img).execute();
        } else {
            File iFolder = new File(CacheImagesManager.getSDCardPath()
                    + Constantes.IMAGES_PATH);
            // If the cache folder does not exist, the ImageView stays empty but is still set as
            // the content.
            if (iFolder.exists()) {
                // Worked example: with five files, snapId 0 reads index 4 and snapId 1 reads index
                // 3, so snapId must be less than the file count.
                String[] imgFiles = iFolder.list();

                // snapshots are indexed from the end of the folder listing
                Bitmap bm = BitmapFactory.decodeFile(iFolder.getPath() + "/"
                        + imgFiles[imgFiles.length - (snapId + 1)]);
                img.setImageBitmap(bm);
            }

        }
        setContentView(img);
    }
}
