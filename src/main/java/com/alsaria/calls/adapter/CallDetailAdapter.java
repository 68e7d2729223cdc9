/*
 * Binds individual call-log or SMS entries from a DashboardVO into list rows, picking the list by
 * the current SummaryDisplay mode. getView inflates list_row once per recycled view and caches its
 * child views in a ViewHolder. It then hands the entry to populateCallLogs or populateSMSLogs,
 * which fill the text, choose direction icons from the host activity's mDisplayType, and store
 * number, time and direction back into the holder. Each row's remove image opens a confirmation
 * dialog whose positive action reads those stored values from the row's tag, deletes the matching
 * entry and asks the activity to refresh. Contact photos load asynchronously through an
 * ImageLoader that delegates decoding to the activity, and setList swaps data, duration format and
 * mode together before a rebind.
 */
package com.alsaria.calls.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsaria.calls.CallBaseActivity;
import com.alsaria.calls.CallBaseActivity.Display;
import com.alsaria.calls.CallBaseActivity.SummaryDisplay;
import com.alsaria.calls.CallLogDetailActivity;
import com.alsaria.calls.MyCallDetailsActivity;
import com.alsaria.calls.R;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SMSVO;

/**
 * Keeps the host activity for three roles: source of the inflater and image loader, subject of the
 * type checks that choose row content and icons, and owner of the refresh hooks called after a
 * delete.
 */
public class CallDetailAdapter extends BaseAdapter {

	private CallBaseActivity activity;
	/**
	 * Holds both lists; getCount and getView read whichever one summaryDisplay selects, so data
	 * and mode must change together, as setList does.
	 */
	private DashboardVO dashboardVO;
    private ImageLoader mImageLoader;

	private LayoutInflater inflater = null;
	/**
	 * Pattern passed to Utils.getDurationText for every call row; setList replaces it.
	 */
	String displayFormat = Constants.DISPLAY_FORMAT_HH_MM_SS;
	CallBaseActivity.SummaryDisplay summaryDisplay = CallBaseActivity.SummaryDisplay.CALL;

	public CallDetailAdapter(final CallBaseActivity baseActivity,
			DashboardVO dashboard, CallBaseActivity.SummaryDisplay sumryDisplay) {
		this.activity = baseActivity;
		this.summaryDisplay = sumryDisplay;
		this.dashboardVO = dashboard;

		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnails are sized to the activity's preferred list-item height and decoding is handed
        // back to the activity, so every value given to loadImage must be a String such as a photo
        // URI, or the cast fails.
        mImageLoader = new ImageLoader(baseActivity, baseActivity.getListPreferredItemHeight()) {
            @Override
            protected Bitmap processBitmap(Object data) {
                return baseActivity.loadContactPhotoThumbnail((String) data, getImageSize());
            }
        };

        // The person drawable shows while a photo is still loading.
        mImageLoader.setLoadingImage(R.drawable.person);
        mImageLoader.addImageCache(baseActivity.getSupportFragmentManager(),
                0.1f); // Set memory cache to 10% of app memory
	}

	/**
	 * CALL counts getCallLogs, SMS counts smsLogs, and any other mode counts 0, so getView is
	 * never asked for a row in that case.
	 */
	@Override
	public int getCount() {
		return summaryDisplay == SummaryDisplay.CALL ? dashboardVO
				.getCallLogs().size()
				: summaryDisplay == SummaryDisplay.SMS ? dashboardVO
						.smsLogs.size() : 0;
	}

