package com.selvomex.camip.tools;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager drawing one background image behind its pages. The image is scaled to cover the
 * pager and moves slower than the pages: scrolling across max_pages pages moves it once across
 * its own extra width.
 */
public class ViewPagerParallax extends ViewPager {

    private Drawable backgroundImage;
    private int max_pages = 1;

    public ViewPagerParallax(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void set_max_pages(int max_pages) {
        this.max_pages = Math.max(1, max_pages);
        invalidate();
    }

    public void setBackgroundAsset(int drawableRes) {
        backgroundImage = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        if (backgroundImage != null && width > 0 && height > 0) {
            // Scaled to cover the whole pager, keeping its proportions.
            int bgWidth = width;
            int bgHeight = height;
            int imageWidth = backgroundImage.getIntrinsicWidth();
            int imageHeight = backgroundImage.getIntrinsicHeight();
            if (imageWidth > 0 && imageHeight > 0) {
                float scale = Math.max((float) width / imageWidth, (float) height / imageHeight);
                bgWidth = Math.round(imageWidth * scale);
                bgHeight = Math.round(imageHeight * scale);
            }

            // Share of the scroll over max_pages pages, from 0 (first page) to 1 (last page).
            float progress = 0f;
            int pageWidth = width - getPaddingLeft() - getPaddingRight() + getPageMargin();
            if (max_pages > 1 && pageWidth > 0) {
                progress = getScrollX() / (float) (pageWidth * (max_pages - 1));
                progress = Math.max(0f, Math.min(1f, progress));
            }
            int offset = Math.round((bgWidth - width) * progress);

            // The canvas is in scrolled coordinates: the visible area starts at getScrollX().
            int left = getScrollX() - offset;
            int top = (height - bgHeight) / 2;
            backgroundImage.setBounds(left, top, left + bgWidth, top + bgHeight);
            backgroundImage.draw(canvas);
        }
        super.onDraw(canvas);
    }
}
