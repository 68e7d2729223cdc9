/*
 * Binds aggregated per-contact entries, either top callers or top SMS contacts from a DashboardVO,
 * into dashboard rows, choosing the list by SummaryDisplay. getView inflates dash_list_row once
 * per recycled view, caches its views in a CallViewHolder, resets the initial and photo state,
 * then fills the row through populateCallLogs or populateSMSLogs. Both show or hide the in and out
 * counts according to the activity's mDisplayType, and call rows also show last-call duration,
 * date and icon plus either the total duration or the missed count. Tapping a call row's thumbnail
 * opens the activity's quick-contact view for that caller. Photos load asynchronously through an
 * ImageLoader that delegates decoding to the activity, and setList swaps data, format and mode
 * together before a rebind.
 */
package com.alsaria.calls.adapter;

import android.content.Context;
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
import com.alsaria.calls.DashboardActivity;
import com.alsaria.calls.GroupDetailsActivity;
import com.alsaria.calls.R;
import com.alsaria.calls.STDDetailActivity;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.CallViewHolder;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SMSVO;

public class DashBoardListAdapter extends BaseAdapter {

    private CallBaseActivity activity;
    private DashboardVO dashboardVO;
    private ImageLoader mImageLoader;

    private LayoutInflater inflater = null;
    String displayFormat = Constants.DISPLAY_FORMAT_HH_MM_SS;
    CallBaseActivity.SummaryDisplay summaryDisplay = CallBaseActivity.SummaryDisplay.CALL;
    /**
     * Reassigned on every getView call to the holder of the row being bound; the populate methods
     * take the holder as a parameter of the same name, which shadows this field.
     */
    CallViewHolder viewHolder = null;

