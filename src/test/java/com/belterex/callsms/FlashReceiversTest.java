/*
 * Tests the call and SMS flash receivers under Robolectric by broadcasting phone-state and SMS
 * intents and idling the main looper. RecordingCamera records the opened cameras and torch modes,
 * and blinkThreads counts the live FlashIncomingCall blink threads, so a test can see whether a
 * ring started, kept or stopped a blink. setUp fixes what the gates read: a flash feature, a
 * half-charged battery, short blink timings, and a default time zone shifted so local time is
 * about 12:15. tearDown ends any call and restores the zone.
 */
package com.belterex.callsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class FlashReceiversTest {
    private Application app;
    private TimeZone zone;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RecordingCamera.reset();
        giveFlashAndBattery(app);
        // the clock at about 12:15
        zone = TimeZone.getDefault();
        long utcMillisOfDay = System.currentTimeMillis() % (24 * 3600 * 1000L);
        // The offset is 12:15 minus the current UTC time of day, so UTC plus the offset lands on
        // 12:15. For example, at 03:00 UTC the offset is 9 h 15 min.
        TimeZone.setDefault(new SimpleTimeZone((int) ((12 * 60 + 15) * 60 * 1000L - utcMillisOfDay), "quarter past noon"));
        prefs().edit().putInt("OnLength", 50).putInt("OffLength", 50).putInt("SMSBlinkTime", 2).commit();
    }

    /** The device's state: a camera flash, and the battery at 50 %. */
    static void giveFlashAndBattery(Application app) {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The broadcast is sticky, so later registrations still receive it; level 100 over scale
        // 200 gives the battery value.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 100).putExtra("scale", 200));
    }

    @After
    public void tearDown() throws Exception {
        // Sending idle ends any blink a test left running before the next test starts.
        call(TelephonyManager.EXTRA_STATE_IDLE);
        TimeZone.setDefault(zone);
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("FlashAlert", 0);
    }

    private void call(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sms() {
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int blinkThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Matched by class name, so only threads of that nested class count, and only while
            // alive.
            if (thread.isAlive() && thread.getClass().getName().equals(FlashIncomingCall.class.getName() + "$BlinkThread")) {
                count++;
            }
        }
        return count;
    }

    private static int blinkThreadsLeft() throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, for the threads to finish after a
        // stop.
        for (int i = 0; i < 200 && blinkThreads() > 0; i++) {
            Thread.sleep(10);
        }
        return blinkThreads();
    }

    private void schedule(int startHour, int startMinute, int stopHour, int stopMinute) {
        prefs().edit().putString("ScheduleFlash", "On").putInt("ScheStartHour", startHour).putInt("ScheStartMinute", startMinute)
                .putInt("ScheStopHour", stopHour).putInt("ScheStopMinute", stopMinute).commit();
    }

    @Test
    public void ringingBlinksUntilTheCallIsIdleAndFlashesAgainNextTime() throws Exception {
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(RecordingCamera.blinked());
        // A second ringing broadcast while a blink runs must not start another thread.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, blinkThreads());

        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(shadowOf(RecordingCamera.opened.get(0)).isReleased());
        assertEquals(0, blinkThreadsLeft());

        // a call that ends while another app holds the camera
        RecordingCamera.busy = true;
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, blinkThreadsLeft());
        RecordingCamera.busy = false;

        // After the modes are cleared, an off-hook state must also end the blink and release the
        // second camera.
        RecordingCamera.flashModes.clear();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertTrue(RecordingCamera.blinked());
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(shadowOf(RecordingCamera.opened.get(1)).isReleased());
    }

    @Test
    public void callGatesStopTheFlash() throws Exception {
        // Each gate alone blocks the ring: no flash feature, quick flash off, the battery at or
        // below the stored threshold (50 % blocks at BatteryPer 50 and passes at 49), call flash
        // off, and vibrate mode with VibrateMode off.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);

        prefs().edit().putInt("QuickFlashState", 0).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        prefs().edit().putInt("QuickFlashState", 1).putInt("BatteryPer", 50).commit();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        prefs().edit().putInt("BatteryPer", 49).putString("InComningCallFlash", "Off").commit();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        prefs().edit().putString("InComningCallFlash", "On").putString("VibrateMode", "Off").commit();
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        // Silent mode stays set with SilentMode still on, so from here only the schedule decides.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_SILENT);

        // At 12:15, a 13:00 to 17:30 window has not opened yet.
        schedule(13, 0, 17, 30);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        // a stop time on the hour is a real stop time
        schedule(9, 0, 17, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, blinkThreads());
        assertTrue(RecordingCamera.blinked());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertEquals(0, blinkThreadsLeft());

        // windows across midnight
        schedule(22, 0, 6, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(0, blinkThreads());
        // 22:00 to 06:00 excludes 12:15, while 12:00 to 06:00 wraps past midnight and includes it.
        schedule(12, 0, 6, 0);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, blinkThreads());
    }

    @Test
    public void smsBlinksTheStoredNumberOfTimesThroughSmsReceiver() {
        sms();
        // SMSBlinkTime 2 gives two torch settings from one camera, opened once and then released.
        assertEquals(2, Collections.frequency(RecordingCamera.flashModes, Camera.Parameters.FLASH_MODE_TORCH));
        assertEquals(1, RecordingCamera.opened.size());
        assertTrue(shadowOf(RecordingCamera.opened.get(0)).isReleased());

        // Even when the preview fails to start, the camera must still be released.
        RecordingCamera.previewFails = true;
        sms();
        assertTrue(shadowOf(RecordingCamera.opened.get(1)).isReleased());
    }

    @Test
    public void smsGatesStopTheFlash() {
        // Each SMS gate alone keeps the camera closed: SMS flash off, a 50 % battery at threshold
        // 50, normal mode off, and a 12:30 to 13:00 window.
        prefs().edit().putString("InComningSmsFlash", "Off").commit();
        sms();
        prefs().edit().putString("InComningSmsFlash", "On").putInt("BatteryPer", 50).commit();
        sms();
        prefs().edit().putInt("BatteryPer", 0).putString("NormalMode", "Off").commit();
        sms();
        prefs().edit().putString("NormalMode", "On").commit();
        schedule(12, 30, 13, 0);
        sms();
        assertTrue(RecordingCamera.opened.isEmpty());

        // A window ending at 12:00 has closed by 12:15, while 9:00 to 13:00 includes it.
        schedule(8, 30, 12, 0);
        sms();
        assertTrue(RecordingCamera.opened.isEmpty());
        // a stop time on the hour is a real stop time
        schedule(9, 0, 13, 0);
        sms();
        assertEquals(1, RecordingCamera.opened.size());

        // windows across midnight
        schedule(22, 0, 6, 0);
        sms();
        assertEquals(1, RecordingCamera.opened.size());
        schedule(12, 0, 6, 0);
        sms();
        assertEquals(2, RecordingCamera.opened.size());
    }
}
