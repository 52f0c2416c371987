/*
 * Makes the camera flash blink while an incoming call rings and turns it off when the call ends.
 * onReceive reads its settings from the "FlashAlert" preferences and passes several gates in turn:
 * flash hardware, a master switch, a battery threshold, the call switch and the current ringer
 * mode's switch. On RINGING it starts one BlinkThread, optionally only inside a daily schedule
 * window. On IDLE, OFFHOOK and some other broadcasts it clears isBlink, drops the thread, turns
 * the torch off and releases the static camera. BlinkThread alternates turnOnFlash and
 * turnOffFlash with sleeps, opening the camera lazily through getCamera.
 */
package com.belterex.callsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Calendar;

/**
 * The static fields are shared by every instance, so a later broadcast can stop what an earlier
 * one started; the instance fields belong to the receiver object whose BlinkThread reads and
 * writes them.
 */
public class FlashIncomingCall extends BroadcastReceiver {
    /**
     * Read by BlinkThread on every step. Clearing it is what reliably ends the loop, because an
     * interrupt during sleep is swallowed.
     */
    public static volatile boolean isBlink = false;

    /**
     * It is reassigned on each onReceive, and BlinkThread reads OnLength and OffLength from it on
     * every step, so it must be set before startFlash runs.
     */
    public static SharedPreferences sharedPreferences;   //shared preferences for storing the app settings
    public static SharedPreferences.Editor editor;
    /**
     * Volatile because the stop paths and BlinkThread run on different threads and must see the
     * same instance; null means no camera is open.
     */
    private static volatile Camera camera;
    /**
     * Set by getCamera after a successful open; turnOnFlash and turnOffFlash do nothing while it
     * is null.
     */
    Camera.Parameters params = null;
    /**
     * Null means no blink is running; startFlash creates a thread only in that case.
     */
    private static BlinkThread blinkThread;

    /**
     * Tracks the torch state so that repeated on or off requests do not touch the camera again.
     */
    private boolean isFlashOn;
    private boolean hasFlash;

    /**
     * 0 means the next BlinkThread step turns the flash on; 1 means it turns it off.
     */
    public int flashState = 0;

    private int ringerModeOn = 0;

    public Handler handler;

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("EVENT FIRE","YES "+intent.getAction());
        // The value is null for broadcasts without a call state, such as screen off; every
        // comparison puts the constant first, so null simply matches nothing.
        String phoneState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        sharedPreferences = context.getSharedPreferences("FlashAlert", Context.MODE_PRIVATE);  //initialize the shared preferences
        editor = sharedPreferences.edit();

        // The minimum battery percentage for flashing; with the default 0, any known level above 0
        // passes.
        int batteryPer = sharedPreferences.getInt("BatteryPer", 0);

