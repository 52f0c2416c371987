/*
 * Shows and edits the flash-alert settings kept in the "FlashAlert" shared preferences, as one
 * ListView whose rows are told apart by fixed position index. onCreate fills
 * CustomSettingListAdapter with headers and items in a set order, and getView, the item-click
 * listener and the touch listeners rely on those indices: row 15 holds the test buttons and row 17
 * the schedule. A test run starts a BlinkThread that opens the camera and alternates the torch
 * using the stored on and off lengths. stopBlink, called from the stop button and from onPause,
 * ends the run and releases the camera. Leaving through back or the up button is blocked while an
 * enabled schedule has a missing or inverted time.
 */
package com.belterex.callsms;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TreeSet;

/**
 * Keeps preferences, camera, blinkThread and currentSdk in static fields, so they outlive one
 * instance and are shared by any other instance of this activity.
 */
public class FlashAlertSettingActivity extends Activity {
	private Button startTest, stopTest;
	private ListView settingListView;
	private TextView everyDayStartTimeText, everyDayStopTimeText;

	private LinearLayout mainLayout;
	/**
	 * Opened in onCreate. BlinkThread reads the on and off lengths from it on every step, so a
	 * slider change committed during a running test takes effect on the next step.
	 */
	private static SharedPreferences sharedPreferences;
	/**
	 * One editor serves every write. Each write path calls commit itself, and the slider listener
	 * commits on every progress change, even when nothing was put.
	 */
	private static SharedPreferences.Editor sharedEditor;
	/**
	 * Row labels in display order. Their indices are the positions that getView and the listeners
	 * test for, so inserting a row in onCreate shifts every hard-coded position after it.
	 */
	private ArrayList<String> settingitemList = new ArrayList<String>();

	private CustomSettingListAdapter listAdapter;
	private int dialogProgress = 0;
	/**
	 * Drag state for the slider rows: 2 before any drag, 1 while a finger is on a slider, 0 after
	 * it lifts. onProgressChanged only stores values while it is 1, so progress set from code is
	 * not saved.
	 */
	private int startTouch = 2;
	/**
	 * Opened lazily by getCamera on the blink thread and released by stopBlink on the UI thread;
	 * volatile so each thread sees the other's assignment.
	 */
	private static volatile Camera camera;
	/**
	 * Guards turnOnFlash and turnOffFlash so each touches the camera only when the torch state
	 * actually changes.
	 */
	private boolean isFlashOn;
	private boolean hasFlash;
	/**
	 * Last parameters read from camera. While it is null, the torch methods return without
	 * touching the camera.
	 */
	Camera.Parameters params = null;
	/**
	 * Set in onResume. From ICE_CREAM_SANDWICH upward the toggle views are treated as Switch,
	 * below it as CheckBox, both in getView and in every listener.
	 */
	private static int currentSdk;
	private ActionBar actionBar;
	/**
	 * Non-null from the moment startTestFunction starts a test until stopBlink clears it.
	 */
	private static BlinkThread blinkThread;
	public Handler handler;
	/**
	 * BlinkThread reads this on every cycle; setting it to false stops the thread.
	 */
	public static volatile boolean isBlink;
	/**
	 * 0 means the next BlinkThread step turns the torch on; 1 means it turns it off.
	 */
	public int flashState = 0;
	/**
	 * Indexed by getView: 0 to 4 for rows 1, 2, 4, 5 and 6, 5 for row 8, 6 for the battery row 10,
	 * and 7 to 9 for rows 19 to 21.
	 */
	private Integer[] itemIcon = { R.drawable.call_icon, R.drawable.sms_icon,
			R.drawable.normal_mode_icon, R.drawable.vibrate_mode_icon,
			R.drawable.silent_mode_icon, R.drawable.filter_icon,
			R.drawable.battery_icon, R.drawable.about_icon,
			R.drawable.rate_us_icon, R.drawable.more_apps_icon };

