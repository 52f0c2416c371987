/*
 * Holds one app-wide banner and one interstitial ad in static fields, plus the screen and target
 * class to open after an interstitial closes. init builds the banner hidden, shows it once an ad
 * loads and retries failed loads. initInterstitialAd must run before requestNewInterstitial, which
 * uses mInterstitialAd directly. A caller records its screen and target with callActivity; closing
 * the interstitial then starts that target and queues the next load.
 */
package com.belterex.callsms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobAdView {
	public static InterstitialAd mInterstitialAd;
	public static AdView adView;
	private static final String BANNER_AD_ID = "ca-app-pub-0000000000000000/0000000000";
	private static final String INTERSTITIAL_AD_ID = "ca-app-pub-0000000000000000/1111111111";
	/**
	 * Counts banner load failures since the last init; a successful load does not reset it.
	 */
	private static int attempt = 0;
	static Activity currentActivity;
	static String targetActivityClassName;
	public static boolean shouldDisplayAd = true;
	public static int failedLoadAttempt = 0;
	public static void init(Context context) {
		adView = new AdView(context);
		adView.setAdUnitId(BANNER_AD_ID);
		attempt = 0;
		adView.setAdSize(AdSize.SMART_BANNER);
		final AdRequest request = new AdRequest.Builder().build();
		adView.setVisibility(View.GONE);
		adView.setAdListener(new AdListener() {
			
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// Retry after a delay, up to five times
				if(attempt < 5)
				{
					// The check runs before the increment, so failures one to five each schedule a
					// reload 15 s later and the sixth and later do not.
					Handler retryHandler = new Handler();
					retryHandler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							adView.loadAd(request);
						}
					}, 15000);
				}				
				attempt++;
			}
		});
		adView.loadAd(request);
	}
	public static void initInterstitialAd(Context context) {
		mInterstitialAd = new InterstitialAd(context);
		mInterstitialAd.setAdUnitId(INTERSTITIAL_AD_ID);
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.d("MMM" + AdMobAdView.class.getName(), "onAdLoaded() fired!");
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				// A failed interstitial reloads at once, and failedLoadAttempt is never reset, so
				// at most five reloads happen while the process lives.
				if(failedLoadAttempt < 5)
				{
					requestNewInterstitial();
					Log.d("MMM" + AdMobAdView.class.getName(), "onAdFailedToLoad() fired!");
				}
				failedLoadAttempt++;
				
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				moveToTargetActivity();
				requestNewInterstitial();
				Log.d("MMM" + AdMobAdView.class.getName(),
						"onAdClosed() fired!");
			}
		});
	}
	public static void callActivity(Activity activity, String targetClassName) {
		currentActivity = activity;

		targetActivityClassName = targetClassName;

	}
	public static void moveToTargetActivity() {
		Class<?> targetClass = null;
		if (targetActivityClassName != null) {
			try {
				// The name must be a fully qualified class name for Class.forName to find it.
				targetClass = Class.forName(targetActivityClassName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (currentActivity != null) {
			Intent intent = new Intent(currentActivity.getApplicationContext(),
					targetClass);
			currentActivity.startActivity(intent);
			// Not kept once used, so a screen that is later finished is not held here.
			currentActivity = null;
		}
	}
	public static void requestNewInterstitial() {
		AdRequest request = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(request);
	}
	public static boolean shouldDisplayFullAd() {
		// The null check lets this be called before initInterstitialAd; shouldDisplayAd can switch
		// showing off.
		return mInterstitialAd != null && mInterstitialAd.isLoaded() && shouldDisplayAd;
	}
}
