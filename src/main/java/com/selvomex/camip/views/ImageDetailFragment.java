package com.selvomex.camip.views;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selvomex.camip.MainApp;
import com.selvomex.camip.ProductConfig;
import com.selvomex.camip.R;
import com.selvomex.camip.models.CamImage;
import com.selvomex.camip.parser.Connection;
import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.ressources.Constantes;
import com.selvomex.camip.utils.CacheImagesManager;
import com.selvomex.camip.utils.Tools;

import java.io.File;
import java.util.ArrayList;

/**
 * This fragment populates the children of the image ViewPager.
 */
public class ImageDetailFragment extends Fragment {
    private static final String IMAGE_DATA_EXTRA = "resId";
    private static final String PICTURES_LIST = "picture_list";
    private static final String SNAP_FLAG = "snap_flag";
    private int mImageNum;
    private ImageView mImageView;
    private ProgressBar mLoading;
    private TextView mDateTime;
    private boolean isSnap;
    private static final String TAG = "ImageDetailFragment";
    private ArrayList<CamImage> picturesList;

    /**
     * Empty constructor, required as per Fragment docs
     */
    public ImageDetailFragment() {}

    /**
     * Factory method to generate a new instance of the fragment given an image number.
     * @param imageNum The image number within the picturesList and ViewPager
     * @param picturesList the complete list of pictures the ViewPager relies on
     * @param snap_flag flag indicating local thumbnail or remote thumbnail within the ViewPager
     *
     * @return A new instance of ImageDetailFragment with imageNum extras
     */
    public static ImageDetailFragment newInstance(boolean snap_flag, ArrayList<CamImage> picturesList,int imageNum) {
        final ImageDetailFragment fragment = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putInt(IMAGE_DATA_EXTRA, imageNum);
        args.putSerializable(PICTURES_LIST,picturesList);
        args.putBoolean(SNAP_FLAG,snap_flag);
        fragment.setArguments(args);
        Log.v(TAG,"newInstance() : "+fragment.toString());
        return fragment;
    }

    /**
     * Reads the image number, picture list and snap flag from the arguments; use the convenience factory method
     * {@link ImageDetailFragment#newInstance(boolean, ArrayList, int)} to create this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageNum = getArguments() != null ? getArguments().getInt(IMAGE_DATA_EXTRA) : -1;
        picturesList=getArguments() != null ?  (ArrayList<CamImage>)getArguments().getSerializable(PICTURES_LIST) : null;
        isSnap=getArguments() != null ? getArguments().getBoolean(SNAP_FLAG) : true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // inflate and locate the main ImageView
        final View v = inflater.inflate(R.layout.image_fragment_detail, container, false);
        mImageView = (ImageView)v.findViewById(R.id.img_view);
        mLoading=(ProgressBar)v.findViewById(R.id.loading);
        mDateTime=(TextView)v.findViewById(R.id.datetime_text);


        Log.v(TAG,">> View "+v);

        return v;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.v(TAG,"resId = "+mImageNum);
        // Load the local or remote picture
        mDateTime.setTypeface(MainApp.tf);
        mDateTime.setText(Tools.truncateTime(picturesList.get(mImageNum).creation_date).toString());
        if (isSnap){

            String localPath=new File(CacheImagesManager.getSDCardPath()+Constantes.IMAGES_PATH).getPath()+"/"+CamIpManager.getInstance().getUser().getId()+"/"+CamIpManager.getInstance().getCurrentCamDevice().getSerialNumber()  + "/" + picturesList.get(mImageNum).fileName;
            Log.v(TAG,"url = "+localPath);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            Bitmap bmp = BitmapFactory.decodeFile(localPath, options);
            mImageView.setImageBitmap(bmp);
        }

        else{
            String userId=String.valueOf(CamIpManager.getInstance().getUser().getId());
            String md5 =	Connection.md5(userId);
            new Tools.ImgDownload_auth("http://"+ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR+":"+ProductConfig.CLOUD_HTTP_REPOSITROY_PORT+"/camera_"+CamIpManager.getInstance().getUser().getId()+"/"+CamIpManager.getInstance().getUser().getId()+"/"+picturesList.get(mImageNum).fileName, userId+":"+md5,mImageView,mLoading).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            Log.i("URL snapshot full screen activity (image detail fragment)","http://"+ProductConfig.CLOUD_HTTP_REPOSITORY_ADDR+":"+ProductConfig.CLOUD_HTTP_REPOSITROY_PORT+"/camera_"+CamIpManager.getInstance().getUser().getId()+"/"+CamIpManager.getInstance().getUser().getId()+"/"+picturesList.get(mImageNum).fileName);
        }
    }

}
