/*
 * Supplies a ViewPager with one ImageDetailFragment per page, each built from the same picture
 * list and snap flag plus its own position.
 */
package com.selvomex.camip.views;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.selvomex.camip.models.CamImage;

import java.util.ArrayList;

/**
 * The adapter that backs the image ViewPager, creating an ImageDetailFragment for each position.
 */
class ImagePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Fixed at construction; each page indexes the picture list by position, so the count must not
     * exceed the list size.
     */
    private final int mSize;
    private ArrayList<CamImage> mPicturesList;
    private boolean mIsSnap;

    public ImagePagerAdapter(FragmentManager fm,boolean isSnap,ArrayList<CamImage> picturesList, int size) {
        super(fm);
        mSize = size;
        mPicturesList=picturesList;
        mIsSnap=isSnap;
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Fragment getItem(int position) {
        return ImageDetailFragment.newInstance(mIsSnap, mPicturesList,position);
    }

}
