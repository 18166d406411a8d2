/*
 * Holds a fixed array of prepared views that a ViewPager shows as pages. Each page object is the
 * view itself: instantiateItem adds it to the pager and destroyItem removes it, and setViews
 * replaces the whole set.
 */
package com.solmerex.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

// The pager's pages: the views given to setViews, in that order.
public class Slides extends PagerAdapter {

    /**
     * Empty until setViews, so the pager sees no pages.
     */
    private View[] views = new View[0];

    public void setViews(View... views) {
        this.views = views;
        // Makes the pager read getCount again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views[position]);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
