/*
 * Loads the call log (or the SMS log when the summary type is SMS) for a chosen period and SIM on
 * a background task, then links callers to device contacts by display name. It fills seven
 * highlight cards by re-sorting one caller list with a different comparator for each card and
 * reading its first entry. onCreate builds the views and the action-bar spinners for SIM and time
 * period, then starts the first load; later loads come from spinner selections, from search() and
 * from onResume after a settings change. onPostExecute passes the result to populateViews and
 * rebuilds the SIM labels, whose label-to-key map sets the sim filter for the next query. A
 * delayed handler message may show an interstitial ad, gated by a timestamp kept in CallDataCache,
 * and the loaded period is saved there on pause.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.alsaria.calls.adapter.SimAdapter;
import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.CallLogUtils;
import com.alsaria.calls.utils.ContactsQuery;
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.SMSLogUtils;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.CallVO;
import com.alsaria.calls.utils.model.ContactVO;
import com.alsaria.calls.utils.model.DashboardVO;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Shows highlights of the call log such as the top callers by duration and
 * count and the longest incoming and outgoing calls.
 * 
 */
public class AmazingFactsActivity extends CallBaseActivity {

  /**
   * The task currently loading data. onCreate, onResume and search replace it, and onDestroy
   * cancels it and sets it to null; search only restarts a load while this reference is non-null.
   */
  CallDetailsAsyncTask mCallDetailAsyncTask = null;

  /**
   * Loads contact thumbnails into the card images; onCreate builds it with a processBitmap that
   * treats the data passed to loadImage as a photo URI string.
   */
  private ImageLoader mImageLoader;

  /**
   * Created afresh each time showAdd gets past its time gate; its listener shows the ad as soon as
   * it has loaded.
   */
  private InterstitialAd interstitial;

  String[] numbers = null;

  /**
   * Set to null by each task's onPreExecute; the contact loop in doInBackground uses its own local
   * variable with the same name.
   */
  String photoUri = "";

  // Header text
  TextView contactName;

  public ImageView contactImage;

  TextView contactNumber;

  ImageView contactCall;

  ImageView contactSMS;

  ImageView contactDetails;

  /**
   * The header and the seven separators below are recoloured by applyTheme with the theme's dark
   * colour.
   */
  View header;

  View sep1, sep2, sep3, sep4, sep5, sep6, sep7;
  
  /**
   * Views of the card for the caller with the largest total duration. initMyViews sets its icon
   * and titles once, and populateViews writes its values.
   */
  ImageView most_caller_type;

  ImageView most_caller_image;

  TextView most_main_title;

  TextView most_sub_title;

  TextView most_phone;

  TextView most_name;

  TextView most_total_duration;

  TextView most_call_date;

  /**
   * Views of the card for the caller with the most outgoing talk time; the call_date view shows
   * that caller's outgoing call count.
   */
  ImageView out_dur_caller_type;

  ImageView out_duration_caller_image;

  TextView out_duration_main_title;

  TextView out_duration_sub_title;

  TextView out_duration_phone;

  TextView out_duration_name;

  TextView out_duration_total_duration;

  TextView out_duration_call_date;

  /**
   * Views of the card for the caller called most often; here total_duration holds the count and
   * call_date the outgoing duration.
   */
  ImageView out_count_caller_type;

  ImageView out_count_caller_image;

  TextView out_count_main_title;

  TextView out_count_sub_title;

  TextView out_count_phone;

  TextView out_count_name;

  TextView out_count_total_duration;

  TextView out_count_call_date;

  /**
   * Views of the card for the caller who called in most often; total_duration holds the incoming
   * count and call_date the incoming duration.
   */
  ImageView in_count_caller_type;

  ImageView in_count_caller_image;

  TextView in_count_main_title;

  TextView in_count_sub_title;

  TextView in_count_phone;

  TextView in_count_name;

  TextView in_count_total_duration;

  TextView in_count_call_date;

  /**
   * Views of the card for the caller with the most incoming talk time; call_date shows the
   * incoming count.
   */
  ImageView in_dur_caller_type;

  ImageView in_duration_caller_image;

  TextView in_duration_main_title;

  TextView in_duration_sub_title;

  TextView in_duration_phone;

  TextView in_duration_name;

  TextView in_duration_total_duration;

  TextView in_duration_call_date;

  /**
   * Views of the card for the single longest incoming call; its date view is made visible when
   * filled.
   */
  ImageView long_in_caller_type;

  ImageView longest_in_caller_image;

  TextView longest_in_main_title;

  TextView longest_in_sub_title;

  TextView longest_in_phone;

  TextView longest_in_name;

  TextView longest_in_total_duration;

  TextView longest_in_call_date;

  TextView longest__call_date;

  /**
   * Views of the card for the single longest outgoing call, laid out like the incoming one.
   */
  ImageView long_out_caller_type;

  ImageView longest_out_caller_image;

  TextView longest_out_main_title;

  TextView longest_out_sub_title;

  TextView longest_out_phone;

  TextView longest_out_name;

  TextView longest_out_total_duration;

  TextView longest_out_call_date;

  /**
   * Exactly one of no_data and scroll_view is visible after populateViews, depending on whether
   * the result has any top callers.
   */
  View no_data;

  View scroll_view;

  /**
   * Card containers. Each one holds the same child ids (caller_type, caller_image, main_title,
   * phone and so on), so their children must be found through the container and not through the
   * activity.
   */
  View both_most;

  View in_count_most;

  View out_count_most;

  View in_duration_most;

  View out_duration_most;

  View in_longest;

  View out_longest;

  /**
   * Quick contact panel fields, bound in initQuickContact and filled by populateQuickContact.
   */
  TextView longestOutCallDuration, longestOutCallDate, shortestOutCallDuration, shortestOutCallDate;

  TextView longestInCallDuration, longestInCallDate, shortestInCallDuration, shortestInCallDate;