	/**
	 * 12-hour time with an AM or PM marker, so 14:05 shows as 02:05 PM in the schedule row.
	 */
	private Format formatter = new SimpleDateFormat("hh:mm a");

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_setting);
		// getView reads stored values through this field, so it is opened before the adapter is
		// attached below.
		sharedPreferences = getSharedPreferences("FlashAlert", MODE_PRIVATE);
		sharedEditor = sharedPreferences.edit();

		// The title is passed as HTML so it is drawn in white on the dark action bar set below.
		SpannableString spanString = SpannableString.valueOf(Html
				.fromHtml("<font color=#ffffff>Settings</font>"));
		getActionBar().setTitle("");
		getActionBar().setTitle(spanString);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#1e2430")));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mainLayout = findViewById(R.id.mainLayout);
		settingListView = findViewById(R.id.settingListView);
		settingListView.setOnItemClickListener(settingItemClickListener);

		// The order of these calls fixes the positions used everywhere else: headers land at 0, 3,
		// 7, 9, 11, 16, 18 and 22, the toggles at 1, 2, 4, 5, 6 and 8, sliders at 10, 12, 13 and
		// 14, the test row at 15, the schedule row at 17 and the link rows at 19 to 21.
		listAdapter = new CustomSettingListAdapter();
		listAdapter.addSectionHeaderItem(getString(R.string.setting_item_status));
		listAdapter.addItem(getString(R.string.setting_item_call));
		listAdapter.addItem(getString(R.string.setting_item_sms));
		listAdapter.addSectionHeaderItem(getString(R.string.setting_item_flashalert));
		listAdapter.addItem(getString(R.string.setting_item_normal));
		listAdapter.addItem(getString(R.string.setting_item_vibrate));
		listAdapter.addItem(getString(R.string.setting_item_silent));
		
		
		listAdapter.addSectionHeaderItem(getString(R.string.setting_item_advance));
		listAdapter.addItem(getString(R.string.setting_item_notifi));
		
		
		listAdapter.addSectionHeaderItem(getString(R.string.setting_item_turnonbattery));
		listAdapter.addItem(getString(R.string.setting_item_batteryper));
		
		listAdapter.addSectionHeaderItem(getString(R.string.setting_item_speed));
		listAdapter.addItem(getString(R.string.setting_item_onlength));
		listAdapter.addItem(getString(R.string.setting_item_offlength));
		listAdapter.addItem(getString(R.string.setting_item_blinktime));
		// Empty label for row 15, which getView turns into the start and stop test buttons.
		listAdapter.addItem("");
		
		listAdapter.addSectionHeaderItem(" ");
		// Empty label for row 17, which getView turns into the schedule row.
		listAdapter.addItem("");
		
		listAdapter.addSectionHeaderItem(" ");
		listAdapter.addItem(getString(R.string.setting_item_about));
		listAdapter.addItem(getString(R.string.setting_item_rate));
		listAdapter.addItem(getString(R.string.setting_item_more));
		
		listAdapter.addSectionHeaderItem(" ");
		settingListView.setAdapter(listAdapter);
		// Used by the start button when the camera permission has to be requested. A grant starts
		// the test; a denial does nothing.
		permissionlistener = new PermissionListener() {

			@Override
			public void onPermissionGranted() {
				startTestFunction();
			}

			@Override
			public void onPermissionDenied(ArrayList<String> deniedPermissions) {

			}
		};
	}

	/**
	 * Starts the blink test, then greys out the start button and enables the stop button in row
	 * 15.
	 */
	private void startTestFunction() {

		// A non-null blinkThread means a test is already blinking, so a second tap does not start
		// a second thread.
		if (blinkThread == null) {
			isBlink = true;
			blinkThread = new BlinkThread();
			blinkThread.start();
			// getChildAt counts only visible rows, so list position 15 becomes a child index by
			// subtracting the first visible position; with position 12 at the top, row 15 is child
			// 3.
			int firstListItemPosition = settingListView
					.getFirstVisiblePosition();
			View view = settingListView.getChildAt(15
					- firstListItemPosition);
			Button btnStart = view.findViewById(R.id.startest);
			Button btnStop = view.findViewById(R.id.stoptest);
			btnStart.setEnabled(false);
			btnStart.setBackgroundColor(Color.parseColor("#f0f0f0"));
			btnStart.setTextColor(Color.parseColor("#999999"));
			btnStop.setEnabled(true);
			btnStop.setBackgroundColor(Color.parseColor("#d5d5d5"));
			btnStop.setTextColor(Color.parseColor("#000000"));
			// getView resets button colours only when it inflates a new row, so a rebind after
			// this call keeps the states set here.
			listAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Called at the start of every blink step. While camera is still null it tries to open it and
	 * read its parameters, so a failed open is retried on the next step.
	 */
	private void getCamera() {

		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();
				// A stop that ran while the camera was opening may have missed it.
				if (!isBlink) {
					camera.release();
					camera = null;
				}
			} catch (RuntimeException e) {
			}
		}
	}

	/**
	 * Does nothing until getCamera has succeeded. The parameters are read again before each change
	 * instead of reusing params, then the torch mode is set and the preview started.
	 */
	private void turnOnFlash() {
		if (!isFlashOn) {
			if (camera == null || params == null) {
				return;
			}

			params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(params);
			camera.startPreview();
			isFlashOn = true;
		}
	}

	/**
	 * Counterpart of turnOnFlash: switches the flash mode off and stops the preview, only when
	 * isFlashOn says the torch was lit.
	 */
	private void turnOffFlash() {
		if (isFlashOn) {
			if (camera == null || params == null) {
				return;
			}

			params = camera.getParameters();
			params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			camera.stopPreview();
			isFlashOn = false;
		}
	}

	/**
	 * The up button runs the same schedule check as onBackPressed and finishes only when it
	 * passes. super is called in every case and its result returned.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		if (item.getItemId() == android.R.id.home) {
			// With the schedule on, the checks run in this order and the first failing one shows
			// its alert: start after stop, start or stop unset, stop before start. Only when all
			// return 0 does the activity close.
			String stringValue = sharedPreferences.getString("ScheduleFlash", "Off");
			if (stringValue.equals("On")) {
				if( checkStartDate() == 1){
					commonAlert(getString(R.string.start_after));
				}else if( checkStartDate() == 2){
					commonAlert(getString(R.string.select_ever_time));
				}else if (checkStopDate() == 1) {
					commonAlert(getString(R.string.stop_after ));
				}else if (checkStopDate() == 2) {
					commonAlert(getString(R.string.select_ever_time));
				}else {
					finish();
				}
			}else {
				finish();
			}
			
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// getView and the click listeners branch on this value.
		currentSdk = android.os.Build.VERSION.SDK_INT;
		listAdapter.notifyDataSetChanged();
		// The banner is added 200 ms after resume, posted on a new Handler.
		Handler adHandler = new Handler();
		adHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (AdMobAdView.adView == null) {
					AdMobAdView.init(FlashAlertSettingActivity.this);
				}
				if (AdMobAdView.adView != null && mainLayout != null) {
					// A view can have only one parent, and the banner is a shared static view that
					// may still sit in another layout, so it is detached before being added here.
					if (AdMobAdView.adView.getParent() != null) {
						((ViewGroup) AdMobAdView.adView.getParent()).removeView(AdMobAdView.adView);
					}
					try {
						mainLayout.addView(AdMobAdView.adView);
					} catch (Exception e) {
					}
				}
			}
		}, 200);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("VIBREATE MODE", sharedPreferences.getString("VibrateMode", "On"));
		// Stops any running test whenever the activity leaves the foreground, so the torch does
		// not stay lit and the camera is released.
		stopBlink();
	}

	/**
	 * When no test is running, blinkThread is null, so the interrupt call throws and the catch
	 * below only tries to release the camera, swallowing any further error.
	 */
	private void stopBlink() {

		try {
			// Cleared before the interrupt, because BlinkThread stops on this flag and not on the
			// interrupt.
			isBlink = false;
			blinkThread.interrupt();
			blinkThread = null;
			// The torch is switched off only if the current mode is torch; the camera is released
			// either way.
			if (camera!= null) {
				params = camera.getParameters();
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
					params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					camera.stopPreview();
				}

				// Releasing the camera lets other apps open it. Clearing camera makes the next test
				// reopen it; blinkThread is cleared above, also when no camera was opened, so the next
				// test starts a fresh thread.
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			try {
				camera.release();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * Each pass opens the camera if needed, then either lights the torch and sleeps OnLength ms or
	 * darkens it and sleeps OffLength ms, flipping flashState. With both defaults at 500 the torch
	 * completes one on-off cycle per second. As an inner class it uses the creating activity's
	 * flashState and torch methods.
	 */
	private class BlinkThread extends Thread {

		@Override
		public void run() {
			while (!Thread.currentThread().isInterrupted() && isBlink) {
				
				
				try {
					// If the camera could not be opened, the torch calls return at once, but
					// flashState still flips and the sleep still runs, so the thread polls for the
					// camera at the blink rate.
					getCamera();
					
							if (flashState == 0) {
								turnOnFlash();
								flashState = 1;
								try {
									// An interrupt during the sleep is swallowed here, and
									// throwing it also clears the interrupt flag, so the loop goes
									// on until isBlink is false.
									Thread.sleep(sharedPreferences.getInt("OnLength", 500));


								} catch (InterruptedException e) {
								}
							} else {
								turnOffFlash();
								flashState = 0;
								try {
									Thread.sleep(sharedPreferences.getInt("OffLength", 500));
									
								} catch (InterruptedException e) {
								}
							}

					
					

				} catch (Exception e) {

					// Any other failure in a step sets the interrupt flag, so the loop condition
					// ends the thread. blinkThread stays non-null until stopBlink clears it, so no
					// new test can start before then.
					Thread.currentThread().interrupt();

				}

			}
		}
	};

	/**
	 * Same gate as the up button. For example, a start of 22:00 with a stop of 06:00 keeps the
	 * user on this screen and shows the start_after alert.
	 */
	@Override
	public void onBackPressed() {
		String stringValue = sharedPreferences.getString("ScheduleFlash", "Off");
		if (stringValue.equals("On")) {
			if( checkStartDate() == 1){
				commonAlert(getString(R.string.start_after));
			}else if( checkStartDate() == 2){
				commonAlert(getString(R.string.select_ever_time));
			}else if (checkStopDate() == 1) {
				commonAlert(getString(R.string.stop_after ));
			}else if (checkStopDate() == 2) {
				commonAlert(getString(R.string.select_ever_time));
			}else {
				super.onBackPressed();
			}
		}else {
			super.onBackPressed();
		}
	}

	/**
	 * Returns 2 when either stored time is unset (any of the four values below 0; the clear
	 * buttons store -1), 1 when the start is strictly later than the stop on today's date, and 0
	 * otherwise. Start 09:00 with stop 17:00 gives 0, start 22:00 with stop 06:00 gives 1, and
	 * equal times give 0.
	 */
	private int checkStartDate() {
		int returnValue = 0;
		int stopHour = sharedPreferences.getInt("ScheStopHour",-1);
		int stopMinute = sharedPreferences.getInt("ScheStopMinute",-1);
		Calendar stopCal = Calendar.getInstance();
		// The fields are set before the range check; a lenient Calendar accepts -1 here, and the
		// times are only compared when all four values are valid.
		stopCal.set(Calendar.HOUR_OF_DAY, stopHour);
		stopCal.set(Calendar.MINUTE, stopMinute);
		stopCal.set(Calendar.SECOND, 0);
	    stopCal.set(Calendar.MILLISECOND , 0);
	    int startHour = sharedPreferences.getInt("ScheStartHour",-1);
		int startMinute = sharedPreferences.getInt("ScheStartMinute",-1);
		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.HOUR_OF_DAY, startHour);
		startCal.set(Calendar.MINUTE, startMinute);
		startCal.set(Calendar.SECOND, 0);
	    startCal.set(Calendar.MILLISECOND , 0);
		if (stopHour >= 0 && stopMinute >= 0 && startHour >= 0
				&& startMinute >= 0) {
			try {
				// Both calendars share today's date with seconds and milliseconds zeroed, so only
				// hour and minute decide the comparison.
				if (!startCal.getTime().equals(stopCal.getTime())&&startCal.getTime().after(stopCal.getTime())) {
					returnValue = 1;
				}
			} catch (Exception e) {
			}
		}else{
			returnValue = 2;
		}
		return returnValue;
	}

	/**
	 * Same reading and range check as checkStartDate: returns 2 for an unset time and 1 when the
	 * stop is strictly before the start. For the same stored values it returns 1 exactly when
	 * checkStartDate does.
	 */
	private int checkStopDate() {
		int returnValue = 0;
		int stopHour = sharedPreferences.getInt("ScheStopHour",-1);
		int stopMinute = sharedPreferences.getInt("ScheStopMinute",-1);
		Calendar stopCal = Calendar.getInstance();
		stopCal.set(Calendar.HOUR_OF_DAY, stopHour);
		stopCal.set(Calendar.MINUTE, stopMinute);
		stopCal.set(Calendar.SECOND, 0);
	    stopCal.set(Calendar.MILLISECOND , 0);
	    int startHour = sharedPreferences.getInt("ScheStartHour",-1);
		int startMinute = sharedPreferences.getInt("ScheStartMinute",-1);
		Calendar startCal = Calendar.getInstance();
		startCal.set(Calendar.HOUR_OF_DAY, startHour);
		startCal.set(Calendar.MINUTE, startMinute);
		startCal.set(Calendar.SECOND, 0);
	    startCal.set(Calendar.MILLISECOND , 0);
		if (stopHour >= 0 && stopMinute >= 0 && startHour >= 0
				&& startMinute >= 0) {
			try {
				if (!stopCal.getTime().equals(startCal.getTime())&&stopCal.getTime().before(startCal.getTime())) {
					returnValue = 1;
				}
			} catch (Exception e) {
			}
		}else{
			returnValue = 2;
		}
		return returnValue;
	}

	/**
	 * Serves settingitemList to the list. Header positions are kept in sectionHeader and rendered
	 * from a separate layout.
	 */
	class CustomSettingListAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;
		/**
		 * Each header's index in settingitemList, recorded as the header is added.
		 */
		private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

		public CustomSettingListAdapter() {
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return settingitemList.size();
		}

		@Override
		public int getViewTypeCount() {
			// Equals the number of headers, eight after onCreate; the view type values returned
			// below are 1 and 2.
			return sectionHeader.size();
		}

		@Override
		public int getItemViewType(int position) {
			// 1 for a header row, 2 for every other row; getView inflates setting_header or
			// setting_item to match.
			return sectionHeader.contains(position) ? 1 : 2;
		}

		@Override
		public String getItem(int position) {
			return settingitemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addItem(final String item) {
			settingitemList.add(item);
			notifyDataSetChanged();
		}

		public void addSectionHeaderItem(final String header) {
			settingitemList.add(header);
			// The header's index is the list size after adding, minus one. The third header, for
			// example, is stored as 7.
			sectionHeader.add(settingitemList.size() - 1);
			notifyDataSetChanged();
		}

		/**
		 * Caches the child views of one row. A header holder has only headerText set; item holders
		 * fill the rest, and the row's position decides which parts are shown.
		 */
		public class ViewHolder {
			LinearLayout footerLayout;
			ImageView settingIcon, sliderIcon;
			TextView headerText, sliderNameText,startTimetext,stopTimeText ;
			LinearLayout startLayout,stopLayout,imgEachStartClear,imgEachStopClear;
			Switch settingSwitch,scheduleSwitch;
			CheckBox settingCheckBox,scheduleCheckBox;
			SeekBar blinkSeekBar;
			TextView seekBarValueText, batteryPerText;
			RelativeLayout firstLayout, secondLayout,everyDayLayout;
			LinearLayout notifyScheLayout;

			/**
			 * Replaces the slider's listener so a drag updates this holder's value text and stores
			 * the value for this position: BatteryPer at 10, OnLength at 12, OffLength at 13 and
			 * SMSBlinkTime at 14.
			 */
			void updateSeekBar(SeekBar bar, final int position) {
				bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

						startTouch = 0;
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

						startTouch = 1;
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						if (position == 10) {

							if (startTouch == 1) {
								seekBarValueText.setText(progress + "%");
								sharedEditor.putInt("BatteryPer", progress);
							}

						}else if (position == 12) {

							if (startTouch == 1) {
								// Progress 0 to 1450 maps to 50 to 1500 ms in steps of 50. Below
								// 50 gives 50, 50 to 99 gives 100, and progress 475 gives 50 + 9 *
								// 50 = 500. getView sets progress to the stored value minus 50, so
								// a stored 500 shows at 450, which maps back to 500.
								int newValue = 0;
								if (progress < 50) {

									newValue = 50;

								} else {
									newValue = 50 + (progress / 50) * 50;
								}
								seekBarValueText.setText(newValue + " ms");
								sharedEditor.putInt("OnLength",newValue);
							}

						}else if (position == 13) {

							if (startTouch == 1) {
								// Same mapping as the on length, stored under OffLength.
								int newValue = 0;
								if (progress < 50) {

									newValue = 50;

								} else {
									newValue = 50 + (progress / 50) * 50;
								}
								seekBarValueText.setText(newValue + " ms");
								sharedEditor.putInt("OffLength",newValue);
							}

						} else if (position == 14) {

							if (startTouch == 1) {
								// Progress 0 to 29 maps to 1 to 30 blinks. getView sets progress
								// to the stored count minus 1, so a stored 3 shows at progress 2.
								int newValue = 0;
								if (progress < 1) {

									newValue = 1;

								} else {
									newValue = progress + 1;
								}
								seekBarValueText.setText(newValue + " time(s)");
								sharedEditor.putInt("SMSBlinkTime",newValue);
							}

						}
						// Commits on every progress callback, including ones raised from code
						// while startTouch is not 1, when nothing new was put.
						sharedEditor.commit();
					}
				});
			}

		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Builds or recycles a row, then configures it by position alone. Item rows reset all
			// four sections' visibility on each bind, because a recycled view may have shown a
			// different kind of row.
			ViewHolder holder;
			int type = getItemViewType(position);
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 1:
					convertView = mInflater.inflate(R.layout.setting_header, parent, false);
					holder.headerText = convertView.findViewById(R.id.seting_Header);
					break;
				case 2:
					convertView = mInflater.inflate(R.layout.setting_item, parent, false);
					holder.settingIcon = convertView.findViewById(R.id.settingIcon);
					holder.sliderIcon = convertView.findViewById(R.id.settingIcon1);
					holder.headerText = convertView.findViewById(R.id.itemName);


					// The same view id is typed as Switch on ICE_CREAM_SANDWICH and later and as
					// CheckBox before it.
					if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.settingSwitch = convertView.findViewById(R.id.settingSwitch);
					}
					else {
						holder.settingCheckBox = convertView.findViewById(R.id.settingSwitch);
					}
					if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.scheduleSwitch = convertView.findViewById(R.id.schedule_switch);
					}
					else {
						holder.scheduleCheckBox = convertView.findViewById(R.id.schedule_switch);
					}

					holder.sliderNameText = convertView.findViewById(R.id.secondLayoutItemName);
					holder.seekBarValueText = convertView.findViewById(R.id.secondsTimeTextView);
					holder.blinkSeekBar = convertView.findViewById(R.id.smsBlickSeekbar);
					holder.firstLayout = convertView.findViewById(R.id.firstLayout);
					holder.secondLayout = convertView.findViewById(R.id.secondlayout);
					holder.footerLayout = convertView.findViewById(R.id.footerLayout);
					holder.notifyScheLayout = convertView.findViewById(R.id.notifiScheLayout);
					
					
					holder.startLayout = convertView.findViewById(R.id.eachStartLayout);
					holder.stopLayout = convertView.findViewById(R.id.eachStopLayout);
					holder.everyDayLayout = convertView.findViewById(R.id.everyDayLayout);
					holder.startTimetext = convertView.findViewById(R.id.eachStartTextView2);
					holder.stopTimeText = convertView.findViewById(R.id.eachStopTextView2);
					holder.imgEachStartClear = convertView.findViewById(R.id.clearEachStart);
					holder.imgEachStopClear = convertView.findViewById(R.id.clearEachStop);
					
					
					// Every inflated item row has its own test buttons. These fields end up
					// pointing at the last row inflated, and each new row starts with its stop
					// button disabled and grey.
					startTest = convertView.findViewById(R.id.startest);
					startTest.setOnTouchListener(startTouchListener);
					stopTest = convertView.findViewById(R.id.stoptest);
					stopTest.setEnabled(false);
					stopTest.setBackgroundColor(Color.parseColor("#f0f0f0"));
					stopTest.setTextColor(Color.parseColor("#999999"));
					stopTest.setOnTouchListener(stopTouchListener);
					break;
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Slider rows show only secondLayout. Each branch sets the slider range and the stored
			// value before updateSeekBar attaches this position's listener.
			if (position == 10 || position == 12 || position==13 || position==14) {
				holder.firstLayout.setVisibility(View.GONE);
				holder.footerLayout.setVisibility(View.GONE);
				holder.notifyScheLayout.setVisibility(View.GONE);
				holder.secondLayout.setVisibility(View.VISIBLE);
				Log.e("position", position + "");
				try {
					if (position == 10) {
						holder.sliderIcon.setVisibility(View.VISIBLE);
						holder.sliderIcon.setImageResource(itemIcon[6]);
						// 0 to 100 percent, stored unchanged.
						holder.blinkSeekBar.setMax(100);
						int storedValue  = sharedPreferences.getInt("BatteryPer", 0);
						holder.seekBarValueText.setText(storedValue + "%");
						// setProgress runs before updateSeekBar replaces the listener, so a
						// recycled row's old listener can fire here with another position. The
						// startTouch check keeps that call from saving anything.
						holder.blinkSeekBar.setProgress(storedValue);
					}else if (position == 12) {
						holder.sliderIcon.setVisibility(View.GONE);
						holder.blinkSeekBar.setMax(1450);
						int storedValue  = sharedPreferences.getInt("OnLength", 500);
						holder.seekBarValueText.setText(storedValue + " ms");
						holder.blinkSeekBar.setProgress(storedValue-50);
					}else if (position == 13) {
						holder.sliderIcon.setVisibility(View.GONE);
						holder.blinkSeekBar.setMax(1450);
						int storedValue  = sharedPreferences.getInt("OffLength", 500);
						holder.seekBarValueText.setText(storedValue + " ms");
						holder.blinkSeekBar.setProgress(storedValue-50);
					}
					else if (position == 14) {
						holder.sliderIcon.setVisibility(View.GONE);
						holder.blinkSeekBar.setMax(29);
						int storedValue  = sharedPreferences.getInt("SMSBlinkTime", 3);
						holder.seekBarValueText.setText(storedValue + " time(s)");
						holder.blinkSeekBar.setProgress(storedValue-1);
					}

					holder.updateSeekBar(holder.blinkSeekBar, position);
				} catch (Exception e) {
				}
				holder.sliderNameText.setText(settingitemList.get(position));
			} else {
				// Row 15 shows only the footer with the test buttons.
				if ( position == 15) {
					holder.firstLayout.setVisibility(View.GONE);
					holder.secondLayout.setVisibility(View.GONE);
					holder.notifyScheLayout.setVisibility(View.GONE);
					holder.footerLayout.setVisibility(View.VISIBLE);
				}else if ( position == 17) {
					holder.firstLayout.setVisibility(View.GONE);
					holder.secondLayout.setVisibility(View.GONE);
					holder.notifyScheLayout.setVisibility(View.VISIBLE);
					holder.footerLayout.setVisibility(View.GONE);
					// Row 17 gets its click listeners on every bind, so a recycled view always
					// points at the schedule handlers.
					holder.everyDayLayout.setOnClickListener(scheduleClickListener);
					holder.startLayout.setOnClickListener(everyDayStartListener);
					holder.stopLayout.setOnClickListener(everyDayStopListener);
					boolean isCheck ;
					String stringValue = sharedPreferences.getString("ScheduleFlash", "Off");
					if (stringValue.equals("On")) {
						isCheck = true;
						enabledisableLayout(1,holder.startLayout,holder.stopLayout,holder.imgEachStartClear,holder.imgEachStopClear,holder.startTimetext,holder.stopTimeText);
					} else {
						isCheck = false;
						enabledisableLayout(0,holder.startLayout,holder.stopLayout,holder.imgEachStartClear,holder.imgEachStopClear,holder.startTimetext,holder.stopTimeText);
					}
					if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.scheduleSwitch.setChecked(isCheck);
					} else {
						holder.scheduleCheckBox.setChecked(isCheck);
					}
					// A start time is shown only when both values are 0 or more; -1 is what the
					// clear button stores. Otherwise the clear button is hidden.
					int hour = sharedPreferences.getInt("ScheStartHour",-1);
					int minute = sharedPreferences.getInt("ScheStartMinute",-1);
					if ( hour >= 0 && minute >= 0) {
						Calendar cal = Calendar.getInstance();
				        cal.set(Calendar.HOUR_OF_DAY, hour);
				        cal.set(Calendar.MINUTE, minute);
				        holder.startTimetext.setText(formatter.format(cal.getTime()));
				        holder.imgEachStartClear.setVisibility(View.VISIBLE);
				        holder.imgEachStartClear.setOnTouchListener(eachClearStartTouchListener);
					}else{
						holder.imgEachStartClear.setVisibility(View.GONE);
					}
					 hour = sharedPreferences.getInt("ScheStopHour",-1);
					 minute = sharedPreferences.getInt("ScheStopMinute",-1);
					if ( hour >= 0 && minute >= 0) {
						Calendar cal = Calendar.getInstance();
				        cal.set(Calendar.HOUR_OF_DAY, hour);
				        cal.set(Calendar.MINUTE, minute);
				        holder.stopTimeText.setText(formatter.format(cal.getTime()));
				        holder.imgEachStopClear.setVisibility(View.VISIBLE);
				        holder.imgEachStopClear.setOnTouchListener(eachClearStopTouchListener);
					}else{
						holder.imgEachStopClear.setVisibility(View.GONE);
					}
				} else if(position == 19 || position == 20 || position == 21) {

					holder.firstLayout.setVisibility(View.VISIBLE);
					holder.secondLayout.setVisibility(View.GONE);
					holder.notifyScheLayout.setVisibility(View.GONE);
					holder.footerLayout.setVisibility(View.GONE);
					if (position == 19) {
						holder.settingIcon.setImageResource(itemIcon[7]);
					} else if (position == 20) {
						holder.settingIcon.setImageResource(itemIcon[8]);
					}
					else {
						holder.settingIcon.setImageResource(itemIcon[9]);


					}

					// The link rows keep their icon but hide the toggle.
					if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						holder.settingSwitch.setVisibility(View.GONE);
					}
					else {
						holder.settingCheckBox.setVisibility(View.GONE);
					}


				}
				else {
					// Header and special rows keep their layout; only the header text below is set
					if (position != 0 && position != 3 && position != 7
							&& position != 9 && position != 10 && position != 11
							&& position != 12 && position != 13 && position != 14 && position != 15 && position != 16 && position != 17 && position != 18 && position != 19 && position != 20 && position != 21 && position != 22 ) {
						holder.firstLayout.setVisibility(View.VISIBLE);
						holder.secondLayout.setVisibility(View.GONE);
						holder.notifyScheLayout.setVisibility(View.GONE);
						holder.footerLayout.setVisibility(View.GONE);

						if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							holder.settingSwitch.setVisibility(View.VISIBLE);
						} else {
							holder.settingCheckBox.setVisibility(View.VISIBLE);
						}
						// Each toggle row reads its own key. The string keys default to On, so
						// with nothing stored the rows show checked, while row 8 is checked only
						// when AcessOn is 1.
						boolean isCheck = false;
						if (position == 1) {
							holder.settingIcon.setImageResource(itemIcon[0]);
							String stringValue = sharedPreferences.getString("InComningCallFlash", "On");
							if (stringValue.equals("On")) {
								isCheck = true;
							} else {
								isCheck = false;
							}
						} else if (position == 2) {
							holder.settingIcon.setImageResource(itemIcon[1]);
							String stringValue = sharedPreferences.getString("InComningSmsFlash", "On");
							if (stringValue.equals("On")) {
								isCheck = true;
							} else {
								isCheck = false;
							}
						} else if (position == 4) {
							holder.settingIcon.setImageResource(itemIcon[2]);
							String stringValue = sharedPreferences.getString("NormalMode", "On");
							if (stringValue.equals("On")) {
								isCheck = true;
							} else {
								isCheck = false;
							}
						} else if (position == 5) {
							holder.settingIcon.setImageResource(itemIcon[3]);
							String stringValue = sharedPreferences.getString("VibrateMode", "On");
							if (stringValue.equals("On")) {
								isCheck = true;
							} else {
								isCheck = false;
							}
						} else if (position == 6) {
							holder.settingIcon.setImageResource(itemIcon[4]);
							String stringValue = sharedPreferences.getString("SilentMode", "On");
							if (stringValue.equals("On")) {
								isCheck = true;
							} else {
								isCheck = false;
							}
						}  else if (position == 8) {
							holder.settingIcon.setImageResource(itemIcon[5]);
							int accessOn = sharedPreferences.getInt("AcessOn", 0);
							if (accessOn == 1) {
								isCheck = true;
							} else {
								isCheck = false;
							}
						}
						if ( currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							holder.settingSwitch.setChecked(isCheck);
						} else {
							holder.settingCheckBox.setChecked(isCheck);
						}
					}
				}
			}
			// Every row, header or item, takes its label from settingitemList; rows 15 and 17 have
			// empty labels.
			holder.headerText.setText(settingitemList.get(position));
			return convertView;
		}
	}

	/**
	 * Acts on ACTION_UP only and returns true, consuming the whole gesture. From API level M the
	 * camera permission is checked at run time and, if missing, requested through TedPermission,
	 * with a rationale message when the system says one should be shown; permissionlistener starts
	 * the test on grant. Earlier levels start directly.
	 */
	View.OnTouchListener startTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {

				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
							startTestFunction();
						} else {
							if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
								new TedPermission(FlashAlertSettingActivity.this)
										.setPermissionListener(permissionlistener)
										.setDeniedMessage(getString(R.string.permission_SETTINGS))
										.setPermissions(Manifest.permission.CAMERA)
										.check();
							} else {
								new TedPermission(FlashAlertSettingActivity.this)
										.setPermissionListener(permissionlistener)
										.setRationaleMessage(getString(R.string.permission_RATIONAL) + " " + getString(R.string.permission_CAMERA) + ".")
										.setDeniedMessage(getString(R.string.permission_SETTINGS))
										.setGotoSettingButtonText("SETTINGS")
										.setPermissions(Manifest.permission.CAMERA)
										.check();

							}
						}
					} else {
						startTestFunction();
					}
				} catch (Exception e) {
				}
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			}

			return true;
		}
	};

	/**
	 * On ACTION_UP stops the test and restores row 15's buttons to start enabled and stop
	 * disabled, the reverse of startTestFunction.
	 */
	View.OnTouchListener stopTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			v.performClick();

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				stopBlink();
				int firstListItemPosition = settingListView
						.getFirstVisiblePosition();
				View view = settingListView.getChildAt(15
						- firstListItemPosition);
				Button btnStart = view.findViewById(R.id.startest);
				Button btnStop = view.findViewById(R.id.stoptest);
				btnStart.setEnabled(true);
				btnStart.setBackgroundColor(Color.parseColor("#d5d5d5"));
				btnStart.setTextColor(Color.parseColor("#000000"));
				btnStop.setEnabled(false);
				btnStop.setBackgroundColor(Color.parseColor("#f0f0f0"));
				btnStop.setTextColor(Color.parseColor("#999999"));
				listAdapter.notifyDataSetChanged();
			}

			if (event.getAction() == MotionEvent.ACTION_CANCEL) {

			}

			return true;
		}
	};
	/**
	 * Acts by position. Rows 1, 2, 4, 5 and 6 flip their toggle and store On or Off under their
	 * key, row 8 opens the notification list screen, and rows 19 to 21 open the about screen and
	 * store pages. Other positions, including headers and slider rows, do nothing here.
	 */
	AdapterView.OnItemClickListener settingItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View clickedView, int position,
				long rowId) {
			Log.e("CLICK POSITON", position + "");
			int firstListItemPosition = settingListView
					.getFirstVisiblePosition();
			// The clicked row's view is found through the same visible-child offset used by the
			// other row handlers.
			View view = adapter.getChildAt(position - firstListItemPosition);
			if (position == 1) {
				// The new state comes from the view's current check mark, so the stored value
				// follows what the user sees: a checked switch becomes Off.
				if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch settingSwitch = view
							.findViewById( R.id.settingSwitch);
					if (settingSwitch.isChecked()) {
						settingSwitch.setChecked(false);
						sharedEditor.putString("InComningCallFlash", "Off");
					} else {
						settingSwitch.setChecked(true);
						sharedEditor.putString("InComningCallFlash", "On");
					}

				} else {
					CheckBox settingCheckBox = view
							.findViewById(R.id.settingSwitch);
					if (settingCheckBox.isChecked()) {
						settingCheckBox.setChecked(false);
						sharedEditor.putString("InComningCallFlash", "Off");
					} else {
						settingCheckBox.setChecked(true);
						sharedEditor.putString("InComningCallFlash", "On");
					}
				}
				sharedEditor.commit();
			} else if (position == 2) {
				if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch settingSwitch = view
							.findViewById(R.id.settingSwitch);
					if (settingSwitch.isChecked()) {
						settingSwitch.setChecked(false);
						sharedEditor.putString("InComningSmsFlash", "Off");
					} else {
						settingSwitch.setChecked(true);
						sharedEditor.putString("InComningSmsFlash", "On");
					}
				} else {
					CheckBox settingCheckBox = view
							.findViewById( R.id.settingSwitch);
					if (settingCheckBox.isChecked()) {
						settingCheckBox.setChecked(false);
						sharedEditor.putString("InComningSmsFlash", "Off");
					} else {
						settingCheckBox.setChecked(true);
						sharedEditor.putString("InComningSmsFlash", "On");
					}
				}
				sharedEditor.commit();
			} else if (position == 4) {
				if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch settingSwitch = view
							.findViewById( R.id.settingSwitch);
					if (settingSwitch.isChecked()) {
						settingSwitch.setChecked(false);
						sharedEditor.putString("NormalMode", "Off");
					} else {
						settingSwitch.setChecked(true);
						sharedEditor.putString("NormalMode", "On");
					}
				} else {
					CheckBox settingCheckBox = view
							.findViewById(R.id.settingSwitch);
					if (settingCheckBox.isChecked()) {
						settingCheckBox.setChecked(false);
						sharedEditor.putString("NormalMode", "Off");
					} else {
						settingCheckBox.setChecked(true);
						sharedEditor.putString("NormalMode", "On");
					}

				}
				sharedEditor.commit();
			} else if (position == 5) {
				if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch settingSwitch = view
							.findViewById(R.id.settingSwitch);
					if (settingSwitch.isChecked()) {
						settingSwitch.setChecked(false);
						sharedEditor.putString("VibrateMode", "Off");
					} else {
						settingSwitch.setChecked(true);
						sharedEditor.putString("VibrateMode", "On");
					}
				} else {
					CheckBox settingCheckBox = view
							.findViewById(R.id.settingSwitch);
					if (settingCheckBox.isChecked()) {
						settingCheckBox.setChecked(false);
						sharedEditor.putString("VibrateMode", "Off");
					} else {
						settingCheckBox.setChecked(true);
						sharedEditor.putString("VibrateMode", "On");
					}
				}
				sharedEditor.commit();
			} else if (position == 6) {
				if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch settingSwitch = view
							.findViewById(R.id.settingSwitch);
					if (settingSwitch.isChecked()) {
						settingSwitch.setChecked(false);
						sharedEditor.putString("SilentMode", "Off");
					} else {
						settingSwitch.setChecked(true);
						sharedEditor.putString("SilentMode", "On");
					}
				} else {
					CheckBox settingCheckBox = view
							.findViewById( R.id.settingSwitch);
					if (settingCheckBox.isChecked()) {
						settingCheckBox.setChecked(false);
						sharedEditor.putString("SilentMode", "Off");
					} else {
						settingCheckBox.setChecked(true);
						sharedEditor.putString("SilentMode", "On");
					}
				}
				sharedEditor.commit();

			} else if (position == 8) {
				// A missing setting leaves the value at 0 and is handled as disabled.
				int accessibilityEnabled = 0;
				try {
					accessibilityEnabled = Settings.Secure.getInt(
							getContentResolver(),
							android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
				} catch (Settings.SettingNotFoundException e) {

				}

				// With accessibility off the user is asked first and the list screen opens only on
				// Continue; with it on, the screen opens at once.
				if (accessibilityEnabled == 0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(FlashAlertSettingActivity.this);
					builder.setMessage(R.string.accessibility_dialog)
							.setCancelable(false)
							.setPositiveButton("Continue",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
											startActivity(new Intent(FlashAlertSettingActivity.this,FlashNotificationListActivity.class));
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
															int id) {
											dialog.cancel();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				} else {

					startActivity(new Intent(FlashAlertSettingActivity.this,
							FlashNotificationListActivity.class));
				}
				// The row's toggle is set to mirror the accessibility setting: checked only when
				// it is 1.
				if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					Switch settingSwitch = view
							.findViewById( R.id.settingSwitch);
					if (accessibilityEnabled == 1) {
						settingSwitch.setChecked(true);
					} else {
						settingSwitch.setChecked(false);
					}
				} else {
					CheckBox settingCheckBox = view
							.findViewById( R.id.settingSwitch);
					if (accessibilityEnabled == 1) {
						settingCheckBox.setChecked(true);
					} else {
						settingCheckBox.setChecked(false);
					}
				}

			} else if (position == 19) {
				startActivity(new Intent(FlashAlertSettingActivity.this,AboutAppActivity.class));
			} else if (position == 20) {

				// The store app is tried through its market URI. If no app handles it, the same
				// page opens in a browser over http.
				String MARKET_PREFIX = "market://details?id=";
				Uri uri = Uri.parse(MARKET_PREFIX + getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {
					startActivity(goToMarket);
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="
							+ getPackageName())));
				}

			}
			else if (position == 21) {

				try {
					// Same market-first, web-fallback pattern, here for the publisher search.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example+Developer")));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example+Developer")));
				}

			}
		}
	};
	/**
	 * Flips ScheduleFlash, commits it at once, and enables or dims the start and stop pickers in
	 * row 17 to match. The row is found from the visible children, as in the other row-17
	 * handlers.
	 */
	View.OnClickListener scheduleClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int firstListItemPosition = settingListView.getFirstVisiblePosition();
			View view = settingListView.getChildAt(17
					- firstListItemPosition);
			LinearLayout startLayout = view.findViewById(R.id.eachStartLayout);
			LinearLayout stopLayout = view.findViewById(R.id.eachStopLayout);
			LinearLayout startClearLayout = view.findViewById(R.id.clearEachStart);
			LinearLayout stopClearLayout = view.findViewById(R.id.clearEachStop);
			TextView startText = view.findViewById(R.id.eachStartTextView2);
			TextView stopText = view.findViewById(R.id.eachStopTextView2);
			if (currentSdk >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				Switch scheduleSwitch = view
						.findViewById(R.id.schedule_switch);
				if (scheduleSwitch.isChecked()) {
					scheduleSwitch.setChecked(false);
					sharedEditor.putString("ScheduleFlash", "Off");
					sharedEditor.commit();
					enabledisableLayout(0,startLayout,stopLayout,startClearLayout,stopClearLayout,startText,stopText);
				} else {
					scheduleSwitch.setChecked(true);
					sharedEditor.putString("ScheduleFlash", "On");
					sharedEditor.commit();
					enabledisableLayout(1,startLayout,stopLayout,startClearLayout,stopClearLayout,startText,stopText);
				}
			} else {
				CheckBox scheduleCheckBox = view
						.findViewById( R.id.schedule_switch);
				if (scheduleCheckBox.isChecked()) {
					scheduleCheckBox.setChecked(false);
					sharedEditor.putString("ScheduleFlash", "Off");
					sharedEditor.commit();
					enabledisableLayout(0,startLayout,stopLayout,startClearLayout,stopClearLayout,startText,stopText);
				} else {
					scheduleCheckBox.setChecked(true);
					sharedEditor.putString("ScheduleFlash", "On");
					sharedEditor.commit();
					enabledisableLayout(1,startLayout,stopLayout,startClearLayout,stopClearLayout,startText,stopText);
				}

			}
		}
	};
	/**
	 * Modal message with a single Ok button that only closes it; touching outside does not dismiss
	 * it.
	 */
	protected void commonAlert(String msg) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		// set the title and message
		dialogBuilder.setTitle("Alert");
		dialogBuilder.setMessage(msg);
		dialogBuilder.setNeutralButton("Ok", null);

		//create alert dialog
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		//show alert dialog
		alertDialog.show();
	}
	/**
	 * A value of 0 disables both picker layouts and their clear buttons and shows them at half
	 * opacity (background alpha 128 of 255, text alpha 0.5). Any other value enables them and
	 * restores full opacity. Both layouts need a background drawable, since its alpha is set
	 * directly.
	 */
	private void enabledisableLayout(int value, LinearLayout startLayout, LinearLayout stopLayout, LinearLayout startClearLayout, LinearLayout stopClearLayout, TextView startText, TextView stopText) {
		if (value == 0) {
			startLayout.setEnabled(false);
			stopLayout.setEnabled(false);
			startClearLayout.setEnabled(false);
			stopClearLayout.setEnabled(false);
			startLayout.getBackground().setAlpha(128);
			stopLayout.getBackground().setAlpha(128);
			startText.setAlpha(.5f);
			stopText.setAlpha(.5f);
		}else {
			startLayout.setEnabled(true);
			stopLayout.setEnabled(true);
			startClearLayout.setEnabled(true);
			stopClearLayout.setEnabled(true);
			startLayout.getBackground().setAlpha(255);
			stopLayout.getBackground().setAlpha(255);
			startText.setAlpha(1f);
			stopText.setAlpha(1f);
		}
	}
	/**
	 * A value of 0 edits the start time, any other value the stop time. The picker opens on the
	 * stored time, or on the current time when the stored one is 00:00 or unset. For example, with
	 * nothing stored at 14:35 it opens at 14:35, while a stored 07:30 opens at 07:30.
	 */
	private void showTimePicker(final int value) {
		try {
			AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
			final TimePicker picker = new TimePicker(this);
			final Calendar cal = Calendar.getInstance();
			int h = cal.get(Calendar.HOUR_OF_DAY);
			int m = cal.get(Calendar.MINUTE);
			if (value == 0) {
				int pickerHour = sharedPreferences.getInt("ScheStartHour", 0);
				int pickerMinute = sharedPreferences.getInt("ScheStartMinute",0);
				// -1 means cleared. It becomes 0 so it falls into the current-time case below.
				if (pickerHour == -1) {
					pickerHour = 0;
				}
				if (pickerMinute == -1) {
					pickerMinute = 0;
				}
				if (h == 0 && m == 0 && pickerHour == 0 && pickerMinute == 0) {
					picker.setCurrentHour(pickerHour);
					picker.setCurrentMinute(pickerMinute);
				} else if (pickerHour == 0 && pickerMinute == 0) {
					picker.setCurrentHour(h);
					picker.setCurrentMinute(m);
				}else{
					picker.setCurrentHour(pickerHour);
					picker.setCurrentMinute(pickerMinute);
				}
				dialogBuilder.setTitle("Start Time");
			}else {
				int pickerHour = sharedPreferences.getInt("ScheStopHour", 0);
				int pickerMinute = sharedPreferences.getInt("ScheStopMinute", 0);
				if (pickerHour == -1) {
					pickerHour = 0;
				}
				if (pickerMinute == -1) {
					pickerMinute = 0;
				}
				if (h == 0 && m == 0 && pickerHour == 0 && pickerMinute == 0) {
					picker.setCurrentHour(pickerHour);
					picker.setCurrentMinute(pickerMinute);
				} else if (pickerHour == 0 && pickerMinute == 0) {
					picker.setCurrentHour(h);
					picker.setCurrentMinute(m);
				}else{
					picker.setCurrentHour(pickerHour);
					picker.setCurrentMinute(pickerMinute);
				}
				dialogBuilder.setTitle("Stop Time");
			}
			dialogBuilder.setView(picker);
			int firstListItemPosition = settingListView.getFirstVisiblePosition();
			View view = settingListView.getChildAt(17
					- firstListItemPosition);
			// Row 17's views are fetched now and captured by the Ok handler, which updates them
			// after the user picks.
			everyDayStartTimeText = view.findViewById(R.id.eachStartTextView2);
			everyDayStopTimeText = view.findViewById(R.id.eachStopTextView2);
			final LinearLayout imgEachStartClear = view.findViewById(R.id.clearEachStart);
			imgEachStartClear.setOnTouchListener(eachClearStartTouchListener);
			final LinearLayout imgEachStopClear = view.findViewById(R.id.clearEachStop);
			imgEachStopClear.setOnTouchListener(eachClearStopTouchListener);
			// Ok stores the hour and minute, shows the formatted time and the clear button, then
			// commits before checking, because checkStartDate and checkStopDate read the values
			// back from preferences. Only the inverted-order result 1 raises an alert here; an
			// unset other time is left to the back check.
			dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int hour = picker.getCurrentHour();
					int minute = picker.getCurrentMinute();
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.HOUR_OF_DAY, hour);
					calendar.set(Calendar.MINUTE, minute);
					if (value == 0) {
						sharedEditor.putInt("ScheStartHour",hour);
						sharedEditor.putInt("ScheStartMinute",minute);
						try {
							String currentDateTimeString = formatter.format(calendar.getTime());
							if (currentDateTimeString != null
									&& ! currentDateTimeString.equalsIgnoreCase("")) {
								everyDayStartTimeText.setText(currentDateTimeString);
							}
						} catch (Exception e) {

						}
						imgEachStartClear.setVisibility(View.VISIBLE);
						sharedEditor.commit();
						if (checkStartDate() == 1) {
							commonAlert(getString(R.string.start_after));
						}
					}else {
						sharedEditor.putInt("ScheStopHour",hour);
						sharedEditor.putInt("ScheStopMinute",minute);
						try {
							String currentDateTimeString = formatter.format(calendar.getTime());
							if (currentDateTimeString != null
									&& ! currentDateTimeString.equalsIgnoreCase("")) {
								everyDayStopTimeText.setText(currentDateTimeString);
							}
						} catch (Exception e) {

						}
						imgEachStopClear.setVisibility(View.VISIBLE);
						sharedEditor.commit();
						if (checkStopDate() == 1) {
							commonAlert(getString(R.string.stop_after ));
						}
					}
				}
			});
			dialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = dialogBuilder.create();
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
		} catch (Exception e) {
		}
	}
	/**
	 * Row 17's start area opens the picker in start mode; the stop area below opens it in stop
	 * mode.
	 */
	View.OnClickListener everyDayStartListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showTimePicker(0);
			
		}
	};
	View.OnClickListener everyDayStopListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showTimePicker(1);
			
		}
	};
	/**
	 * Dims the clear button while pressed. On release it empties the start text, stores -1 for
	 * both start values, which the checks and getView read as unset, and hides the button. Returns
	 * false, so the event is not consumed here.
	 */
	View.OnTouchListener eachClearStartTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.6f);
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);
				int firstListItemPosition = settingListView.getFirstVisiblePosition();
				View view = settingListView.getChildAt(17
						- firstListItemPosition);
				everyDayStartTimeText = view.findViewById(R.id.eachStartTextView2);
				everyDayStartTimeText.setText("");
				sharedEditor.putInt("ScheStartHour",-1);
				sharedEditor.putInt("ScheStartMinute",-1);
				sharedEditor.commit();
				v.setVisibility(View.GONE);
			}
			return false;
		}
	};
	/**
	 * Same as the start clear handler, for the stop time and its keys.
	 */
	View.OnTouchListener eachClearStopTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.6f);
			} else if(event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);
				int firstListItemPosition = settingListView.getFirstVisiblePosition();
				View view = settingListView.getChildAt(17
						- firstListItemPosition);
				everyDayStopTimeText = view.findViewById(R.id.eachStopTextView2);
				everyDayStopTimeText.setText("");
				sharedEditor.putInt("ScheStopHour",-1);
				sharedEditor.putInt("ScheStopMinute",-1);
				sharedEditor.commit();
				v.setVisibility(View.GONE);
			}
			return false;
		}
	};

	/**
	 * Assigned in onCreate and used by startTouchListener when it requests the camera permission.
	 */
	PermissionListener permissionlistener;
}
