/*
 * Shows the app's "more options" screen: each row's click listener passes an int code to click(),
 * which opens a store listing, starts an email chooser, launches another activity of the app, or
 * shows the disclaimer dialog. Store links try the market: scheme first and fall back to the web
 * URL when no app handles it. The disclaimer goes through showDialog(DIALOG_DISCLAIMER), which the
 * Activity routes to onCreateDialog. A smart banner ad is loaded at creation, and its load
 * callback is the moment the inherited interstitial may be shown. The options menu hides actions
 * that don't apply to this screen and pins sharing to the action bar.
 */
package com.alsaria.calls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.alsaria.calls.utils.Constants;
import com.alsaria.calls.utils.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreOptionsActivity extends BaseActivity {

	/**
	 * Action codes that the row listeners pass to click(); each value must match exactly one case
	 * there, and a code with no case falls into the default branch and does nothing.
	 */
	public static final int RATE_IT=1;
	public static final int MORE_APPS_FROM_ALSARIA=2;
	public static final int SHARED_FEEDBACK=3;
	public static final int NEW_FEATURE_REQUEST=4;
	public static final int QUERIES=5;
	public static final int pin=7;
	public static final int dialer=8;
	public static final int pitara=9;
	public static final int album=10;
	public static final int contact_us=11;
	public static final int DISCLAIMER=12;
	public static final int rename=13;
	public static final int ad_free_version=14;
	public static final int language_translation=15;

	/**
	 * Managed-dialog id passed to showDialog() and matched in onCreateDialog(); it only has to
	 * differ from other dialog ids this activity uses.
	 */
	static final int DIALOG_DISCLAIMER =66;
	private AdView adViewSmartBanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every id looked up below must exist in this layout, because each findViewById result is
		// dereferenced without a null check.
		addScreenView(R.layout.more_options);

		View rate=findViewById(R.id.rate);
		rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(RATE_IT);
			}
		});
		View more_apps=findViewById(R.id.more_apps);
		more_apps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(MORE_APPS_FROM_ALSARIA);
			}
		});
		View feedback=findViewById(R.id.feedback);
		feedback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(SHARED_FEEDBACK);
			}
		});
		View req_new_feature=findViewById(R.id.req_new_feature);
		req_new_feature.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(NEW_FEATURE_REQUEST);
			}
		});
		View ask_queries=findViewById(R.id.ask_queries);
		ask_queries.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(QUERIES);
			}
		});
		View disclaimer=findViewById(R.id.disclaimer);
		disclaimer.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				click(DISCLAIMER);
			}
		});
		View renamev=findViewById(R.id.rename_sim);
		renamev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				click(rename);
				
			}
		});
		View pinv=findViewById(R.id.pin);
		pinv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(pin);

			}
		});

		View dialerv=findViewById(R.id.dialer);
		dialerv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(dialer);

			}
		});

		View pitarav=findViewById(R.id.pitara);
		pitarav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(pitara);

			}
		});

		View albumv=findViewById(R.id.album);
		albumv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(album);
			}
		});

		View contact_usv=findViewById(R.id.contact_us);
		contact_usv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(contact_us);
			}
		});

		View ad_free_versionv=findViewById(R.id.ad_free_version);
		ad_free_versionv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(ad_free_version);
			}
		});

		View language_translationv=findViewById(R.id.language_translation);
		language_translationv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				click(language_translation);
			}
		});
		

		// The ad view is optional in the layout: if it is absent, no request is sent and nothing
		// is made visible.
		AdRequest adRequest = Utils.createAdRequest();
		adViewSmartBanner = (AdView) findViewById(R.id.adViewSmart);
		if (adViewSmartBanner != null) {
			adViewSmartBanner.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					// The full-screen ad is tried only after the banner has loaded, and only if
					// the inherited interstitial exists, has finished loading, and
					// isFullScreenAdDisplay() allows it; otherwise this does nothing.
					if (interstitial != null && interstitial.isLoaded() && isFullScreenAdDisplay())  {
						interstitial.show();
					}
				}

				// A failed banner load is ignored, so the interstitial is not shown on that path.
				public void onAdFailedToLoad(int errorcode) {
				}
			});
			adViewSmartBanner.loadAd(adRequest);
			adViewSmartBanner.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Sorting has no meaning on this screen, so the inherited hook is left empty.
	 */
	@Override
	public void onSort(MenuItem item) {

	}

	/**
	 * Routes one action code to its effect; appName starts as this app's own package and is
	 * reassigned only by the cases that open another listing.
	 */
	private void click(int item_id){
		String appName = "com.alsaria.calls";
		switch (item_id) {

		case RATE_IT:
			// The market: URI opens the store app; if no activity handles it,
			// ActivityNotFoundException is thrown and the http URL is opened instead, usually in a
			// browser. If that also has no handler, the second startActivity throws out of this
			// method.
			try{
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+appName)));
			}
			break;		

		case MORE_APPS_FROM_ALSARIA:				
			try{
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://store/search?q=alsaria")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/search?q=alsaria")));
			}
			break;		

		case SHARED_FEEDBACK:	
			// ACTION_SEND with a recipient array and subject, wrapped in createChooser so the user
			// picks the sending app every time instead of a stored default.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("plain/text");
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "'My Call Duration' Feedback");
			startActivity(Intent.createChooser(emailIntent, "Send email..."));
			break;

		case NEW_FEATURE_REQUEST:
			Intent newFetureRequest = new Intent(android.content.Intent.ACTION_SEND);
			newFetureRequest.setType("plain/text");
			newFetureRequest.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			newFetureRequest.putExtra(android.content.Intent.EXTRA_SUBJECT, "'My Call Duration' New Feature Request");
			startActivity(Intent.createChooser(newFetureRequest, "Send email..."));
			break;

		case QUERIES:
			Intent queries = new Intent(android.content.Intent.ACTION_SEND);
			queries.setType("plain/text");
			queries.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			queries.putExtra(android.content.Intent.EXTRA_SUBJECT, "'My Call Duration' Queries");
			startActivity(Intent.createChooser(queries, "Send email..."));
			break;


		case pin:
			// Explicit intents like this one open screens inside this app, so no fallback is
			// needed.
			Intent pinIntent = new Intent(this, PINActivity.class);
			startActivity(pinIntent);		

			break;

		case dialer:				
			try{
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=com.aaaju.dialer")));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.aaaju.dialer")));
			}									

			break;

		case pitara:
			appName = "com.alsaria.pit";
			try{
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.alsaria.pit")));
			}	
			break;

		case album:
			appName = "com.alsaria.album";
			try{
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.alsaria.album")));
			}	
			break;

		// Same email flow as the feedback cases, but the body is prefilled from
		// Constants.TRANSLATION.
		case language_translation:
			Intent translation = new Intent(android.content.Intent.ACTION_SEND);
			translation.setType("plain/text");
			translation.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			translation.putExtra(android.content.Intent.EXTRA_SUBJECT, "'My Call Duration' Translation");
			translation.putExtra(Intent.EXTRA_TEXT, Constants.TRANSLATION);
			startActivity(Intent.createChooser(translation, "Send email..."));
			break;

		case contact_us:
			// Uses the same subject as SHARED_FEEDBACK; only the prefilled body differs.
			Intent emailIntent2 = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent2.setType("plain/text");
			emailIntent2.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
			emailIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT, "'My Call Duration' Feedback");
			emailIntent2.putExtra(Intent.EXTRA_TEXT, "'My Call Duration' I love this application");
			startActivity(Intent.createChooser(emailIntent2, "Send email..."));
			break;
		
		case DISCLAIMER:
			// The deprecated managed-dialog API builds the dialog through onCreateDialog on first
			// use and reuses it for later calls with the same id.
			showDialog(DIALOG_DISCLAIMER);				
			break;

		case rename:
			Intent renameIntent = new Intent(this, RenameSIMActivity.class);
			startActivity(renameIntent);		
			break;

		case ad_free_version:
			appName = "com.alsaria.calls.pro";
			try{
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appName)));
			} catch (android.content.ActivityNotFoundException anfe) {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id=com.alsaria.calls.pro")));
			}	
			break;			
				
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.actions, menu);
		// Returning true makes the inflated menu visible.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The shared actions menu carries items for other screens; each is looked up and
		// null-checked separately, so a menu resource without one of them still works.
		final MenuItem action_sort = menu.findItem(R.id.action_sort);
		if (action_sort != null) {
			action_sort.setVisible(false);
		}
		final MenuItem action_see_summary = menu.findItem(R.id.action_see_summary);
		if (action_see_summary != null) {
			action_see_summary.setVisible(false);
		}
		final MenuItem action_show_hide_summary = menu.findItem(R.id.action_show_hide_summary);
		if (action_show_hide_summary != null) {
			action_show_hide_summary.setVisible(false);
		}
		final MenuItem action_add = menu.findItem(R.id.action_add);
		if (action_add != null) {
			action_add.setVisible(false);
		}		
		final MenuItem action_share = menu.findItem(R.id.action_share);
		if (action_share != null) {			
			// Sharing is the only action kept here, and it is forced into the action bar instead
			// of the overflow menu.
			MenuItemCompat.setShowAsAction(action_share,MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called by the Activity for showDialog(); ids it does not know return null, so only
	 * DIALOG_DISCLAIMER yields a dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_DISCLAIMER:
			String message ="\n" + 
					" A) 'My Call Duration' Application uses Google Translation Tools " + 
					"to translate text on this application. Google Translation Tools "+
					"will allow you to grasp the general intent of the original content, "+
					"but will not always produce a polished translation. "+
					"The official text is the English version of 'My Call Duration' application. "+
					"Any discrepancies or differences created in the translation are not binding "+
					"and have no legal effect for compliance or enforcement purposes. "+
					"If any questions arise concerning the accuracy of the information presented by the "+
					"translated version of the application, please refer to the official English version of the application.\n"+

					"'My Call Duration' application take no responsibility for accuracy. Because of language complexities, and the "+
					"possibility of a number of different translations and interpretations of particular words and phrases, " +
					"there are inherent limitations in translations. \n"+

					" B) YOU EXPRESSLY UNDERSTAND AND AGREE THAT YOUR USE OF THE APPLICATION "+
					"IS AT YOUR SOLE DISCRETION AND RISK AND THAT THE APPLICATION IS PROVIDED AS IS "+
					"AND AS AVAILABLE WITHOUT WARRANTY OF ANY KIND. " ;

			dialog = new AlertDialog.Builder(this)
			.setTitle("DISCLAIMER")
			.setPositiveButton(R.string.ok,  
					new DialogInterface.OnClickListener() {  
				// The OK button only dismisses the dialog; nothing is recorded about the user
				// having seen it.
				public void onClick(DialogInterface dialog, int whichButton)   
				{  
					dialog.dismiss();  
				}  
			}).setMessage(message) 
			.create();
			break;

		default:
			dialog = null;
		}
		return dialog;
	}
}