	/**
	 * Returns the position itself, not the entry; a caller that needs the entry must index the
	 * DashboardVO list.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	/**
	 * Replaces data, duration format and mode in one step, then notifyDataSetChanged makes the
	 * list reread getCount and rebind every visible row.
	 */
	public void setList(DashboardVO vo, String dispFormat,
			CallBaseActivity.SummaryDisplay sumryDisplay) {
		this.dashboardVO = vo;
		this.summaryDisplay = sumryDisplay;
		this.displayFormat = dispFormat;
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder viewHolder;
		// Inflation and the findViewById lookups run only for a fresh row; a recycled row reuses
		// the ViewHolder kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			vi = inflater.inflate(R.layout.list_row, null);
			viewHolder.title = (TextView) vi.findViewById(R.id.title);
			viewHolder.phone_number = (TextView) vi
					.findViewById(R.id.phone_number);
			viewHolder.intials = (TextView) vi
					.findViewById(R.id.initial_title);
			viewHolder.duration = (TextView) vi.findViewById(R.id.duration);
			viewHolder.callDate = (TextView) vi.findViewById(R.id.call_date);
			viewHolder.thumb_image = (ImageView) vi
					.findViewById(R.id.list_image);
			viewHolder.call_typeImage = (ImageView) vi
					.findViewById(R.id.call_type);
			viewHolder.smsBody = (TextView) vi.findViewById(R.id.sms_body);
			viewHolder.removeImage = (ImageView) vi
					.findViewById(R.id.remove_image);
			// One shared listener serves all rows and finds the row through the clicked view's
			// parent, so remove_image must sit directly inside the row root that carries the tag.
			viewHolder.removeImage.setOnClickListener(deleteButtonClickListener);

			vi.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) vi.getTag();
		}
		if (activity instanceof CallLogDetailActivity) {
			viewHolder.phone_number.setVisibility(View.VISIBLE);
			// a recycled row starts as a new one: no initial, the image shown
			viewHolder.intials.setVisibility(View.GONE);
			viewHolder.thumb_image.setVisibility(View.VISIBLE);
		}

		// Only one of the two branches runs for a given mode, and the position indexes the same
		// list that getCount measured.
		if (summaryDisplay == SummaryDisplay.CALL) {
			CallVO callVO = dashboardVO.getCallLogs().get(position);
			populateCallLogs(callVO, viewHolder, position);
		}

		if (summaryDisplay == SummaryDisplay.SMS) {
			SMSVO smsvo = dashboardVO.smsLogs.get(position);
			populateSMSLogs(smsvo, viewHolder);
		}
		return vi;
	}

	/**
	 * SMS rows hide title and duration and show the message body; the holder keeps number, date
	 * and direction so a delete started from this row can identify the message.
	 */
	private void populateSMSLogs(SMSVO smsvo, ViewHolder viewHolder) {

		viewHolder.title.setVisibility(View.GONE);
		viewHolder.duration.setVisibility(View.GONE);
		viewHolder.smsBody.setVisibility(View.VISIBLE);
		viewHolder.smsBody.setText(smsvo.smsText);
		viewHolder.callDate.setText(Utils.getDate(smsvo.smsDate));
		viewHolder.number = smsvo.smsNumber;
		viewHolder.time = smsvo.smsDate;
		viewHolder.inOut = smsvo.isInSMS ? SMSLogUtils.SMS_IN
				: SMSLogUtils.SMS_SENT;

		// Only MyCallDetailsActivity gets a direction icon on thumb_image: in ALL mode it follows
		// isInSMS, otherwise the filter mode alone decides, so in MISSED mode every SMS row shows
		// the miss icon.
		if (activity instanceof MyCallDetailsActivity) {
			if (((MyCallDetailsActivity) activity).mDisplayType == Display.ALL) {
				if (smsvo.isInSMS) {

					viewHolder.thumb_image
							.setImageResource(R.drawable.in);
				} else {

					viewHolder.thumb_image
							.setImageResource(R.drawable.out);

				}

			}
			if (((MyCallDetailsActivity) activity).mDisplayType == Display.MISSED) {

				viewHolder.thumb_image
						.setImageResource(R.drawable.miss);
			}

			if (((MyCallDetailsActivity) activity).mDisplayType == Display.IN) {

				viewHolder.thumb_image
						.setImageResource(R.drawable.in);
			}

			if (((MyCallDetailsActivity) activity).mDisplayType == Display.OUT) {

				viewHolder.thumb_image
						.setImageResource(R.drawable.out);
			}
		}
	}

	/**
	 * Call rows show title and duration and hide the SMS body; in CallLogDetailActivity the title
	 * is the cached name with the number beneath it, elsewhere the number itself is the title.
	 */
	private void populateCallLogs(CallVO callVO, ViewHolder viewHolder, int pos) {
		viewHolder.title.setVisibility(View.VISIBLE);
		viewHolder.duration.setVisibility(View.VISIBLE);
		viewHolder.smsBody.setVisibility(View.GONE);
		if (activity instanceof CallLogDetailActivity) {
			viewHolder.title.setText(callVO.getCachName());
			viewHolder.phone_number.setText(callVO.getCallNumber());
		} else {
			viewHolder.title.setText(callVO.getCallNumber());
		}
		viewHolder.duration.setText(Utils.getDurationText(callVO.duration,
				displayFormat));
		viewHolder.callDate.setText(Utils.getDate(callVO.getCallDate()));
		viewHolder.number = callVO.getCallNumber();
		viewHolder.time = callVO.getCallDate();

		// The checks run in order and later ones overwrite, so a call flagged both out and missed
		// is stored as 3; these codes are what CallLogUtils.deleteCallLog later receives.
		if (callVO.isInCall) {
			viewHolder.inOut = 1;
		}
		if (callVO.isOutCall) {
			viewHolder.inOut = 2;
		}
		if (callVO.isMissedCall()) {
			viewHolder.inOut = 3;
		}

		if (activity instanceof MyCallDetailsActivity) {
			// In ALL mode the miss icon is the default, replaced by in or out when that flag is
			// set; a call flagged both in and out ends with out.
			if (((MyCallDetailsActivity) activity).mDisplayType == Display.ALL) {
				viewHolder.thumb_image
						.setImageResource(R.drawable.miss);
				if (callVO.isInCall) {

					viewHolder.thumb_image
							.setImageResource(R.drawable.in);
				}
				if (callVO.isOutCall) {

					viewHolder.thumb_image
							.setImageResource(R.drawable.out);
				}

			}
			if (((MyCallDetailsActivity) activity).mDisplayType == Display.MISSED) {

				viewHolder.thumb_image
						.setImageResource(R.drawable.miss);
			}

			if (((MyCallDetailsActivity) activity).mDisplayType == Display.IN) {

				viewHolder.thumb_image
						.setImageResource(R.drawable.in);
			}

			if (((MyCallDetailsActivity) activity).mDisplayType == Display.OUT) {

				viewHolder.thumb_image
						.setImageResource(R.drawable.out);
			}
		}
		// CallLogDetailActivity puts the direction icon on call_typeImage instead, leaving
		// thumb_image for the contact photo or its coloured placeholder.
		if (activity instanceof CallLogDetailActivity) {

			viewHolder.call_typeImage.setVisibility(View.VISIBLE);
			if (((CallLogDetailActivity) activity).mDisplayType == Display.ALL) {

				viewHolder.call_typeImage
						.setImageResource(R.drawable.miss);
				if (callVO.isInCall) {
					viewHolder.call_typeImage
							.setImageResource(R.drawable.in);
				}
				if (callVO.isOutCall) {
					viewHolder.call_typeImage
							.setImageResource(R.drawable.out);
				}

			}
			if (((CallLogDetailActivity) activity).mDisplayType == Display.MISSED) {
				viewHolder.call_typeImage
						.setImageResource(R.drawable.miss);
			}

			if (((CallLogDetailActivity) activity).mDisplayType == Display.IN) {
				viewHolder.call_typeImage
						.setImageResource(R.drawable.in);
			}

			if (((CallLogDetailActivity) activity).mDisplayType == Display.OUT) {
				viewHolder.call_typeImage
						.setImageResource(R.drawable.out);
			}

			// loadImage is called for every row in this activity, with or without a URI; the
			// visibility choice below decides whether the image or the initial ends up shown.
			mImageLoader.loadImage(callVO.photoUri, viewHolder.thumb_image);
			boolean noImage = (callVO.photoUri == null || TextUtils
					.isEmpty(callVO.photoUri)) ? true : false;

			if (noImage) {
				// Names shorter than two characters skip this branch and keep the state set in
				// getView: image visible, initial hidden. For "Anna" the row shows "A" on a colour
				// picked by position; for "+4412" or "5551" the first character is '+' or a digit,
				// so the image shows on that colour instead.
				if (viewHolder.intials != null
						&& callVO.getCachName() != null
						&& callVO.getCachName().length() > 1) {
					viewHolder.intials.setVisibility(View.VISIBLE);
					int color = Utils.getBackColor(activity, pos);

					String st = callVO.getCachName().substring(0, 1);
					if (st.startsWith("+") || TextUtils.isDigitsOnly(st)) {
						viewHolder.intials.setVisibility(View.GONE);
						viewHolder.thumb_image.setBackgroundColor(color);
						viewHolder.thumb_image.setVisibility(View.VISIBLE);
					} else {
						viewHolder.intials.setText(st);
						viewHolder.intials.setBackgroundColor(color);
						viewHolder.thumb_image.setVisibility(View.GONE);
					}
				}

			}else{
				// A real photo always takes precedence over an initial.
				viewHolder.intials.setVisibility(View.GONE);
				viewHolder.thumb_image.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * Besides the cached views, number, time and inOut hold the key of the bound entry, so the
	 * delete dialog acts on whatever the row shows when it is clicked.
	 */
	class ViewHolder {
		TextView title;
		TextView intials;
		TextView duration;
		TextView phone_number;
		TextView callDate;
		TextView smsBody;

		ImageView thumb_image;
		ImageView missImage;
		ImageView call_typeImage;
		ImageView removeImage;

		String number;
		String imgUri;
		long time;
		int inOut;

	}

	/**
	 * Builds a yes/no dialog; choosing no just closes it and nothing is deleted.
	 */
	private OnClickListener deleteButtonClickListener = new OnClickListener() {
		public void onClick(final View v) {

			new AlertDialog.Builder(activity)
					.setTitle("Delete?")
					.setMessage("Delete item?")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									if (activity instanceof MyCallDetailsActivity) {

										((MyCallDetailsActivity) activity)
												.showAdd();
									}
									// The holder is read only when yes is pressed, so it reflects
									// the entry bound to that row at that moment.
									ViewHolder holder = (ViewHolder) ((View) v
											.getParent()).getTag();
									if (activity.mLoadingScreen != null) {
										activity.mLoadingScreen
												.setVisibility(View.VISIBLE);
									}
									dialog.dismiss();
									// Which delete runs depends on the adapter's current mode, not
									// on the mode the row was bound under.
									if (summaryDisplay == SummaryDisplay.SMS) {
										SMSLogUtils.deleteSMSLog(activity,
												holder.time, holder.number,
												holder.inOut);
									}
									if (summaryDisplay == SummaryDisplay.CALL) {

										CallLogUtils.deleteCallLog(activity,
												holder.time, holder.number,
												holder.inOut);
									}
									// After the delete, the flag, the DELETED broadcast and
									// search() let the activity and any broadcast receivers reload
									// their data.
									activity.isUpdateSummary = true;
									Intent intent = new Intent("DELETED");
									activity.sendBroadcast(intent);
									activity.search();
								}
							}).setNegativeButton(android.R.string.no, null)
					.show();
		}
	};
}
