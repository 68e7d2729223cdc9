package com.alsaria.calls.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Adapter of String labels for the spinners. Each row, in the spinner and in its drop down, is
 * the given layout, whose root is a TextView.
 */
public class SimAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int layoutResId;
	private String[] items;

	public SimAdapter(Context context, int layoutResId, String[] items) {
		this.inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		this.items = items;
	}

	public void setData(String[] items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public String getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(layoutResId, parent, false);
		}
		((TextView) view).setText(items[position]);
		return view;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
