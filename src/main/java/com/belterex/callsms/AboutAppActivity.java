/*
 * Shows an About screen with the app version and touch targets that open the store listing and
 * several links through view intents. onCreate styles the action bar, wires each view to its touch
 * listener and fills in the version line from the package info. Each listener dims the touched
 * view on press and restores it on release, when its link is launched. On each resume, the shared
 * banner from AdMobAdView is moved into this screen's layout after a short delay.
 */
package com.belterex.callsms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutAppActivity extends Activity{

	private TextView appVersionText;
	private TextView rateText;
	private TextView supportText;
	ImageButton faceButton;
	ImageButton twitButton;
	ImageButton backButton;
	ImageButton webButton;
	/**
	 * Receives the shared banner; the delayed task in onResume checks it for null before use.
	 */
	private LinearLayout mainLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_app_activity);
		
		// The title is rendered white through an HTML font tag so it shows against the dark bar
		// colour set below.
		SpannableString title = SpannableString.valueOf(Html.fromHtml("<font color=#ffffff>About</font>"));
		getActionBar().setTitle("");
		getActionBar().setTitle(title);
		getActionBar().setBackgroundDrawable(
					new ColorDrawable(Color.parseColor("#1e2430")));
	    // Shows the up arrow, whose tap arrives as android.R.id.home in onMenuItemSelected.
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    mainLayout = findViewById(R.id.mainLayout);
		rateText = findViewById(R.id.abt_txtRate);
		rateText.setOnTouchListener(rateTouchListener);
		supportText = findViewById(R.id.abt_txtSup);
		supportText.setOnTouchListener(supTouchListener);
		faceButton = findViewById(R.id.abt_faceButton);
		faceButton.setOnTouchListener(faceTouchListener);
		twitButton = findViewById(R.id.abt_twitButton);
		twitButton.setOnTouchListener(twitTouchListener);
		webButton = findViewById(R.id.abt_webButton);
		webButton.setOnTouchListener(webTouchListener);

		appVersionText = findViewById(R.id.appVersionText);
        
        PackageInfo packageInfo;
		// If the package lookup fails, the version line keeps the layout's text and the error is
		// only printed.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			appVersionText.setText(getString(R.string.about_app_version) + " " + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * performClick runs for every event, and returning true consumes the gesture so the release
	 * still reaches this listener.
	 */
	OnTouchListener rateTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			// Alpha 128 of 255 shows the background at about half opacity while pressed; release
			// sets it back to 255.
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.getBackground().setAlpha(128);
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				Uri uri = Uri.parse("market://details?id=" + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				// The market scheme needs a store app to handle it; if none matches, startActivity
				// throws ActivityNotFoundException and the same listing opens as a web address
				// instead.
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
				}
				v.getBackground().setAlpha(255);
			}
			return true;
		}
	};
	OnTouchListener supTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			String url = "";
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.getBackground().setAlpha(128);
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setAlpha(255);
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
				startActivity(intent);
			}
			
			return true;
		}
	};
	OnTouchListener faceTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			String url = "";
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.getBackground().setAlpha(128);
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setAlpha(255);
				// Any exception from the package lookup or from the in-app launch falls through to
				// opening url.
				try 
				{
			        // Throws if the Facebook app is not installed
			        getPackageManager().getPackageInfo("com.facebook.katana", 0 );
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/1234567890")); 
			        startActivity(intent);
			    } 
			    catch( Exception e ) 
			    {
			        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			        startActivity(intent);
			    }
			}
			return true;
		}
	};
	
	OnTouchListener twitTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			String url = "";
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.getBackground().setAlpha(128);
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setAlpha(255);
				// intent is chosen by the try/catch below and started once after it; only the
				// in-app branch adds FLAG_ACTIVITY_NEW_TASK.
				Intent intent = null;
				try 
				{
			        // Throws if the Twitter app is not installed
			        getPackageManager().getPackageInfo("com.twitter.android", 0 );
			        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890")); 
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    } 
			    catch( Exception e ) 
			    {
			        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
			    }
				startActivity(intent);
			}
			return true;
		}
	};	
	OnTouchListener webTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();
			String url = "";
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				v.getBackground().setAlpha(128);
			else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.getBackground().setAlpha(255);
				Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
				startActivity(intent);				
			}
			return true;
		}
	};
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// The screen finishes, and the item is still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
		} 
		return super.onMenuItemSelected(featureId, item);
	}
	@Override
	protected void onResume() {
		// The Handler is created on the main thread here, so the banner move also runs there, 200
		// ms after resume.
		Handler adHandler = new Handler();
		adHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// Move the shared banner into this screen's layout
				if(AdMobAdView.adView != null && mainLayout != null )
				{
					ViewGroup parent = (ViewGroup) AdMobAdView.adView.getParent();
					// The banner moves only when it already sits in another layout; one without a
					// parent is left alone, and a failing addView leaves it detached.
					if(parent != null)
					{
						parent.removeView(AdMobAdView.adView);
						try {
							mainLayout.addView(AdMobAdView.adView);
						} catch (Exception e) {
						}
					}
				}
			}
		}, 200);
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
	}
}