        //sticky battery broadcast to check battery level
        Intent intentBattery = context.getApplicationContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // A missing extra leaves level at -1, which fails the battery check at the default
        // threshold.
        int rawlevel = intentBattery.getIntExtra("level", -1);
        double scale = intentBattery.getIntExtra("scale", -1);
        double level = -1;
        if (rawlevel >= 0 && scale > 0) {
            // The int product is divided by a double, so the result keeps fractions: raw 90 with
            // scale 200 gives 45.0.
            level = (rawlevel * 100) / scale;
        }
        //Checking flash support on device
        if (hasFlashSupport(context)) {
            // The default 1 means enabled; any other stored value sends the broadcast to stopBlink
            // instead.
            if (sharedPreferences.getInt("QuickFlashState", 1) == 1) {
                // The comparison is strict: with BatteryPer 20, a level of exactly 20.0 does not
                // flash and goes to stopBlink.
                if (level > batteryPer) {
                    if (sharedPreferences.getString("InComningCallFlash", "On").equals("On")) {

                        AudioManager audio = (AudioManager) context
                                .getSystemService(Context.AUDIO_SERVICE);
                        // Each ringer mode has its own on/off setting, all defaulting to "On". Any
                        // other mode leaves ringerModeOn at 0.
                        switch (audio.getRingerMode()) {
                            //check the phone state for setting the led cast
                            case AudioManager.RINGER_MODE_SILENT:
                                if (sharedPreferences.getString("SilentMode", "On").equals("On")) {
                                    ringerModeOn = 1;
                                    Log.v("EVENT FIRE","YES  RINGER_MODE_SILENT  ringerModeOn = "+ringerModeOn);
                                } else {
                                    ringerModeOn = 0;
                                    Log.v("EVENT FIRE","YES  RINGER_MODE_SILENT  ringerModeOn = "+ringerModeOn);
                                }
                                break;
                            case AudioManager.RINGER_MODE_VIBRATE:
                                if (sharedPreferences.getString("VibrateMode", "On").equals("On")) {
                                    ringerModeOn = 1;
                                    Log.v("EVENT FIRE","YES  RINGER_MODE_VIBRATE  ringerModeOn = "+ringerModeOn);
                                } else {
                                    ringerModeOn = 0;
                                    Log.v("EVENT FIRE","YES  RINGER_MODE_VIBRATE  ringerModeOn = "+ringerModeOn);
                                }
                                break;
                            case AudioManager.RINGER_MODE_NORMAL:
                                if (sharedPreferences.getString("NormalMode", "On").equals("On")) {
                                    ringerModeOn = 1;
                                    Log.v("EVENT FIRE","YES  RINGER_MODE_NORMAL  ringerModeOn = "+ringerModeOn);
                                } else {
                                    ringerModeOn = 0;
                                    Log.v("EVENT FIRE","YES  RINGER_MODE_NORMAL  ringerModeOn = "+ringerModeOn);
                                }
                                break;
                        }
                        // When the mode's switch is off, stopBlink still ends a running blink once
                        // the call is idle or off hook.
                        if (ringerModeOn == 1) {

                            // Only the ringing state starts a blink; every other state either
                            // stops it or does nothing.
                            if (TelephonyManager.EXTRA_STATE_RINGING.equals(phoneState)) {

                                Log.v("EVENT FIRE","NO "+intent.getAction());
                                try {
                                    String flashSchedule = sharedPreferences.getString("ScheduleFlash", "Off");   //check whether scheduling the flash or not
                                    // With the default "Off", flashing is not limited to a time
                                    // window.
                                    if (flashSchedule.equals("Off")) {
                                        Log.v("EVENT FIRE","NO  flashSchedule.equals(Off)");
                                        startFlash();
                                    } else { //scheduling the led blink
                                        Log.v("EVENT FIRE","NO  flashSchedule.equals(On)");
                                        int hour, minute;
                                        hour = sharedPreferences.getInt("ScheStopHour", 0);
                                        minute = sharedPreferences.getInt("ScheStopMinute", 0);
                                        // A negative stored hour or minute skips the schedule
                                        // entirely, so nothing flashes; the default 0 means
                                        // midnight.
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
                                            // All three calendars carry today's date, so the
                                            // comparison reduces to the time of day at minute
                                            // precision.
                                            Calendar now = Calendar.getInstance();

                                            //ignore seconds
                                            now.set(Calendar.SECOND, 0);
                                            now.set(Calendar.MILLISECOND, 0);

                                            Log.v("CALENDAR", now.getTime() + " " + startCal.getTime() + " " + stopCal.getTime() + " " + now.getTime().after(startCal.getTime()) + " " + now.getTime().before(stopCal.getTime()));

                                            //start flash blinking
                                            if (inSchedule(now, startCal, stopCal)) {
                                                startFlash();
                                            }

                                        }
                                    }
                                } catch (Exception e) {

                                }


                            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                                // Reached when every gate passed but the call is not ringing, or
                                // the screen turned off.
                                Log.v("EVENT FIRE","$$$$$$$ NOT RINGING $$$$$$$ => STATE IS = "+phoneState);
                                //Not in ringing or not using
                                try {

                                    // The flag is cleared before interrupting, because BlinkThread
                                    // ignores InterruptedException and keeps looping until isBlink
                                    // is false.
                                    isBlink = false;
                                    // The flag is already false, so the thread leaves its loop at
                                    // its next check even if the interrupt lands during a sleep.
                                    blinkThread.interrupt();
                                    blinkThread = null;
                                    if (camera != null) {
                                        params = camera.getParameters();
                                        // The torch is switched off and the preview stopped only
                                        // when torch mode is still set; the camera is released
                                        // either way.
                                        if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {
                                            params = camera.getParameters();
                                            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                            camera.setParameters(params);
                                            camera.stopPreview();
                                        }
                                        //Release and destroy camera instance
                                        camera.release();
                                        // Cleared so the next RINGING broadcast opens the camera
                                        // again; blinkThread is cleared above, also when no camera
                                        // was opened, so that broadcast starts a fresh thread.
                                        camera = null;
                                    }
                                } catch (Exception e) {
                                    // If any step above threw, this still tries to release the
                                    // camera; a second failure, including a null camera, is
                                    // ignored.
                                    try {
                                        camera.release();
                                    } catch (Exception ex) {
                                    }
                                }

                            }
                        } else {
                            stopBlink(phoneState, intent);
                        }
                    } else {
                        stopBlink(phoneState, intent);
                    }
                } else {
                    stopBlink(phoneState, intent);
                }


            } else {
                stopBlink(phoneState, intent);
            }

        }
    }


    /**
     * True when now lies in the inclusive window from startCal to stopCal; a start later than the
     * stop spans midnight. FlashIncomingSms uses the same rule.
     */
    static boolean inSchedule(Calendar now, Calendar startCal, Calendar stopCal) {
        // Equal or after means "not before": with start 09:00 and now 09:00, afterStart is true.
        boolean afterStart = now.getTime().equals(startCal.getTime()) || now.getTime().after(startCal.getTime());
        boolean beforeStop = now.getTime().equals(stopCal.getTime()) || now.getTime().before(stopCal.getTime());
        // Example with start 22:00 and stop 06:00: start is after stop, so now at 23:30 passes
        // through afterStart and 03:00 through beforeStop, while 12:00 fails both. With 09:00 to
        // 17:00 both must hold, so 17:00 passes and 17:01 does not. Equal start and stop allow
        // only that one minute.
        return startCal.getTime().after(stopCal.getTime()) ? (afterStart || beforeStop) : (afterStart && beforeStop);
    }

    /**
     * Starts at most one blink thread. A thread stays recorded until the end-of-call path nulls
     * blinkThread.
     */
    private void startFlash() {
        // A second RINGING broadcast while a thread is recorded does nothing, so two threads never
        // toggle the flash together.
        if (blinkThread == null) {
            Log.v("CALENDAR TIME", "CAll 1");
            // Set before start so that the thread's first check sees true.
            isBlink = true;
            blinkThread = new BlinkThread();
            blinkThread.start();


            Log.v("EVENT FIRE","startFlash() fired! => scan is started!");
        }
    }

    /**
     * Called whenever a gate in onReceive fails; it acts only for IDLE, OFFHOOK or the
     * volume-change action and otherwise returns without effect.
     */
    private void stopBlink(String phoneState, Intent intent) {
        Log.v("EVENT FIRE","stopBlink() fired!");
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(phoneState) || TelephonyManager.EXTRA_STATE_OFFHOOK.equals(phoneState) || intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {  //when call is over stop blink and release camera
            try {
                isBlink = false;  //turn blinking off
                // The same shutdown order as the end-of-call path in onReceive: clear the flag,
                // drop the thread, turn off the torch, then release the camera.
                blinkThread.interrupt();
                blinkThread = null;
                if (camera != null) {
                    params = camera.getParameters();
                    if (Camera.Parameters.FLASH_MODE_TORCH.equals(params.getFlashMode())) {   //check for flash state and turn off it
                        params = camera.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(params);
                        camera.stopPreview();
                    }
                    //Release camera instance
                    camera.release();
                    camera = null;
                }

            } catch (Exception e) {
                try {
                    camera.release();

                } catch (Exception ex) {

                }
            }
        }
    }


    /**
     * Uses the outer receiver's flashState, params and isFlashOn, so its state lives in the
     * receiver instance that started it.
     */
    private class BlinkThread extends Thread {

        @Override
        public void run() {
            while (true) {
                // This is the only exit from the loop: either isBlink was cleared or the interrupt
                // flag was set by the exception handler below.
                if (!isInterrupted() && isBlink) {
                    try {
                        // Once the camera is open this does nothing; if opening fails, camera
                        // stays null, the flash calls return early, and the next step tries to
                        // open it again.
                        getCamera(); //get the camera instance
                        if (flashState == 0) {
                            // With the defaults OnLength 500 and OffLength 500, one on-off cycle
                            // takes about one second.
                            turnOnFlash();
                            flashState = 1;
                            Log.v("EVENT FIRE","Scan extends Thread   =>  flashState == 0   =>!");
                            Log.v("EVENT FIRE","OnLength => "+sharedPreferences.getInt("OnLength", 500));

                            try {
                                // The duration is read again on every step, so a changed setting
                                // applies during the same call.
                                Thread.sleep(sharedPreferences.getInt("OnLength", 500));
                            } catch (InterruptedException e) {
                            }
                        } else {
                            turnOffFlash();
                            flashState = 0;
                            Log.v("EVENT FIRE","Scan extends Thread   =>  flashState == 1   =>!");
                            Log.v("EVENT FIRE","OffLength => "+sharedPreferences.getInt("OffLength", 500));
                            try {
                                Thread.sleep(sharedPreferences.getInt("OffLength", 500));
                            } catch (InterruptedException e) {
                            }
                        }
                    }catch (Exception exc)
                    {
                        // Setting the flag makes the next check at the top of the loop end the
                        // thread; the thread stays recorded in blinkThread until a stop path
                        // clears it.
                        Thread.currentThread().interrupt();
                    }

                } else {

                    break;

                }
            }
        }


    }

    private void turnOnFlash() {
        if (!isFlashOn) {
            // Both are null until getCamera succeeds; the state flag is left unchanged, so a later
            // call retries.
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
     * Camera.open throws a RuntimeException when the camera cannot be opened; it is swallowed,
     * camera stays null, and BlinkThread retries on its next step.
     */
    private void getCamera() {//open the camera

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
     * Checks only the declared system feature; it does not show whether the camera can actually be
     * opened.
     */
    public boolean hasFlashSupport(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }
}
