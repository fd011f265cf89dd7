/*
 * Shows the help screens as swipeable images in a ViewPagerParallax, picking one of two image sets
 * from the language CamIpManager reports. onCreate chooses the image array, configures the pager
 * and hands it an adapter that builds one ImageView per page from that array. The current page is
 * saved in onSaveInstanceState and restored when the activity is recreated. Pressing back closes
 * this screen and starts StartingActivity.
 */
package com.selvomex.camip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvomex.camip.ressources.CamIpManager;
import com.selvomex.camip.tools.ViewPagerParallax;

public class Help extends Activity {
	String TAG = getClass().getName();
	private static final int MAX_PAGES = 10;
	private CamIpManager camIpManager;
	private int langue;
	private int num_pages = MAX_PAGES;
	private int[] GalImages;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.help);

		camIpManager = CamIpManager.getInstance();
		langue = camIpManager.getCurrentLanguage();

		// Language 1 gives nine pages and language 0 the seven "fr" ones; getCount returns the
		// length of whichever array was set here.
		if (langue == 1) {

			GalImages = new int[]{ R.drawable.page1, R.drawable.page2,
					R.drawable.page3, R.drawable.page4, R.drawable.page5,
					R.drawable.page6, R.drawable.page7, R.drawable.page8,
					R.drawable.page9 };
		}
		if (langue == 0) {
			GalImages = new int[]{
					R.drawable.page1fr, R.drawable.page2fr,
					R.drawable.page3fr, R.drawable.page4fr,
					R.drawable.page5fr, R.drawable.page6fr,
					R.drawable.page7fr };
		}

		ViewPagerParallax pager = (ViewPagerParallax) findViewById(R.id.pager);
		// The pager is given MAX_PAGES (10) whatever the number of images in the chosen set.
		pager.set_max_pages(MAX_PAGES);
		pager.setBackgroundAsset(R.drawable.bg_pager);
		pager.setAdapter(new my_adapter());

		// Runs only on recreation and after setAdapter, since the pager needs its adapter to move
		// to a page. Passing false jumps to the saved page without a scroll animation.
		if (null != savedInstanceState) {
			num_pages = savedInstanceState.getInt("num_pages");
			pager.setCurrentItem(savedInstanceState.getInt("current_page"),
					false);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("num_pages", num_pages);
		ViewPagerParallax pager = (ViewPagerParallax) findViewById(R.id.pager);
		outState.putInt("current_page", pager.getCurrentItem());
	}

	private class my_adapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GalImages.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so an identity
			// comparison matches a view to its page.
			return view == ((ImageView) object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			// A fresh ImageView is built each time the pager needs a page; destroyItem removes it
			// again when the pager discards that page.
			ImageView page = new ImageView(getApplicationContext());
			page.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			page.setImageResource(GalImages[position]);
			((ViewPager) container).addView(page, 0);
			return page;
		}

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Back goes to StartingActivity instead of the default return, and finish() keeps this
		// help screen off the back stack.
		Intent intent = new Intent(Help.this, StartingActivity.class);
		finish();
		startActivity(intent);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG + " Super on resume ", "******");

	}



	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG + " Super on pause ", "******");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i(TAG + " Super on destroy ", "******");

	}


}
