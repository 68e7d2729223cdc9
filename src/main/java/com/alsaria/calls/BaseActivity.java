/*
 * Provides an abstract activity shell that wraps each screen in a navigation drawer and routes
 * drawer taps to the app's other activities. onCreate loads the drawer layout, creates the
 * settings object and wires every drawer item to onClick. A subclass's own layout is then placed
 * in the shared container through addScreenView, so addScreenView can only run after onCreate. The
 * same shell owns the banner area's visibility, the share and sort menu items, the managed
 * dialogs, and an interstitial ad whose display is throttled by a timestamp kept in CallDataCache.
 * It also loads contact photos as scaled bitmaps.
 */
package com.alsaria.calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsaria.calls.utils.CallDataCache;
import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.ImageLoader;
import com.alsaria.calls.utils.Utils;
import com.alsaria.calls.utils.model.SettingData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.FileDescriptor;
import java.io.IOException;

public abstract class BaseActivity extends ActionBarActivity implements View.OnClickListener {
	/**
	 * Dialog ids handled by onCreateDialog, together with DIALOG_DISCLAIMER (66).
	 */
	private static final int DIALOG_TEXT_ENTRY = 17;
	private static final int DIALOG_ERROR_ENTRY = 77;
	/**
	 * Set in initDrawerView and used by every open and close call, so it is non-null once onCreate
	 * has finished.
	 */
	protected DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mActionBarDrawerToggle;
	private ShareActionProvider mShareActionProvider;
	private LinearLayout mScreenLayoutContainerView;
	private LayoutInflater mInflater;
	/**
	 * The drawer panel itself; every open, close and isDrawerOpen call targets this view.
	 */
	private View mLoginLeftDrawerView;
	/**
	 * Drawer entries, all looked up in initDrawerView; setBlackColor and updateColor assume each
	 * one was found.
	 */
	TextView home, call_details, amazing_facts, call_log_details, settings, backup, more, filter_settings, group_details,
			group_settings, std_settings, std_summary, std_details;
	/**
	 * Looked up on each displayInternetError call and null until the first one.
	 */
	View internet_error, download_pro_text, internet_error_text;
	EditText day_spinner;
	/**
	 * Created in onCreate; updateColor reads its theme to choose the highlight colour.
	 */
	SettingData callSettings;
	/**
	 * Drawer entry whose tap closes the drawer and loads an interstitial ad.
	 */
	TextView full_add;
	/**
	 * Banner view from the screen most recently added by addScreenView, or null if that layout has
	 * none; onConfigurationChanged toggles it.
	 */
	View bannersLayout;
	/**
	 * Shows the error banner if the current screen has one. The "download pro" view opens the
	 * store page for the pro package through the market scheme first; if no app handles that, the
	 * web store URL is used instead.
	 */
	protected void displayInternetError() {
		internet_error = findViewById(R.id.internet_error);
		internet_error_text = findViewById(R.id.internet_error_text);
		download_pro_text = findViewById(R.id.download_pro_text);
		if (internet_error != null) {
			internet_error.setVisibility(View.VISIBLE);
		}
		if (download_pro_text != null) {
			download_pro_text.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String appName = "com.alsaria.calls.pro";
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
					} catch (ActivityNotFoundException anfe) {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
								+ appName)));
					}
				}
			});
		}
	}

	/**
	 * Acts only on the view cached by displayInternetError, so calling it earlier does nothing.
	 */
	protected void hideInternetError() {
		if (internet_error != null) {
			internet_error.setVisibility(View.GONE);
		}
	}

	/**
	 * The cast fails with ClassCastException unless the activity's application is a
	 * MyCallApplication; each call sends one screen-view hit under the given name.
	 */
	protected void setAnalyticScreen(String screenName, Activity activity) {

		MyCallApplication application = (MyCallApplication) activity.getApplication();
		Tracker t = application.getTracker(MyCallApplication.TrackerName.APP_TRACKER);
		t.setScreenName(screenName);
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Order matters: the layout must be set before any findViewById, and callSettings must exist
	 * before updateColor can be used. initDrawerView also depends on the views of this layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_nav_drawer_activity);
		callSettings = new SettingData(this);
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mScreenLayoutContainerView = (LinearLayout) findViewById(R.id.main_container_view);
		initDrawerView();

	}

	/**
	 * Inflating with a null parent drops the root's layout params, so MATCH_PARENT params are
	 * supplied when adding. Removing all views first keeps exactly one screen in the container.
	 */
	protected View addScreenView(int layoutID) {

		View screenView = mInflater.inflate(layoutID, null);
		bannersLayout = screenView.findViewById(R.id.bannersLayout);
		int heightPixels = getResources().getDisplayMetrics().heightPixels;
		System.out.println("heightPixels " + heightPixels);
		// Compares raw pixels, not dp: a display 320 px tall hides the banner, while one 800 px
		// tall leaves it as inflated. A later portrait configuration change makes it visible again
		// through onConfigurationChanged.
		if (heightPixels < 364) {
			if (bannersLayout != null) {
				bannersLayout.setVisibility(View.GONE);
			}

		}
		mScreenLayoutContainerView.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mScreenLayoutContainerView.addView(screenView, params);
		return screenView;
	}

	/**
	 * Highlights one drawer entry by first resetting all of them to dark gray and then painting
	 * the matched one in the theme's dark colour. An id that matches no case leaves every colour
	 * unchanged.
	 */
	protected void updateColor(int id) {
		int color = Utils.getBackDarkColor(this, callSettings.getTheme());

		switch (id) {
			case R.id.home:
				setBlackColor();

				home.setTextColor(color);

				break;

			case R.id.backup:

				setBlackColor();
				backup.setTextColor(color);

				break;
			case R.id.call_details:
				setBlackColor();
				call_details.setTextColor(color);
				break;

			case R.id.amazing_facts:
				setBlackColor();
				amazing_facts.setTextColor(color);
				break;

			case R.id.call_log_details:
				setBlackColor();
				call_log_details.setTextColor(color);
				break;
			case R.id.group_settings:
				setBlackColor();
				group_settings.setTextColor(color);
				break;

			case R.id.filter_settings:
				setBlackColor();
				filter_settings.setTextColor(color);
				break;
			case R.id.group_details:
				setBlackColor();
				group_details.setTextColor(color);
				break;

			case R.id.std_settings:
				setBlackColor();
				std_settings.setTextColor(color);
				break;
			case R.id.std_summary:
				setBlackColor();
				std_summary.setTextColor(color);
				break;

			case R.id.std_details:
				setBlackColor();
				std_details.setTextColor(color);
				break;
			case R.id.settings:
				setBlackColor();
				settings.setTextColor(color);
				break;
			case R.id.more:
				setBlackColor();
				more.setTextColor(color);
				break;
		}
	}

	/**
	 * Resets all thirteen drawer entries to dark gray. It throws if initDrawerView has not yet
	 * assigned them.
	 */
	private void setBlackColor() {

		home.setTextColor(getResources().getColor(R.color.dark_gray));
		call_details.setTextColor(getResources().getColor(R.color.dark_gray));
		amazing_facts.setTextColor(getResources().getColor(R.color.dark_gray));
		call_log_details.setTextColor(getResources().getColor(R.color.dark_gray));

		std_settings.setTextColor(getResources().getColor(R.color.dark_gray));
		std_summary.setTextColor(getResources().getColor(R.color.dark_gray));
		std_details.setTextColor(getResources().getColor(R.color.dark_gray));

		group_settings.setTextColor(getResources().getColor(R.color.dark_gray));
		filter_settings.setTextColor(getResources().getColor(R.color.dark_gray));
		group_details.setTextColor(getResources().getColor(R.color.dark_gray));

		settings.setTextColor(getResources().getColor(R.color.dark_gray));
		backup.setTextColor(getResources().getColor(R.color.dark_gray));

		more.setTextColor(getResources().getColor(R.color.dark_gray));
	}

	/**
	 * Each lookup must find its view in base_nav_drawer_activity, or the following
	 * setOnClickListener throws. All taps land in this class's onClick, which dispatches on the
	 * view id.
	 */
	private void initDrawerView() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.login_drawer_layout);
		mLoginLeftDrawerView = findViewById(R.id.login_left_drawer_view);
		mLoginLeftDrawerView.setOnClickListener(this);

		home = (TextView) findViewById(R.id.home_text);
		home.setOnClickListener(this);

		full_add = (TextView) findViewById(R.id.full_ad_screen);
		full_add.setOnClickListener(this);

		call_details = (TextView) findViewById(R.id.call_details);
		call_details.setOnClickListener(this);

		amazing_facts = (TextView) findViewById(R.id.amazing_facts);
		amazing_facts.setOnClickListener(this);

		call_log_details = (TextView) findViewById(R.id.call_log_details);
		call_log_details.setOnClickListener(this);

		std_settings = (TextView) findViewById(R.id.std_settings);
		std_settings.setOnClickListener(this);

		std_summary = (TextView) findViewById(R.id.std_summary);
		std_summary.setOnClickListener(this);

		std_details = (TextView) findViewById(R.id.std_details);
		std_details.setOnClickListener(this);

		group_settings = (TextView) findViewById(R.id.group_settings);
		group_settings.setOnClickListener(this);

		filter_settings = (TextView) findViewById(R.id.filter_settings);
		filter_settings.setOnClickListener(this);
		group_details = (TextView) findViewById(R.id.group_details);
		group_details.setOnClickListener(this);

		settings = (TextView) findViewById(R.id.settings);
		settings.setOnClickListener(this);

		backup = (TextView) findViewById(R.id.backup);
		backup.setOnClickListener(this);

		more = (TextView) findViewById(R.id.more);
		more.setOnClickListener(this);

		// Showing home-as-up gives the drawer toggle its icon slot; the title and logo are hidden.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayUseLogoEnabled(false);
		/* init drawer */
		mActionBarDrawerToggle = new ActionBarDrawerToggle(BaseActivity.this, /*activity*/
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.ic_navigation_drawer, /* nav drawer image to replace 'Up' caret */
				R.string.label_drawer_open, /* "open drawer" description for accessibility */
				R.string.label_drawer_close /* "close drawer" description for accessibility */) {
			@Override
			public void onDrawerClosed(View view) {
				// Invalidating the menu makes onPrepareOptionsMenu run again after each open or
				// close.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mActionBarDrawerToggle);
		// only for fragment
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
		} else {
			mActionBarDrawerToggle.setDrawerIndicatorEnabled(false);
		}

	}

	/**
	 * Method to close the drawer
	 */
	protected boolean closeDrawer() {
		// Returns true only when the drawer was open and a close was requested. onBackPressed uses
		// this so that one back press closes the drawer instead of leaving the screen.
		boolean flag = false;
		if (mDrawerLayout != null) {
			if (mDrawerLayout.isDrawerOpen(mLoginLeftDrawerView)) {
				flag = true;
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
			}
		}
		return flag;
	}

	/**
	 * With no focused view, getCurrentFocus returns null; the exception is caught and printed, and
	 * the keyboard stays as it was.
	 */
	protected void hideKeyBoard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// After the normal back handling pops a fragment, the drawer icon is restored once the
		// back stack is empty again.
		if (!closeDrawer()) {
			super.onBackPressed();
			if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
				mActionBarDrawerToggle.setDrawerIndicatorEnabled(true);
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mActionBarDrawerToggle.syncState();
	}

	/**
	 * The platform calls this only for changes the activity declares it handles; otherwise the
	 * activity is recreated and addScreenView's height check applies again. Landscape hides the
	 * banner and any other orientation shows it.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		mActionBarDrawerToggle.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			if (bannersLayout != null) {
				bannersLayout.setVisibility(View.GONE);
			}
		} else {

			if (bannersLayout != null) {
				bannersLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Each constant carries the number passed to it, 0 through 7, returned by getValue.
	 */
	public enum DATE_RANGE {
		TODAY(0), YESTERDAY(1), THIS_WEEK(2), LAST_WEEK(3), THIS_MONTH(4), LAST_MONTH(5), DAY_OF_MONTH(6), CUSTOM(7);
		int mValue;

		DATE_RANGE(int value) {
			mValue = value;
		}

		public int getValue() {
			return mValue;
		}
	};

	/**
	 * The name extra's key is the text of the R.string.name resource, so a receiver must read it
	 * with that same resource. Both extras are empty strings here.
	 */
	protected void startMyCallDetails() {
		Intent intent = new Intent(BaseActivity.this, MyCallDetailsActivity.class);
		intent.putExtra("PHOTO_URI", "");
		intent.putExtra(getResources().getString(R.string.name), "");
		startActivity(intent);
	}

	static final int DIALOG_DISCLAIMER = 66;

	/**
	 * Each call builds a new InterstitialAd, replaces the field and starts a load; the ad shows as
	 * soon as it loads. A failed load is ignored, so nothing is shown.
	 */
	protected void showFullScreenAd() {
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(R.string.admob_id));
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				// Reads the field, so if this method ran again before the load finished, the check
				// applies to the newest instance.
				if (interstitial != null && interstitial.isLoaded()) {
					interstitial.show();
				}

			}

			@Override
			public void onAdFailedToLoad(int errorcode) {
			}

		});

		System.out.println(" on click summary..");

		interstitial.loadAd(Utils.createAdRequest());
	}

	/**
	 * Null until showFullScreenAd first runs.
	 */
	public InterstitialAd interstitial;

	/**
	 * Each drawer entry closes the drawer and then starts its target activity with a plain intent.
	 * This puts a new instance above the current one, including for home. Ids without a case fall
	 * to default and do nothing.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backup:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);

				Intent intent = new Intent(BaseActivity.this, BackupRestoreActivity.class);
				startActivity(intent);
				break;
			case R.id.full_ad_screen:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				showFullScreenAd();
				break;
			case R.id.home_text:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);

				Intent intent_home = new Intent(BaseActivity.this, DashboardActivity.class);
				startActivity(intent_home);
				break;
			case R.id.call_details:

				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				startMyCallDetails();
				break;
			case R.id.amazing_facts:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_facts = new Intent(BaseActivity.this, AmazingFactsActivity.class);
				startActivity(intent_facts);

				break;
			case R.id.call_log_details:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_log_details = new Intent(BaseActivity.this, CallLogDetailActivity.class);
				startActivity(intent_log_details);
				break;

			case R.id.group_settings:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_group = new Intent(BaseActivity.this, GroupList.class);
				// An empty group name is passed on purpose; GroupList receives "" rather than a
				// missing extra.
				intent_group.putExtra(Constants.GROUP_NAME, "");
				startActivity(intent_group);
				break;
			case R.id.filter_settings:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_filter = new Intent(BaseActivity.this, FilterList.class);
				intent_filter.putExtra(Constants.FILTER_NAME, "");
				startActivity(intent_filter);
				break;
			case R.id.group_details:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_edit = new Intent(BaseActivity.this, GroupDetailsActivity.class);
				intent_edit.putExtra(Constants.GROUP_NAME, "");
				startActivity(intent_edit);
				break;

			case R.id.std_settings:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_std_settings = new Intent(BaseActivity.this, STDSettings.class);
				startActivity(intent_std_settings);
				break;

			case R.id.std_summary:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_summary = new Intent(BaseActivity.this, STDSummaryActivity.class);
				startActivity(intent_summary);
				break;

			case R.id.std_details:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_std_details = new Intent(BaseActivity.this, STDDetailActivity.class);
				startActivity(intent_std_details);
				break;

			case R.id.settings:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_settings = new Intent(BaseActivity.this, MyCallSettings.class);
				startActivity(intent_settings);
				break;

			case R.id.more:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_more_options = new Intent(BaseActivity.this, MoreOptionsActivity.class);
				startActivity(intent_more_options);
				break;

			case R.id.rename_sim:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				Intent intent_rename_sim = new Intent(BaseActivity.this, RenameSIMActivity.class);
				startActivity(intent_rename_sim);
				break;

			default:
				break;
		}
	}

	// share details
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu resource file.
		getMenuInflater().inflate(R.menu.actions, menu);

		// Locate MenuItem with ShareActionProvider
		MenuItem item = menu.findItem(R.id.action_share);

		// Fetch and store ShareActionProvider
		mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

		// Return true to display menu
		mShareActionProvider.setShareIntent(getDefaultShareIntent());
		// The share provider gets the same fixed intent each time the menu is built, including
		// rebuilds caused by drawer open and close. Returning true makes the menu visible.
		return true;
	}

	// Call to update the share intent
	private Intent getDefaultShareIntent() {
		// Builds a plain-text share with the app name as subject and "Install this app " followed
		// by the store URL for this package name as body.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);

		intent.setType("text/plain");

		String playStoreLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
		String yourShareText = "Install this app " + playStoreLink;

		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
		intent.putExtra(android.content.Intent.EXTRA_TEXT, yourShareText);

		return intent;
	}

	/**
	 * Every concrete subclass must supply this; nothing in this class calls it.
	 */
	public abstract void onSort(MenuItem item);

	/**
	 * -1 means no sort mode; any other value must be a menu item id. Nothing in this class assigns
	 * it.
	 */
	int mSortMode = -1;

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Menu item chosen at runtime based on which MODE we are in.
		if (mSortMode != -1) {
			// findItem returns null for an id not in this menu, so mSortMode must name an item of
			// R.menu.actions or getIcon throws. The chosen item's icon becomes the icon of
			// action_sort.
			MenuItem sortMenuItem = menu.findItem(mSortMode);

			// Use MenuItem selected to set top-level menu icon. The MenuItem
			// chosen will determine the current mode.
			Drawable drawable = sortMenuItem.getIcon();
			MenuItem topLevelSortMenuItem = menu.findItem(R.id.action_sort);
			topLevelSortMenuItem.setIcon(drawable);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Handles the home button here rather than through the drawer toggle. With fragments on the
	 * back stack it acts as back. Otherwise it toggles the drawer and hides the keyboard when
	 * opening it. Other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
					this.onBackPressed();
				} else {
					final boolean drawerOpen = mDrawerLayout.isDrawerOpen(mLoginLeftDrawerView);

					if (drawerOpen) {
						mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
					} else {
						mDrawerLayout.openDrawer(mLoginLeftDrawerView);
						hideKeyBoard();
					}
				}
				isHandled = true;
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	/**
	 * Managed dialogs are built once per id and then reused by the activity, so the group-name
	 * field keeps its earlier text, and the drawer close here happens only on first creation. An
	 * unknown id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_TEXT_ENTRY:
				mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
				View textEntryView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.alert_dialog_text_entry, null);
				final EditText groupName = (EditText) textEntryView.findViewById(R.id.group_name_edit);
				dialog =
						new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.group_name).setView(textEntryView)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										mDrawerLayout.closeDrawer(mLoginLeftDrawerView);
										// The typed name is passed even when it is empty.
										Intent intent = new Intent(BaseActivity.this, GroupEdit.class);
										intent.putExtra(Constants.GROUP_NAME, groupName.getText().toString());
										startActivity(intent);
									}
								}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create();
				break;
			// Shows the "under development" text in a dialog titled with the backup label; OK only
			// closes it.
			case DIALOG_ERROR_ENTRY:
				TextView textenntry =
						(TextView) LayoutInflater.from(BaseActivity.this).inflate(R.layout.spinner_text, null);
				textenntry.setText(R.string.under_development);
				dialog =
						new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.label_drawer_backup).setView(textenntry)
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								}).create();
				break;
			// The disclaimer text is hard-coded English rather than taken from resources.
			case DIALOG_DISCLAIMER:

				dialog =
						new AlertDialog.Builder(BaseActivity.this).setTitle("DISCLAIMER")
								.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										dialog.dismiss();
									}
								}).setMessage("\n A) 'My Call Duration' Application uses Google Translation Tools to translate text on this application. Google Translation Tools will allow you to grasp the general intent of the original content, but will not always produce a polished translation. The official text is the English version of 'My Call Duration' application. Any discrepancies or differences created in the translation are not binding and have no legal effect for compliance or enforcement purposes. If any questions arise concerning the accuracy of the information presented by the translated version of the application, please refer to the official English version of the application."
												+ "\n"
												+ "'My Call Duration' application take no responsibility for accuracy. Because of language complexities, and the possibility of a number of different translations and interpretations of particular words and phrases, there are inherent limitations in translations. "
												+ "\n"
												+ " B) YOU EXPRESSLY UNDERSTAND AND AGREE THAT YOUR USE OF THE APPLICATION IS AT YOUR SOLE DISCRETION AND RISK AND THAT THE APPLICATION IS PROVIDED AS IS AND AS AVAILABLE WITHOUT WARRANTY OF ANY KIND. ").create();
				break;
		}

		return dialog;
	}

	public static final int DISPLAY_ADD_REMAINING = 2006;
	/**
	 * Minimum gap between interstitials, in milliseconds.
	 */
	public static final int ADD_DELAY_REMAINING = 30 * 1000; // 30 Sec

	/**
	 * Reads the last display time from CallDataCache; a missing or unparsable value counts as 0,
	 * so the first check passes. A true result also stores the current time, so each check that
	 * passes starts a new window. For example, with a stored time of 1,000,000, a check at
	 * 1,020,000 gives a gap of 20,000 and returns false with no update. A check at 1,031,000 gives
	 * 31,000, returns true and stores 1,031,000. A gap of exactly 30,000 still fails because the
	 * test is strict.
	 */
	public boolean isFullScreenAdDisplay() {

		long add = 0;
		Object addDis = CallDataCache.getInstance().get("display_add", BaseActivity.this);
		if (addDis != null && addDis instanceof String) {
			try {
				add = Long.parseLong(((String) addDis));
				System.out.println("in...addCount " + add);
			} catch (Exception e) {
			}

		}

		System.out.println("difference " + (System.currentTimeMillis() - add));
		if (System.currentTimeMillis() - add > ADD_DELAY_REMAINING) {
			CallDataCache.getInstance().put("display_add", "" + System.currentTimeMillis(), BaseActivity.this);

			return true;

		}
		return false;
	}

	/**
	 * Turns the theme's list row height into pixels for this display, truncating on the cast: a
	 * 64dp value at density 1.5 gives 96.
	 */
	public int getListPreferredItemHeight() {
		final TypedValue typedValue = new TypedValue();

		// Get list preference row height
		getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, typedValue, true);
		final DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return (int) typedValue.getDimension(metrics);
	}

	/**
	 * On Honeycomb and later, photoData must be a full URI string; on older versions it is a
	 * contact _ID, which is turned into that contact's photo URI. The photo is decoded scaled to
	 * fit imageSize in both dimensions. A null descriptor or a null photoData ends in a null
	 * return.
	 */
	public Bitmap loadContactPhotoThumbnail(String photoData, int imageSize) {
		// Instantiates an AssetFileDescriptor. Given a content Uri pointing to an image file, the
		// ContentResolver can return an AssetFileDescriptor for the file.
		AssetFileDescriptor afd = null;

		// Any failure while opening or decoding the photo yields a null bitmap.
		try {
			Uri thumbUri;
			// If Android 3.0 or later, converts the Uri passed as a string to a Uri object.
			if (Utils.hasHoneycomb()) {
				thumbUri = Uri.parse(photoData);
			} else {
				// Converts the contact's _ID Uri to a photo URI
				thumbUri = Uri.withAppendedPath(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, photoData),
						ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
			}

			// Retrieves a file descriptor from the Contacts Provider.
			afd = getContentResolver().openAssetFileDescriptor(thumbUri, "r");

			// Gets a FileDescriptor from the AssetFileDescriptor. A BitmapFactory object can
			// decode the contents of a file pointed to by a FileDescriptor into a Bitmap.
			FileDescriptor fileDescriptor = afd.getFileDescriptor();

			if (fileDescriptor != null) {
				// Decodes a Bitmap from the image pointed to by the FileDescriptor, and scales it
				// to the specified width and height
				return ImageLoader.decodeSampledBitmapFromDescriptor(fileDescriptor, imageSize, imageSize);
			}
		} catch (Exception e) {
		} finally {
			// If an AssetFileDescriptor was returned, try to close it
			if (afd != null) {
				// Runs even after a bitmap has been decoded and returned, so the descriptor is
				// closed on every path that opened one.
				try {
					afd.close();
				} catch (IOException e) {
					// Closing a file descriptor might cause an IOException if the file is
					// already closed. Nothing extra is needed to handle this.
				}
			}
		}
		return null;
	}

}
