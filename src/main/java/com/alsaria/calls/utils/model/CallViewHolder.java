/*
 * Plain holder for the text and image views of one call row, plus a photo URI string; all its
 * fields are public and assigned directly.
 */
package com.alsaria.calls.utils.model;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class CallViewHolder {
	public TextView phone;

	public TextView title;

	public TextView callDate;

	public ImageView call_type_image;

	public ImageView thumb_image;

	public TextView intials;

	public TextView duration;

	public TextView inCount;
	
	public TextView outCount;
	
	public TextView inLabel;
	public TextView rejectedLabel;
	
	public TextView outLabel;
	
	public TextView totalDuration;
	
	public TextView totalDurLabel;
	
	public TextView rejCount;
	
	public View thumView;
	
	public String photoUri;

	/**
	 * Create a new CallViewHolder.
	 */
	public CallViewHolder() {
			// photoUri starts as an empty string rather than null.
			this.photoUri = "";
	}

	
	
}
