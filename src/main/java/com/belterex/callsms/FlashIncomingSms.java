package com.belterex.callsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.Calendar;

/**
 * Blinks a fixed number of times per message, sleeping on the thread that runs onReceive. The
 * camera is opened and released within a single broadcast.
 */
public class FlashIncomingSms extends BroadcastReceiver {

	final SmsManager sms = SmsManager.getDefault();
	private Camera camera;
	private boolean isFlashOn;
	private boolean hasFlash;
	Camera.Parameters params;
	public static SharedPreferences sharedPreferences;   //shared preferences for storing the app settings
	public static SharedPreferences.Editor editor;
	private int ringerModeOn = 0;
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {

		sharedPreferences = context.getSharedPreferences("FlashAlert", Context.MODE_PRIVATE);  //initialize the shared preferences
		editor = sharedPreferences.edit();

		Log.e("Flash", "FlashIncomingSMS is called!");
		// An intent carrying forcelight=1 goes through the same checks as a real incoming message.
		if(SMS_RECEIVED.equals(intent.getAction()) ||intent.getIntExtra("forcelight",0)==1)
		{//check is an msg is arrived


			Bundle bundle = intent.getExtras();        //get the message content

			int batteryPer=sharedPreferences.getInt("BatteryPer",0);

			//sticky battery broadcast to check battery level
			Intent intentBattery = context.getApplicationContext().registerReceiver(null,
					new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			// Same percent calculation as for calls: level 45 of scale 200 gives 22.5, and -1 if
			// the extras are missing.
			int rawlevel = intentBattery.getIntExtra("level", -1);
			double scale = intentBattery.getIntExtra("scale", -1);
			double level = -1;
			if (rawlevel >= 0 && scale > 0) {
				level = (rawlevel * 100) / scale;
			}

			try {
				// All gates must pass: message extras present, flash hardware, quick flash enabled
				// (default 1), battery strictly above the threshold (default 0).
				if (bundle != null && hasFlashSupport(context) && sharedPreferences.getInt("QuickFlashState",1)==1 && level>batteryPer) {

					if(sharedPreferences.getString("InComningSmsFlash","On").equals("On")) {
						AudioManager audio = (AudioManager) context
								.getSystemService(Context.AUDIO_SERVICE);
						switch (audio.getRingerMode()) {
							//check the phone state from settings as selected by user to caste the alert
							case AudioManager.RINGER_MODE_SILENT:
								if (sharedPreferences.getString("SilentMode", "On").equals("On")) {
									ringerModeOn = 1;
								} else {
									ringerModeOn = 0;
								}
								break;
							case AudioManager.RINGER_MODE_VIBRATE:
								if (sharedPreferences.getString("VibrateMode", "On").equals("On")) {
									ringerModeOn = 1;
								} else {
									ringerModeOn = 0;
								}
								break;
							case AudioManager.RINGER_MODE_NORMAL:
								if (sharedPreferences.getString("NormalMode", "On").equals("On")) {
									ringerModeOn = 1;
								} else {
									ringerModeOn = 0;
								}
								break;
						}
						// ringerModeOn is 1 only if the current ringer mode's setting is "On".
						if (ringerModeOn == 1) {
							String flashSchedule = sharedPreferences.getString("ScheduleFlash", "Off");  //shedule the flash alerts
							if (flashSchedule.equals("Off")) {
								blinkFlash();
							} else {  //or only within the scheduled time
								int hour, minute;
								hour = sharedPreferences.getInt("ScheStopHour", 0);
								minute = sharedPreferences.getInt("ScheStopMinute", 0);
								if (hour >= 0 && minute >= 0) {
									Calendar stopCal = Calendar.getInstance();
									stopCal.set(Calendar.HOUR_OF_DAY, hour);
									stopCal.set(Calendar.MINUTE, minute);

									//ignore seconds
									stopCal.set(Calendar.SECOND, 0);
									stopCal.set(Calendar.MILLISECOND, 0);

									hour = sharedPreferences.getInt("ScheStartHour", 0);
									minute = sharedPreferences.getInt("ScheStartMinute", 0);
									Calendar startCal = Calendar.getInstance();
									startCal.set(Calendar.HOUR_OF_DAY, hour);
									startCal.set(Calendar.MINUTE, minute);

									//ignore seconds
									startCal.set(Calendar.SECOND, 0);
									startCal.set(Calendar.MILLISECOND, 0);
									Calendar now = Calendar.getInstance();

									//ignore seconds
									now.set(Calendar.SECOND, 0);
									now.set(Calendar.MILLISECOND, 0);


									//logging the schedule comparison
									Log.v("CALENDAR",now.getTime().after(startCal.getTime())+" "+now.getTime().before(stopCal.getTime()) );


									// Inclusive window at minute precision, read from the same keys as for
									// calls; a start later than the stop spans midnight.
									if (FlashIncomingCall.inSchedule(now, startCal, stopCal)) {
										blinkFlash();


									}

								}
							}
						}

					}
				}

			} catch (Exception e) {
				Log.e("Flash", "Flash alert for the message failed", e);
			}

		}
	}

	private void blinkFlash() {

		int blinks=sharedPreferences.getInt("SMSBlinkTime",3);//get the number of blinks from settings
		// One blink is an on step plus an off step. The default of 3 gives 6 steps, about 3 s with
		// the 500 ms defaults.
		int times=blinks+blinks;
		getCamera();
		try {
			for(int i=0;i<times;i++)  //start blinking
			{
				// Even steps turn the flash on and odd steps turn it off. Because times is even, the
				// last step is always an off step.
				if(i%2==0)
				{
					turnOnFlash();
					try {
						//make a delay of preset time or 500ms default
						Thread.sleep(sharedPreferences.getInt("OnLength", 500));
					} catch (InterruptedException e) {
					}
				}else
				{
					turnOffFlash();
					try {
						//make a delay of preset time or 500ms default

						Thread.sleep(sharedPreferences.getInt("OffLength", 500));
					} catch (InterruptedException e) {
					}
				}
			}
		} finally {
			// The camera is released after every sequence, also when a step failed, so the next
			// message opens it again.
			if (camera != null) {
				params = camera.getParameters();
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) { //stop the flash
					params = camera.getParameters();   //get the current flash mode and camera parameters
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					camera.setParameters(params);
					camera.stopPreview();
				}
				camera.release();    //release the camera instance
				camera = null;

			}
		}

	}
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
	 * On RuntimeException from Camera.open, camera stays null and the blink steps only sleep.
	 */
	private void getCamera() { //open the camera
		if (camera == null) {
			try {
				camera = Camera.open();
				params = camera.getParameters();//find the camera parameters

			} catch (RuntimeException e) {
			}
		}
	}

	public boolean hasFlashSupport(Context context) { //check flash support if available return true
		PackageManager pm = context.getPackageManager();
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
}
