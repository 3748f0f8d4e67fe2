/*
 * Supplies a ViewPager with count pages, each a new AdvPageLayout built for its position. The page
 * view itself is the key object: instantiateItem adds it to the container and returns it,
 * isViewFromObject matches it by identity, and destroyItem removes it again.
 */
package com.fentalor.activity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.fentalor.activity.layout.AdvPageLayout;

public class AdvPagerAdapter extends PagerAdapter {
    private Context context = null;
    /**
     * Number of pages reported to the pager; only the constructor sets it.
     */
    private int count = 1;

    public AdvPagerAdapter(Context context, int count) {
        this.context = context;
        this.count = count;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AdvPageLayout pageLayout = new AdvPageLayout(context, position);
        container.addView(pageLayout);
        return pageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View)view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