  TextView totalDuration, lastCallDuration, lastCallDate, inCount, outCount;

  View quickParent;

  View quickChild;

  /**
   * Support action bar. It carries the spinner container as its custom view and is recoloured by
   * applyTheme.
   */
  ActionBar bar = null;

  /**
   * Labels shown in the SIM spinner, in spinner order: index 0 is "All", then "SIM 1", "SIM 2" and
   * so on. Each onPostExecute rebuilds it.
   */
  ArrayList<String> simArrayList = new ArrayList<String>();

  ArrayList<String> dateArrayList = new ArrayList<String>();

  /**
   * Map of SIM label and sim key
   */
  Map<String, String> simKyMap = new HashMap<String, String>();

  /**
   * The SIM spinner adapter starts with a single "All" entry and is relabelled after each load;
   * the time adapter is filled from the summary_month_week array.
   */
  protected SimAdapter mSimAdapter;

  protected SimAdapter timeAdapter;

  Spinner simSpinner;

  Spinner timeSpinner;

  RadioButton stdButton;

  RadioButton isdButton;

  RadioButton localButton;

  private ActionBar.LayoutParams mCustomViewLayoutParams;

  /**
   * Key of the selected SIM, passed to getCallDuration. It is null for the "All" label, because
   * that label has no entry in simKyMap.
   */
  String sim;

  // Shows the interstitial ad when the delayed message arrives
  private Handler mHandler = new Handler() {
    @Override
    public void handleMessage( Message msg ) {
      // Only DISPLAY_ADD_REMAINING is acted on. onDestroy removes queued messages, so this cannot
      // run after the activity is gone.
      switch ( msg.what ) {
        case DISPLAY_ADD_REMAINING:
          showAdd();
          break;
        default:
          break;
      }
    }
  };

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    // Falls back to call mode only when no type has been set, so an SMS type set earlier is kept.
    if ( mSummaryDisplayType == null ) {
      mSummaryDisplayType = SummaryDisplay.CALL;
    }
    // Zero start and end times go to the first query. The period the query actually covers comes
    // back in the DashboardVO, and populateViews copies it into these fields.
    mStartTime = 0;
    mEndTime = 0;
    // The layout is registered before super.onCreate runs, and the findViewById calls below depend
    // on it being in place.
    super.initResource( R.layout.amazing_facts_details );
    super.onCreate( savedInstanceState );
    if ( mHandler != null ) {
      // Queues the ad check ADD_DELAY_REMAINING ms from now; showAdd then applies its own gate
      // based on the stored timestamp.
      mHandler.sendEmptyMessageDelayed( DISPLAY_ADD_REMAINING, ADD_DELAY_REMAINING );
    }

    // header.
    header = findViewById( R.id.header );
    sep1 = findViewById( R.id.sep1 );
    sep2 = findViewById( R.id.sep2 );
    sep3 = findViewById( R.id.sep3 );
    sep4 = findViewById( R.id.sep4 );
    sep5 = findViewById( R.id.sep5 );
    sep6 = findViewById( R.id.sep6 );
    sep7 = findViewById( R.id.sep7 );

    // Card views are bound before the load task starts, because populateViews writes straight into
    // these fields.
    initMyViews();

    initViews();

    settings = new SettingData( AmazingFactsActivity.this );

    quickContactView = findViewById( R.id.quick_contact );

    initQuickContact();

    bar = getSupportActionBar();

    // processBitmap gets the photo URI string handed to loadImage and returns the thumbnail from
    // loadContactPhotoThumbnail, sized by getImageSize.
    mImageLoader = new ImageLoader( AmazingFactsActivity.this, getListPreferredItemHeight() ) {
      @Override
      protected Bitmap processBitmap( Object data ) {
        return loadContactPhotoThumbnail( ( String ) data, getImageSize() );
      }
    };

    // Set a placeholder loading image for the image loader
    mImageLoader.setLoadingImage( R.drawable.ic_contact_picture_holo_light );

    // Add a cache to the image loader
    mImageLoader.addImageCache( getSupportFragmentManager(), 0.1f );

    if ( SummaryDisplay.SMS == mSummaryDisplayType ) {
      String nm = mNumberNameMap.get( mName );
      if ( nm == null ) {
        nm = mName;
      }
    }

    isUpdateSummary = true;

    // The first load starts before the spinners and mSimAdapter exist. onPostExecute runs on the
    // main thread, so it cannot run until onCreate has returned, and by then the adapter below has
    // been created.
    mCallDetailAsyncTask = new CallDetailsAsyncTask();
    mCallDetailAsyncTask.execute();

    // The upper-case "ALL" key maps to null. The spinner label is "All", which finds no entry in
    // the map and so also gives null.
    simKyMap.put( "ALL", null );

    // Inflated without a parent and placed as the action bar's custom view, holding both the SIM
    // spinner and the time spinner.
    View spinner_container = getLayoutInflater().inflate( R.layout.action_spinner, null );
    simSpinner = ( Spinner ) spinner_container.findViewById( R.id.sim_type_spinner );

    timeSpinner = ( Spinner ) spinner_container.findViewById( R.id.std_type_spinner );
    timeSpinner.setVisibility( View.VISIBLE );

    mCustomViewLayoutParams = new ActionBar.LayoutParams( ActionBar.LayoutParams.WRAP_CONTENT,
        ActionBar.LayoutParams.WRAP_CONTENT );
    bar.setCustomView( spinner_container, mCustomViewLayoutParams );
    // setDisplayOptions(options, mask) changes only the masked flag. XOR-ing the current options
    // flips that flag, so for example if DISPLAY_SHOW_CUSTOM is off it ends up on. The next line
    // does the same for DISPLAY_USE_LOGO.
    bar.setDisplayOptions( bar.getDisplayOptions() ^ ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM );
    bar.setDisplayOptions( bar.getDisplayOptions() ^ ActionBar.DISPLAY_USE_LOGO, ActionBar.DISPLAY_USE_LOGO );
    bar.setBackgroundDrawable( new ColorDrawable( Utils.getBackDarkColor(
        AmazingFactsActivity.this, settings.getTheme() ) ) );

