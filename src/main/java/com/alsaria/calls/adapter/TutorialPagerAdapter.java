/*
 * Supplies the first-run tutorial's ViewPager pages from an array of drawable ids. A new ImageView
 * is built and added to the container when the pager asks for a page, and it is removed again when
 * the pager drops that page.
 */
package com.alsaria.calls.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Pages of the first-run tutorial: one ImageView per drawable id.
 */
public class TutorialPagerAdapter extends PagerAdapter {

	private Context context;
	private int[] drawableIds;

	public TutorialPagerAdapter(Context context, int[] drawableIds) {
		this.context = context;
		this.drawableIds = drawableIds;
	}

	@Override
	public int getCount() {
		return drawableIds.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so identity comparison is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(drawableIds[position]);
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