    public DashBoardListAdapter(final CallBaseActivity baseActivity,
                                DashboardVO dashboard, CallBaseActivity.SummaryDisplay sumryDisplay) {
        this.activity = baseActivity;
        this.summaryDisplay = sumryDisplay;
        this.dashboardVO = dashboard;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Thumbnail size comes from the preferred list-item height and decoding goes back to the
        // activity, so every value given to loadImage must be a String.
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
     * CALL counts getTopCallers, SMS counts topSMSs, and any other mode counts 0.
     */
    @Override
    public int getCount() {
        return summaryDisplay == SummaryDisplay.CALL ? dashboardVO.getTopCallers()
                .size()
                : summaryDisplay == SummaryDisplay.SMS ? dashboardVO.topSMSs.size()
                : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the entry; a caller that needs the entry must index the
        // DashboardVO list.
        return position;
    }

    /**
     * Data, format and mode change together, then notifyDataSetChanged makes the list reread
     * getCount and rebind the visible rows.
     */
    public void setList(DashboardVO vo, String dispFormat,
                        CallBaseActivity.SummaryDisplay sumryDisplay) {
        this.dashboardVO = vo;
        this.displayFormat = dispFormat;
        this.summaryDisplay = sumryDisplay;

        notifyDataSetChanged();

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // A fresh row is inflated and its views looked up once; a recycled row reuses the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new CallViewHolder();
            vi = inflater.inflate(R.layout.dash_list_row, null);
            viewHolder.title = (TextView) vi.findViewById(R.id.title);
            viewHolder.intials = (TextView) vi
                    .findViewById(R.id.initial_title);
            viewHolder.thumView = vi.findViewById(R.id.thumbnail);
            viewHolder.phone = (TextView) vi.findViewById(R.id.phone);
            viewHolder.totalDuration = (TextView) vi
                    .findViewById(R.id.total_duration);

            viewHolder.inCount = (TextView) vi.findViewById(R.id.in_count);
            viewHolder.outCount = (TextView) vi.findViewById(R.id.out_count);
            viewHolder.duration = (TextView) vi.findViewById(R.id.duration);
            viewHolder.callDate = (TextView) vi.findViewById(R.id.call_date);
            viewHolder.inLabel = (TextView) vi.findViewById(R.id.in_count_label);
            viewHolder.outLabel = (TextView) vi
                    .findViewById(R.id.out_count_label);
            viewHolder.thumb_image = (ImageView) vi
                    .findViewById(R.id.list_image);
            viewHolder.call_type_image = (ImageView) vi
                    .findViewById(R.id.call_type);
            viewHolder.totalDurLabel = (TextView) vi
                    .findViewById(R.id.total_duration_label);
            vi.setTag(viewHolder);
        } else {
            viewHolder = (CallViewHolder) vi.getTag();
        }
        // a recycled row starts as a new one: no initial, the image shown
        viewHolder.intials.setVisibility(View.GONE);
        viewHolder.thumb_image.setVisibility(View.VISIBLE);
        if (summaryDisplay == SummaryDisplay.CALL) {
            CallVO callVO = dashboardVO.getTopCallers().get(position);
            // The CallVO travels in the thumbnail's tag and the listener reads it at click time,
            // so a recycled row opens the caller it currently shows; each bind replaces the
            // previous listener with a new one.
            viewHolder.thumView.setTag(callVO);
            // Shows quickContactView, then hands the caller to whichever of DashboardActivity,
            // STDDetailActivity or GroupDetailsActivity hosts the list; any other host only has
            // the view made visible.
            viewHolder.thumView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    activity.quickContactView.setVisibility(View.VISIBLE);
                    if (activity instanceof DashboardActivity) {

                        ((DashboardActivity) activity)
                                .populateQuickContact((CallVO) v.getTag());

                    }
                    if (activity instanceof STDDetailActivity) {

                        ((STDDetailActivity) activity)
                                .populateQuickContact((CallVO) v.getTag());

                    }
                    if (activity instanceof GroupDetailsActivity) {

                        ((GroupDetailsActivity) activity)
                                .populateQuickContact((CallVO) v.getTag());

                    }

                }
            });

            populateCallLogs(callVO, viewHolder, position);
        }

        // SMS rows index topSMSs, the same list getCount measured in SMS mode.
        if (summaryDisplay == SummaryDisplay.SMS) {
            SMSVO smsvo = dashboardVO.topSMSs.get(position);
            populateSMSLogs(smsvo, viewHolder);
        }

        return vi;
    }

    /**
     * Fills a call row from the caller's aggregate: name and number, the duration and single-line
     * date of the last call, then totals or counts chosen by mDisplayType.
     */
    private void populateCallLogs(CallVO callVO, CallViewHolder viewHolder,
                                  int pos) {
        viewHolder.title.setText(callVO.getCachName());
        viewHolder.phone.setText(callVO.getCallNumber());
        viewHolder.totalDurLabel.setVisibility(View.VISIBLE);
        viewHolder.totalDuration.setVisibility(View.VISIBLE);
        viewHolder.inLabel.setText(R.string.in);
        viewHolder.outLabel.setText(R.string.out);

        viewHolder.photoUri = callVO.photoUri;
        viewHolder.duration.setText(Utils.getDurationText(
                callVO.lastduration, displayFormat));

        viewHolder.callDate.setText(Utils.getSingleLineDate(callVO
                .lastcallDate));

        // The flags are checked in order and later ones overwrite the icon, so a last call flagged
        // both out and missed shows the miss icon.
        if (callVO.isLastInCall) {

            viewHolder.call_type_image
                    .setImageResource(R.drawable.in);
        }
        if (callVO.isLastOutCall) {

            viewHolder.call_type_image
                    .setImageResource(R.drawable.out);
        }
        if (callVO.isLastMissedCall) {

            viewHolder.call_type_image
                    .setImageResource(R.drawable.miss);
        }

        // MISSED mode puts the missed count in the total-duration slot and hides the in and out
        // counts; INVISIBLE keeps their space so the row does not reflow, and the miss icon
        // overrides the last-call icon.
        if (activity.mDisplayType == Display.MISSED) {
            viewHolder.outCount.setVisibility(View.INVISIBLE);
            viewHolder.outLabel.setVisibility(View.INVISIBLE);
            viewHolder.inCount.setVisibility(View.INVISIBLE);
            viewHolder.inLabel.setVisibility(View.INVISIBLE);
            viewHolder.totalDurLabel
                    .setText(R.string.tab_missed_call);
            viewHolder.totalDuration.setText(String
                    .valueOf(callVO.missCount));
            viewHolder.call_type_image
                    .setImageResource(R.drawable.miss);
        } else {

            // Only a non-negative totalDuration fills the duration slot and the counts; IN and OUT
            // modes hide the opposite count, ALL shows both. Example: with inCount 4 and outCount
            // 2 in OUT mode, only "2" shows beside the out label.
            if (callVO.totalDuration >= 0) {
                viewHolder.totalDurLabel
                        .setText(R.string.total_duration);
                viewHolder.totalDuration.setText(Utils.getDurationText(
                        callVO.totalDuration, displayFormat));

                if (activity.mDisplayType == Display.IN) {
                    viewHolder.outCount.setVisibility(View.INVISIBLE);
                    viewHolder.outLabel.setVisibility(View.INVISIBLE);
                    viewHolder.inCount.setVisibility(View.VISIBLE);
                    viewHolder.inLabel.setVisibility(View.VISIBLE);
                    viewHolder.inCount.setText(String.valueOf(callVO
                            .inCount));
                }
                if (activity.mDisplayType == Display.ALL) {
                    viewHolder.outCount.setVisibility(View.VISIBLE);
                    viewHolder.outLabel.setVisibility(View.VISIBLE);
                    viewHolder.outCount.setText(String.valueOf(callVO
                            .outCount));
                    viewHolder.inCount.setVisibility(View.VISIBLE);
                    viewHolder.inLabel.setVisibility(View.VISIBLE);

                    viewHolder.inCount.setText(String.valueOf(callVO
                            .inCount));
                }

                if (activity.mDisplayType == Display.OUT) {
                    viewHolder.inCount.setVisibility(View.INVISIBLE);
                    viewHolder.inLabel.setVisibility(View.INVISIBLE);

                    viewHolder.outCount.setVisibility(View.VISIBLE);
                    viewHolder.outLabel.setVisibility(View.VISIBLE);
                    viewHolder.outCount.setText(String.valueOf(callVO
                            .outCount));
                }

            }
        }

        // Starts the asynchronous photo load; the choice below then decides whether the photo, a
        // coloured placeholder or an initial is visible.
        mImageLoader.loadImage(callVO.photoUri, viewHolder.thumb_image);
        boolean noImage = (callVO.photoUri == null || TextUtils
                .isEmpty(callVO.photoUri)) ? true : false;
        if (noImage) {

            // Names shorter than two characters keep the reset state from getView. "Ravi" shows
            // "R" on a colour from Utils.getBackColor for this position; "+1555" or "0123" begin
            // with '+' or a digit, so the image shows on that colour instead.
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

        } else {
            // A photo URI always takes precedence over the initial.
            viewHolder.intials.setVisibility(View.GONE);

            viewHolder.thumb_image.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Fills an SMS row: the title is the contact name from mNumberNameMap, falling back to the raw
     * number when no name is mapped, and the total-duration slot is hidden because messages carry
     * no duration.
     */
    private void populateSMSLogs(SMSVO smsvo, CallViewHolder viewHolder) {

        String name = activity.mNumberNameMap.get(smsvo.smsNumber);

        viewHolder.title.setText(name == null ? smsvo.smsNumber : name);
        viewHolder.phone.setText(smsvo.smsNumber);

        viewHolder.totalDurLabel.setVisibility(View.GONE);
        viewHolder.totalDuration.setVisibility(View.GONE);

        // The labels are rewritten on every bind because the same view may last have shown a call
        // row with in and out labels.
        viewHolder.inLabel.setText(R.string.received);
        viewHolder.outLabel.setText(R.string.sent);
        viewHolder.totalDurLabel.setText(R.string.total_duration);
        // Unlike call rows, hidden counts here use GONE, so the remaining count closes up the
        // space; ALL mode shows both counts.
        if (activity.mDisplayType == Display.IN) {
            viewHolder.outCount.setVisibility(View.GONE);
            viewHolder.outLabel.setVisibility(View.GONE);

            viewHolder.inCount.setVisibility(View.VISIBLE);
            viewHolder.inLabel.setVisibility(View.VISIBLE);
            viewHolder.inCount.setText(String.valueOf(smsvo.inCount));
        }
        if (activity.mDisplayType == Display.ALL) {
            viewHolder.outCount.setVisibility(View.VISIBLE);
            viewHolder.outLabel.setVisibility(View.VISIBLE);
            viewHolder.outCount.setText(String.valueOf(smsvo.outCount));
            viewHolder.inCount.setVisibility(View.VISIBLE);
            viewHolder.inLabel.setVisibility(View.VISIBLE);

            viewHolder.inCount.setText(String.valueOf(smsvo.inCount));
        }
        if (activity.mDisplayType == Display.OUT) {
            viewHolder.inCount.setVisibility(View.GONE);
            viewHolder.inLabel.setVisibility(View.GONE);

            viewHolder.outCount.setVisibility(View.VISIBLE);
            viewHolder.outLabel.setVisibility(View.VISIBLE);
            viewHolder.outCount.setText(String.valueOf(smsvo.outCount));
        }

        // SMS rows load the photo but skip the initial logic, so the image stays visible as reset
        // in getView.
        mImageLoader.loadImage(smsvo.photoUri, viewHolder.thumb_image);
        viewHolder.photoUri = smsvo.photoUri;
    }

}