    mSimAdapter = new SimAdapter( this, R.layout.number_spinner_text, null );
    timeAdapter = new SimAdapter( this, R.layout.spinner_text, null );

    simSpinner.setAdapter( mSimAdapter );

    timeSpinner.setAdapter( timeAdapter );

    String[] timechars = getResources().getStringArray( R.array.summary_month_week );
    timeAdapter.setData( timechars );

    // adapter...
    AdapterView.OnItemSelectedListener spinnerListener = new myOnItemSelectedListener( this, mSimAdapter );
    simSpinner.setOnItemSelectedListener( spinnerListener );

    // adapter...
    AdapterView.OnItemSelectedListener timeSpinnerListener = new TimeOnItemSelectedListener(
        this, mSimAdapter );
    timeSpinner.setOnItemSelectedListener( timeSpinnerListener );

    // Placeholder entry until the first load supplies the real SIM labels.
    String chars[] = { "All" };
    mSimAdapter.setData( chars );

  }

  /**
   * Shows an interstitial at most once per ADD_DELAY_REMAINING window. It compares the current
   * epoch milliseconds with the time stored under "display_add" in CallDataCache.
   */
  public void showAdd() {
    long addTime = 0l;
    Object addDis = CallDataCache.getInstance().get( "display_add", this );
    // A missing or unparsable stored value leaves addTime at 0, so the elapsed time equals the
    // current epoch milliseconds and the gate passes.
    if ( addDis != null && addDis instanceof String ) {
      try {
        addTime = Long.parseLong( ( String ) addDis );
        System.out.println( "in...addCount " + addTime );
      } catch ( Exception ex ) {

      }
    }
    if ( ( System.currentTimeMillis() - addTime ) > ADD_DELAY_REMAINING ) {
      // The new timestamp is stored before the ad loads, so an ad that fails to load still blocks
      // another attempt within the same window.
      CallDataCache.getInstance().put( "display_add", "" + System.currentTimeMillis(), this );

      interstitial = new InterstitialAd( this );
      interstitial.setAdUnitId( getResources().getString( R.string.admob_id ) );
      interstitial.setAdListener( new AdListener() {
        @Override
        public void onAdLoaded(){
          System.out.println( " rece ad.." + String.valueOf( interstitial ) );
          // The ad is shown only once it reports loaded; a failed load does nothing.
          if ( interstitial != null ) {
            if ( interstitial.isLoaded() ) {
              interstitial.show();
            }
          }
        }

        @Override
        public void onAdFailedToLoad( int errorcode ) {

        }
      } );
      interstitial.loadAd( Utils.createAdRequest() );
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Saves the period as decimal strings. It is the period set by the last populateViews, or
    // zeros if no result has arrived yet.
    CallDataCache.getInstance().put( "custom_start_date", "" + mStartTime, this );
    CallDataCache.getInstance().put( "custom_end_date", "" + mEndTime, this );
    System.out.println( "on pause..amazing.." );
  }

  @Override
  protected void onResume() {
    super.onResume();
    System.out.println( " onresume..amazing..." );
    // Settings are reloaded and the theme is reapplied on every resume, and the time spinner is
    // brought back in line with the current selection.
    loadSettings();
    applyTheme();
    updateColor( R.id.amazing_facts );
    selectTimeSpinnerPosition( timeSpinner );
    // Reloads only when isSettingUpdated is set, and clears the flag so that later resumes do not
    // reload again.
    if ( isSettingUpdated ) {
      mCallDetailAsyncTask = new CallDetailsAsyncTask();
      mCallDetailAsyncTask.execute();
      isSettingUpdated = false;
    }
  }

  /**
   * Uses bar, header and the separators found in onCreate, so it must not run before onCreate has
   * bound them.
   */
  public void applyTheme() {
    int color = Utils.getBackDarkColor( AmazingFactsActivity.this, settings.getTheme() );
    bar.setBackgroundDrawable( new ColorDrawable( color ) );
    header.setBackgroundColor( color );
    sep1.setBackgroundColor( color );
    sep2.setBackgroundColor( color );
    sep3.setBackgroundColor( color );
    sep4.setBackgroundColor( color );
    sep5.setBackgroundColor( color );
    sep6.setBackgroundColor( color );
    sep7.setBackgroundColor( color );
  }

  @Override
  protected void callChild( String number ) {
    if ( number != null ) {
      Uri callUri = Uri.parse( getResources().getString( R.string.uri_call ) + number );
      if ( callUri != null ) {
        Intent intent = new Intent( Intent.ACTION_CALL, callUri );
        startActivity( intent );
      }
    }
  }

  @Override
  public void onDestroy() {
    // Pending messages are removed first so the ad check cannot fire during teardown. Cancelling
    // the task makes AsyncTask call onCancelled instead of onPostExecute, so the destroyed views
    // are not filled.
    mHandler.removeCallbacksAndMessages( null );
    super.onDestroy();
    if ( mCallDetailAsyncTask != null ) {
      mCallDetailAsyncTask.cancel( true );
      mCallDetailAsyncTask = null;
    }
  }

  /**
   * For each of the seven cards: finds the container, sets the direction icon (logo, out or in),
   * sets the fixed title and subtitle texts, and keeps the value views in fields. The two
   * longest-call cards get empty subtitles.
   */
  private void initMyViews() {
    this.scroll_view = findViewById( R.id.scroll_view );
    this.no_data = findViewById( R.id.no_data );

    this.both_most = findViewById( R.id.both_most );
    this.most_caller_type = ( ImageView ) both_most.findViewById( R.id.caller_type );
    most_caller_type.setImageResource( R.drawable.logo );
    this.most_caller_image = ( ImageView ) both_most.findViewById( R.id.caller_image );
    // Titles and subtitles are set only once here, so they are held in locals.
    TextView most_main_title = ( TextView ) both_most.findViewById( R.id.main_title );
    most_main_title.setText( R.string.you_both_talked_most );
    TextView most_sub_title = ( TextView ) both_most.findViewById( R.id.sub_title );
    most_sub_title.setText( R.string.you_both_talked_most_1 );
    this.most_phone = ( TextView ) both_most.findViewById( R.id.phone );
    this.most_name = ( TextView ) both_most.findViewById( R.id.name );
    this.most_total_duration = ( TextView ) both_most.findViewById( R.id.total_duration );
    this.most_call_date = ( TextView ) both_most.findViewById( R.id.call_date );

    this.out_duration_most = findViewById( R.id.out_duration_most );
    this.out_duration_caller_image = ( ImageView ) out_duration_most
        .findViewById( R.id.caller_image );
    this.out_dur_caller_type = ( ImageView ) out_duration_most.findViewById( R.id.caller_type );
    out_dur_caller_type.setImageResource( R.drawable.out );
    TextView out_duration_most_main_title = ( TextView ) out_duration_most
        .findViewById( R.id.main_title );
    out_duration_most_main_title.setText( R.string.you_talked_most_with );
    TextView out_duration_most_sub_title = ( TextView ) out_duration_most
        .findViewById( R.id.sub_title );
    out_duration_most_sub_title.setText( R.string.you_talked_most_with_1 );
    this.out_duration_phone = ( TextView ) out_duration_most.findViewById( R.id.phone );
    this.out_duration_name = ( TextView ) out_duration_most.findViewById( R.id.name );
    out_duration_total_duration = ( TextView ) out_duration_most
        .findViewById( R.id.total_duration );
    out_duration_call_date = ( TextView ) out_duration_most.findViewById( R.id.call_date );

    this.out_count_most = findViewById( R.id.out_count_most );
    this.out_count_caller_image = ( ImageView ) out_count_most.findViewById( R.id.caller_image );
    this.out_count_caller_type = ( ImageView ) out_count_most.findViewById( R.id.caller_type );
    out_count_caller_type.setImageResource( R.drawable.out );
    TextView out_count_most_main_title = ( TextView ) out_count_most.findViewById( R.id.main_title );
    out_count_most_main_title.setText( R.string.you_called_most );
    TextView out_count_most_sub_title = ( TextView ) out_count_most.findViewById( R.id.sub_title );
    out_count_most_sub_title.setText( R.string.you_called_most_1 );
    this.out_count_phone = ( TextView ) out_count_most.findViewById( R.id.phone );
    this.out_count_name = ( TextView ) out_count_most.findViewById( R.id.name );
    out_count_total_duration = ( TextView ) out_count_most.findViewById( R.id.total_duration );
    out_count_call_date = ( TextView ) out_count_most.findViewById( R.id.call_date );

    this.in_duration_most = findViewById( R.id.in_duration_most );
    this.in_duration_caller_image = ( ImageView ) in_duration_most.findViewById( R.id.caller_image );
    this.in_dur_caller_type = ( ImageView ) in_duration_most.findViewById( R.id.caller_type );
    in_dur_caller_type.setImageResource( R.drawable.in );
    TextView in_duration_most_main_title = ( TextView ) in_duration_most
        .findViewById( R.id.main_title );
    in_duration_most_main_title.setText( R.string.talked_you_most );
    TextView in_duration_most_sub_title = ( TextView ) in_duration_most
        .findViewById( R.id.sub_title );
    in_duration_most_sub_title.setText( R.string.talked_you_most_1 );
    this.in_duration_phone = ( TextView ) in_duration_most.findViewById( R.id.phone );
    this.in_duration_name = ( TextView ) in_duration_most.findViewById( R.id.name );
    this.in_duration_total_duration = ( TextView ) in_duration_most.findViewById( R.id.total_duration );
    this.in_duration_call_date = ( TextView ) in_duration_most.findViewById( R.id.call_date );

    this.in_count_most = findViewById( R.id.in_count_most );
    this.in_count_caller_image = ( ImageView ) in_count_most.findViewById( R.id.caller_image );
    this.in_count_caller_type = ( ImageView ) in_count_most.findViewById( R.id.caller_type );
    in_count_caller_type.setImageResource( R.drawable.in );
    TextView in_count_most_main_title = ( TextView ) in_count_most.findViewById( R.id.main_title );
    in_count_most_main_title.setText( R.string.called_you_most );
    TextView in_count_most_sub_title = ( TextView ) in_count_most.findViewById( R.id.sub_title );
    in_count_most_sub_title.setText( R.string.called_you_most_1 );
    this.in_count_phone = ( TextView ) in_count_most.findViewById( R.id.phone );
    this.in_count_name = ( TextView ) in_count_most.findViewById( R.id.name );
    this.in_count_total_duration = ( TextView ) in_count_most.findViewById( R.id.total_duration );
    this.in_count_call_date = ( TextView ) in_count_most.findViewById( R.id.call_date );

    this.in_longest = findViewById( R.id.in_longest );
    this.longest_in_caller_image = ( ImageView ) in_longest.findViewById( R.id.caller_image );
    this.long_in_caller_type = ( ImageView ) in_longest.findViewById( R.id.caller_type );
    long_in_caller_type.setImageResource( R.drawable.in );
    TextView in_longest_main_title = ( TextView ) in_longest.findViewById( R.id.main_title );
    in_longest_main_title.setText( R.string.all_longest_in_call );
    TextView in_longest_sub_title = ( TextView ) in_longest.findViewById( R.id.sub_title );
    in_longest_sub_title.setText( "" );
    this.longest_in_phone = ( TextView ) in_longest.findViewById( R.id.phone );
    this.longest_in_name = ( TextView ) in_longest.findViewById( R.id.name );
    this.longest_in_total_duration = ( TextView ) in_longest.findViewById( R.id.total_duration );
    this.longest_in_call_date = ( TextView ) in_longest.findViewById( R.id.call_date );

    View out_longest = findViewById( R.id.out_longest );
    this.longest_out_caller_image = ( ImageView ) out_longest.findViewById( R.id.caller_image );
    this.long_out_caller_type = ( ImageView ) out_longest.findViewById( R.id.caller_type );
    this.long_out_caller_type.setImageResource( R.drawable.out );
    TextView out_longest_main_title = ( TextView ) out_longest.findViewById( R.id.main_title );
    out_longest_main_title.setText( R.string.all_longest_out_call );
    TextView out_longest_sub_title = ( TextView ) out_longest.findViewById( R.id.sub_title );
    out_longest_sub_title.setText( "" );
    this.longest_out_phone = ( TextView ) out_longest.findViewById( R.id.phone );
    this.longest_out_name = ( TextView ) out_longest.findViewById( R.id.name );
    this.longest_out_total_duration = ( TextView ) out_longest.findViewById( R.id.total_duration );
    this.longest_out_call_date = ( TextView ) out_longest.findViewById( R.id.call_date );

  }

  @Override
  public void populateViews( DashboardVO dashboardVO ) {
    System.out.println( " amazz populate" );
    if ( settings == null ) {
      settings = new SettingData( AmazingFactsActivity.this );
    }
    if ( dashboardVO != null && dashboardVO.getTopCallers() != null
        && dashboardVO.getTopCallers().size() > 0 ) {
      scroll_view.setVisibility( View.VISIBLE );
      no_data.setVisibility( View.GONE );

      // The date views may be absent, hence the null checks. mStartTime and mEndTime take the
      // result's period so that onPause saves what was actually loaded.
      if ( mStartDate != null ) {
        mStartDate.setText( Utils.FORMAT_DATE_NO_TIME.format( dashboardVO.startDate ) );
      }
      if ( mEndDate != null ) {
        mEndDate.setText( Utils.FORMAT_DATE_NO_TIME.format( dashboardVO.endDate ) );
      }
      mStartTime = dashboardVO.startDate;
      mEndTime = dashboardVO.endDate;

      // Before each sort the top-caller list is reset to getOrgCallers. Collections.sort then
      // reorders that list in place, and element 0 is read as the winner, so each comparator must
      // put the winning caller first.
      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      Comparator<CallVO> cp = CallVO
          .getComparator( CallVO.SortParameter.TOTAL_DURATION_DESCENDING );
      Collections.sort( dashboardVO.getTopCallers(), cp );

      most_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      most_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );
      most_total_duration.setText( Utils.getDurationText(
          dashboardVO.getTopCallers().get( 0 ).totalDuration, settingData.getDisplayFormat() ) );
      // The second line splits the caller's total into incoming and outgoing durations, in and out
      // labels taken from string resources.
      most_call_date.setText( "  ("
          + getResources().getString( R.string.in )
          + " "
          + Utils.getDurationText( dashboardVO.getTopCallers().get( 0 ).totalInDuration,
              settingData.getDisplayFormat() )
          + " + "
          + getResources().getString( R.string.out )
          + " "
          + Utils.getDurationText( dashboardVO.getTopCallers().get( 0 ).totalOutDuration,
              settingData.getDisplayFormat() ) + ") " );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri, most_caller_image );

      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      Comparator<CallVO> cp1 = CallVO
          .getComparator( CallVO.SortParameter.TOTAL_OUT_DURATION_MAX );
      Collections.sort( dashboardVO.getTopCallers(), cp1 );

      // Shows the caller's outgoing duration, with that caller's outgoing call count in brackets.
      out_duration_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      out_duration_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );
      out_duration_total_duration.setText( Utils.getDurationText(
          dashboardVO.getTopCallers().get( 0 ).totalOutDuration, settingData.getDisplayFormat() ) );
      out_duration_call_date.setText( " ( " + getResources().getString( R.string.count ) + "  "
          + dashboardVO.getTopCallers().get( 0 ).outCount + ")" );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri,
          out_duration_caller_image );

      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      Comparator<CallVO> cp3 = CallVO.getComparator( CallVO.SortParameter.TOTAL_IN_DURATION_MAX );
      Collections.sort( dashboardVO.getTopCallers(), cp3 );

      // Same pattern for incoming calls: the incoming duration, then the incoming count in
      // brackets.
      in_duration_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      in_duration_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );

      in_duration_total_duration.setText( Utils.getDurationText(
          dashboardVO.getTopCallers().get( 0 ).totalInDuration, settingData.getDisplayFormat() ) );
      in_duration_call_date.setText( " ( " + getResources().getString( R.string.count ) + "  "
          + dashboardVO.getTopCallers().get( 0 ).inCount + ")" );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri,
          in_duration_caller_image );

      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      Comparator<CallVO> cp4 = CallVO.getComparator( CallVO.SortParameter.MAX_IN_COUNT );
      Collections.sort( dashboardVO.getTopCallers(), cp4 );

      in_count_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      in_count_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );

      // The count cards swap the roles of the two views. For example, a caller with 7 incoming
      // calls shows "7" in total_duration, and their incoming duration in brackets in call_date.
      in_count_total_duration.setText( dashboardVO.getTopCallers().get( 0 ).inCount + "" );
      in_count_call_date.setText( " (" + getResources().getString( R.string.in ) + "  "
          + Utils.getDurationText( dashboardVO.getTopCallers().get( 0 ).totalInDuration, settingData.getDisplayFormat() )
          + ")" );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri,
          in_count_caller_image );

      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      Comparator<CallVO> cp5 = CallVO.getComparator( CallVO.SortParameter.MAX_OUT_COUNT );
      Collections.sort( dashboardVO.getTopCallers(), cp5 );

      out_count_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      out_count_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );

      out_count_total_duration.setText( dashboardVO.getTopCallers().get( 0 ).outCount + "" );
      out_count_call_date.setText( " (" + getResources().getString( R.string.out ) + "  "
          + Utils.getDurationText( dashboardVO.getTopCallers().get( 0 ).totalOutDuration, settingData.getDisplayFormat() )
          + ")" );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri,
          out_count_caller_image );

      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      // The longest-call cards show one call's duration, taken from longestInCall or
      // longestOutCall, and that call's date, making the date view visible.
      Comparator<CallVO> cp6 = CallVO.getComparator( CallVO.SortParameter.LONGEST_IN );
      Collections.sort( dashboardVO.getTopCallers(), cp6 );

      longest_in_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      longest_in_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );
      longest_in_total_duration.setText( Utils.getDurationText(
          dashboardVO.getTopCallers().get( 0 ).longestInCall, settingData.getDisplayFormat() ) );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri,
          longest_in_caller_image );
      longest_in_call_date.setVisibility( View.VISIBLE );
      longest_in_call_date.setText( Utils.getSingleLineDate( dashboardVO.getTopCallers().get( 0 ).longestInCallDate ) );

      dashboardVO.setTopCallers( dashboardVO.getOrgCallers() );
      Comparator<CallVO> cp7 = CallVO.getComparator( CallVO.SortParameter.LONGEST_OUT );
      Collections.sort( dashboardVO.getTopCallers(), cp7 );

      longest_out_phone.setText( dashboardVO.getTopCallers().get( 0 ).callNumber );
      longest_out_name.setText( dashboardVO.getTopCallers().get( 0 ).cachName );
      longest_out_total_duration.setText( Utils.getDurationText(
          dashboardVO.getTopCallers().get( 0 ).longestOutCall, settingData.getDisplayFormat() ) );
      mImageLoader.loadImage( dashboardVO.getTopCallers().get( 0 ).photoUri,
          longest_out_caller_image );
      longest_out_call_date.setVisibility( View.VISIBLE );
      longest_out_call_date.setText( Utils.getSingleLineDate( dashboardVO.getTopCallers().get( 0 ).longestOutCallDate ) );
    } else {
      // No result, or an empty top-caller list, hides the cards and shows the no-data view.
      scroll_view.setVisibility( View.GONE );
      no_data.setVisibility( View.VISIBLE );
    }

  }

  @Override
  public void search() {
    // Restarts only while a task reference exists, so nothing happens after onDestroy has cleared
    // it. The new task reads the current sim, period and display fields.
    if ( mCallDetailAsyncTask != null ) {
      mCallDetailAsyncTask.cancel( true );
      mCallDetailAsyncTask = new CallDetailsAsyncTask();
      mCallDetailAsyncTask.execute();
    }
  }

  @Override
  public void updateUsage() {

  }

  /**
   * Opens the store page of the companion app, falling back to the web page
   * when no store app is installed.
   */
  public void downloadAlbum( View v ) {
    // Opens the store page for this package through a market: URI. If no app handles that scheme,
    // startActivity throws ActivityNotFoundException and the web address is opened instead.
    final String appName = "com.alsaria.pit";
    try {
      startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "market://details?id=" + appName ) ) );
    } catch ( ActivityNotFoundException anfe ) {
      startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( "http://play.google.com/store/apps/details?id="
          + appName ) ) );
    }
  }

  @Override
  public void onSort( MenuItem item ) {
  }

  private void initQuickContact() {
    // Looks up quickContactView again. If the panel is absent, every quick-contact field stays
    // null.
    quickContactView = findViewById( R.id.quick_contact );
    if ( quickContactView != null ) {
      quickParent = quickContactView.findViewById( R.id.quick_parent );
      quickChild = quickContactView.findViewById( R.id.quick_child );

      quickContactView.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
          quickContactView.setVisibility( View.GONE );
        }
      } );
      // The child has its own click listener, so taps inside the panel content are handled there
      // and do not reach the outer listener that hides the panel.
      quickChild.setOnClickListener( new View.OnClickListener() {
        @Override
        public void onClick( View v ) {
          System.out.println( "child click" );
        }
      } );
      this.longestOutCallDuration = ( TextView ) quickContactView
          .findViewById( R.id.longest_out_duration );
      this.longestOutCallDate = ( TextView ) quickContactView.findViewById( R.id.long_out_date );
      this.shortestOutCallDuration = ( TextView ) quickContactView
          .findViewById( R.id.shortest_out_duration );
      this.shortestOutCallDate = ( TextView ) quickContactView.findViewById( R.id.short_out_date );

      this.longestInCallDuration = ( TextView ) quickContactView
          .findViewById( R.id.longest_in_duration );
      this.longestInCallDate = ( TextView ) quickContactView.findViewById( R.id.long_in_date );
      this.shortestInCallDuration = ( TextView ) quickContactView
          .findViewById( R.id.shortest_in_duration );
      this.shortestInCallDate = ( TextView ) quickContactView.findViewById( R.id.short_in_date );

      this.totalDuration = ( TextView ) quickContactView.findViewById( R.id.total_duration );
      this.lastCallDuration = ( TextView ) quickContactView.findViewById( R.id.duration );
      this.lastCallDate = ( TextView ) quickContactView.findViewById( R.id.call_date );

      this.inCount = ( TextView ) quickContactView.findViewById( R.id.in_count );
      this.outCount = ( TextView ) quickContactView.findViewById( R.id.out_count );

      this.contactName = ( TextView ) quickContactView.findViewById( R.id.title );
      this.contactNumber = ( TextView ) quickContactView.findViewById( R.id.phone );

      this.stdButton = ( RadioButton ) quickContactView.findViewById( R.id.std_radio );
      this.isdButton = ( RadioButton ) quickContactView.findViewById( R.id.isd_radio );
      this.localButton = ( RadioButton ) quickContactView.findViewById( R.id.local_radio );

      this.contactImage = ( ImageView ) quickContactView.findViewById( R.id.list_image );
      this.contactSMS = ( ImageView ) quickContactView.findViewById( R.id.contact_sms );
      this.contactCall = ( ImageView ) quickContactView.findViewById( R.id.contact_call );
      this.contactDetails = ( ImageView ) quickContactView.findViewById( R.id.contact_details );
    }

  }

  /**
   * Each call replaces the radio listeners with ones bound to the given callVO. When a radio
   * becomes checked, the listener stores the type on callVO and writes it for the number shown in
   * contactNumber through updateSTD_ISD_LOCAL.
   */
  public void populateQuickContact( final CallVO callVO ) {
    stdButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        if ( isChecked ) {
          if ( contactNumber != null ) {
            callVO.stdType = CallVO.STD;
          CallLogUtils.updateSTD_ISD_LOCAL( AmazingFactsActivity.this, contactNumber.getText().toString(), CallVO.STD );
        }
        }
      }
    } );
    localButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        if ( isChecked ) {
          if ( contactNumber != null ) {
            callVO.stdType = CallVO.LOCAL;
          CallLogUtils.updateSTD_ISD_LOCAL( AmazingFactsActivity.this, contactNumber.getText().toString(), CallVO.LOCAL );
        }
        }
      }
    } );
    isdButton.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
        if ( isChecked ) {
          if ( contactNumber != null ) {
            callVO.stdType = CallVO.ISD;
          CallLogUtils.updateSTD_ISD_LOCAL( AmazingFactsActivity.this, contactNumber.getText().toString(), CallVO.ISD );
        }
        }
      }
    } );

    // Durations go through getDurationText in the current display format, and dates through
    // getSingleLineDate. The last call's date uses getQuickContactDate instead.
    this.longestOutCallDuration.setText( Utils.getDurationText( callVO.longestOutCall,settingData.getDisplayFormat() ) );
    this.longestOutCallDate.setText( Utils.getSingleLineDate( callVO.longestOutCallDate ) );
    this.shortestOutCallDuration.setText( Utils.getDurationText( callVO.shortestOutCall,settingData.getDisplayFormat() ) );
    this.shortestOutCallDate.setText( Utils.getSingleLineDate( callVO.shortestOutCallDate ) );

    this.longestInCallDuration.setText( Utils.getDurationText( callVO.longestInCall,settingData.getDisplayFormat() ) );
    this.longestInCallDate.setText( Utils.getSingleLineDate( callVO.longestInCallDate ) );
    this.shortestInCallDuration.setText( Utils.getDurationText( callVO.shortestInCall,settingData.getDisplayFormat() ) );
    this.shortestInCallDate.setText( Utils.getSingleLineDate( callVO.shortestInCallDate ) );

    this.totalDuration.setText( Utils.getDurationText( callVO.totalDuration,settingData.getDisplayFormat() ) );

    this.lastCallDuration.setText( Utils.getDurationText( callVO.lastduration,settingData.getDisplayFormat() ) );
    this.lastCallDate.setText( Utils.getQuickContactDate( callVO.lastcallDate ) );

    this.inCount.setText( callVO.inCount + "" );
    this.outCount.setText( callVO.outCount + "" );

    this.contactName.setText( callVO.cachName + "" );
    // The number is set before the radios are checked below. Checking fires the listeners, which
    // read contactNumber, so the stored type is written back for this caller's number.
    this.contactNumber.setText( callVO.callNumber + "" );
    // Only the radio matching stdType is checked. If stdType matches none of the three, the radios
    // keep their previous state.
    if ( stdButton != null ) {
      if ( CallVO.STD.equals( callVO.stdType ) ) {
        stdButton.setChecked( true );
      }
    }
    if ( isdButton != null ) {
      if ( CallVO.ISD.equals( callVO.stdType ) ) {
        isdButton.setChecked( true );
      }
    }
    if ( localButton != null ) {
      if ( CallVO.LOCAL.equals( callVO.stdType ) ) {
        localButton.setChecked( true );
      }
    }
  }

  @Override
  public boolean onCreateOptionsMenu( Menu menu ) {
    getMenuInflater().inflate( R.menu.actions, menu );
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu( Menu menu ) {
    // Hides five entries of the shared actions menu on this screen; entries the menu lacks are
    // skipped by the null checks.
    MenuItem action_sort = menu.findItem( R.id.action_sort );
    if ( action_sort != null ) {
      action_sort.setVisible( false );
    }
    MenuItem action_see_summary = menu.findItem( R.id.action_see_summary );
    if ( action_see_summary != null ) {
      action_see_summary.setVisible( false );
    }
    MenuItem action_show_hide_summary = menu.findItem( R.id.action_show_hide_summary );
    if ( action_show_hide_summary != null ) {
      action_show_hide_summary.setVisible( false );
    }
    MenuItem action_add = menu.findItem( R.id.action_add );
    if ( action_add != null ) {
      action_add.setVisible( false );
    }
     MenuItem action_share = menu.findItem( R.id.action_share );
     if(action_share!=null){
       action_share.setVisible( false );
     }
     
    return super.onPrepareOptionsMenu( menu );
  }

  @Override
  public void updateTimerSpinner() {
    // Brings the time spinner back in line with the current time selection.
    selectTimeSpinnerPosition( timeSpinner );

  }

  /**
   * Fetches the call/sms log for the selected period and matches the callers
   * with the contacts.
   * 
   */
  private class CallDetailsAsyncTask extends AsyncTask<Void, Void, Void> {
    /**
     * Result of the query. It stays null when the summary type is neither CALL nor SMS, because
     * neither branch runs.
     */
    DashboardVO mDashboardVO;

    /**
     * Device contacts keyed by display name. When two contacts share a name, the row read later
     * replaces the earlier one.
     */
    HashMap<String, ContactVO> contactNameMap = new HashMap<String, ContactVO>();

    @Override
    protected void onPreExecute() {
      // Switches the image placeholder to the person drawable and shows the loading screen before
      // the background work starts.
      photoUri = null;
      mImageLoader.setLoadingImage( R.drawable.person );
      super.onPreExecute();
      if ( mLoadingScreen != null ) {
        mLoadingScreen.setVisibility( View.VISIBLE );
      }
    }

    @Override
    protected Void doInBackground( Void... params ) {
      // The call branch passes the period, display type, name, number, number-to-name map and
      // selected sim. The SMS branch takes only the period, display type and number.
      if ( mSummaryDisplayType == SummaryDisplay.CALL ) {
        mDashboardVO = CallLogUtils.getCallDuration( AmazingFactsActivity.this, mStartTime,
            mEndTime, mDisplayType, mName, number, mNumberNameMap, false,sim, null, null,
            null );
      } else if ( mSummaryDisplayType == SummaryDisplay.SMS ) {
        mDashboardVO = SMSLogUtils.getSMSLog( AmazingFactsActivity.this, mStartTime,
            mEndTime, mDisplayType, number );
      }

      Uri contentUri = ContactsQuery.CONTENT_URI;

      // The contacts query runs on the background thread, and the cursor is closed after the loop.
      Cursor cursor = getContentResolver().query( contentUri, ContactsQuery.PROJECTION, ContactsQuery.SELECTION, null,
          ContactsQuery.SORT_ORDER );

      while ( cursor.moveToNext() ) {
        ContactVO contactVO = new ContactVO();
        Long id = cursor.getLong( ContactsQuery.ID );
        String lookKey = cursor.getString( ContactsQuery.LOOKUP_KEY );
        String name = cursor.getString( ContactsQuery.DISPLAY_NAME );
        String photoUri = cursor.getString( ContactsQuery.PHOTO_THUMBNAIL_DATA );
        contactVO.ID = id;
        contactVO.lookupKey = lookKey;
        contactVO.name = name;
        contactVO.photoUri = photoUri;
        contactNameMap.put( name, contactVO );
      }
      cursor.close();

      if ( mDashboardVO != null && mDashboardVO.getCallLogs() != null ) {
        ArrayList<CallVO> callLogs = mDashboardVO.getCallLogs();
        for ( CallVO callVO : callLogs ) {
          // Looks up the contact by exact cached name, then copies its id, lookup key and photo
          // URI onto the call entry so the cards can load photos. Callers with no matching contact
          // keep their existing values.
          ContactVO contactVO = contactNameMap.get( callVO.getCachName() );
          if ( contactVO != null ) {
            if ( callVO.cachName.equalsIgnoreCase( contactVO.name ) ) {
              callVO.ID = contactVO.ID;
              callVO.lookupKey = contactVO.lookupKey;
              callVO.photoUri = contactVO.photoUri;
            }
          }
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute( Void list ) {
      // The loading screen is hidden whether or not a result arrived.
      if ( mLoadingScreen != null ) {
        mLoadingScreen.setVisibility( View.GONE );
      }
      if ( mDashboardVO != null ) {
        populateViews( mDashboardVO );
        // Builds the labels from the simMap keys, skipping null keys without using up a number.
        // For example, keys {k1, null, k2} give "All", "SIM 1", "SIM 2".
        HashMap<String, String> map = mDashboardVO.simMap;
        simArrayList.clear();
        simArrayList.add( "All" );
        int i = 1;
        // HashMap key order is unspecified, so which key becomes "SIM 1" follows that iteration
        // order.
        for ( String simNumber : map.keySet() ) {
          if ( simNumber != null ) {
            String simLabel = "SIM " + i;
            // simKyMap keeps every label seen so far; a repeated label is overwritten with the key
            // found in this load.
            simKyMap.put( simLabel, simNumber );
            simArrayList.add( simLabel );
            System.out.println( "sim " + simNumber );
            i++;
          }
        }
        // The adapter takes an array, so the labels are copied over in list order.
        String[] chars = new String[simArrayList.size()];
        i = 0;
        for ( String simName : simArrayList ) {
          chars[i] = simName;
          i++;
        }
        mSimAdapter.setData( chars );
      }
      if ( mSeachContainer != null ) {
        mSeachContainer.setVisibility( View.GONE );
      }
    }
  }

  /**
   * Applies the selected time period.
   *
   */
  public class TimeOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    Activity mLocalContext;

    SimAdapter mLocalAdapter;

    public TimeOnItemSelectedListener( Activity c, SimAdapter ad ) {
      mLocalContext = c;
      mLocalAdapter = ad;
    }

    @Override
    public void onItemSelected( android.widget.AdapterView<?> parent, View v, int pos, long row ) {
      // Passes the chosen index within the summary_month_week entries to setTimeSelection.
      setTimeSelection( pos, AmazingFactsActivity.this );

    }

    @Override
    public void onNothingSelected( android.widget.AdapterView<?> arg0 ) {

    }
  }

  /**
   * Filters the facts by the selected SIM.
   * 
   */
  public class myOnItemSelectedListener implements AdapterView.OnItemSelectedListener {

    Activity mLocalContext;

    SimAdapter mLocalAdapter;

    public myOnItemSelectedListener( Activity c, SimAdapter ad ) {
      mLocalContext = c;
      mLocalAdapter = ad;
    }

    @Override
    public void onItemSelected( android.widget.AdapterView<?> parent, View v, int pos, long row ) {

      // Maps the spinner position to its label and the label to its key, stores the key in sim,
      // then reloads through search.
      if ( simArrayList.size() > 0 && simArrayList.size() >= pos ) {
        sim = simKyMap.get( simArrayList.get( pos ) );
        System.out.println( "sim search call.." + sim );
        search();
      }

    }

    @Override
    public void onNothingSelected( android.widget.AdapterView<?> arg0 ) {
    }
  }
}
