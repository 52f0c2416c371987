/*
 * Tests the main screen under Robolectric, launching it through the app's launcher intent so that
 * the manifest entry is checked as well. The tests cover the database being opened at launch, the
 * runtime permission request made through the TedPermission activity, the power button that flips
 * QuickFlashState, the settings button that shows a loaded interstitial before opening settings,
 * and the banner's placement and flag reset when the screen goes to the background. touch and
 * imageOf are shared with the other screen tests.
 */
package com.belterex.callsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The database and ad flags are static and outlive a test, so each test starts with no
        // database, ads allowed and no failed loads.
        NotificationFlashTest.forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        AdMobAdView.shouldDisplayAd = true;
        AdMobAdView.failedLoadAttempt = 0;
    }

    static void touch(View view, int action) {
        // A single event at (0, 0) with zero times, enough for views that react to the action
        // alone.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static int imageOf(ImageButton button) {
        // Returns the resource id the button's drawable was loaded from, so image swaps can be
        // asserted by id.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Asserts that the manifest maps the launcher entry to MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void launcherStartsMainScreen() throws Exception {
        MainActivity activity = launch().get();

        // Launch must have run DatabaseUtil.init, or getDatabaseInstance would throw.
        assertNotNull(DatabaseUtil.getDatabaseInstance());
        assertEquals(R.drawable.power_button_on, imageOf((ImageButton) activity.findViewById(R.id.btn_flashQuick)));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        // With nothing granted, all three permissions are requested in this order.
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.RECEIVE_SMS"), Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void powerButtonFlipsQuickFlashState() {
        MainActivity activity = launch().get();
        ImageButton power = activity.findViewById(R.id.btn_flashQuick);

        // The state flips on touch down, not on release; the up between the two downs only ends
        // the first press.
        touch(power, MotionEvent.ACTION_DOWN);
        assertEquals(0, activity.getSharedPreferences("FlashAlert", 0).getInt("QuickFlashState", 1));
        assertEquals(R.drawable.power_button_off, imageOf(power));
        touch(power, MotionEvent.ACTION_UP);
        touch(power, MotionEvent.ACTION_DOWN);
        assertEquals(1, activity.getSharedPreferences("FlashAlert", 0).getInt("QuickFlashState", 0));
        assertEquals(R.drawable.power_button_on, imageOf(power));
    }

    @Test
    public void settingsButtonOpensSettingsThroughLoadedInterstitialThenDirectly() {
        MainActivity activity = launch().get();
        shadowOf(activity).getNextStartedActivity(); // the permission request
        ImageButton settings = activity.findViewById(R.id.btn_flashSetting);
        assertTrue(AdMobAdView.mInterstitialAd.isLoaded());

        touch(settings, MotionEvent.ACTION_DOWN);
        assertEquals(R.drawable.settings_button_on, imageOf(settings));
        touch(settings, MotionEvent.ACTION_UP);
        assertEquals(R.drawable.settings_button_off, imageOf(settings));
        // While the interstitial is showing nothing is started and the ad layout is visible; the
        // settings screen starts only after the looper has run about 200 ms.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wifiutil_ADMOBLayout).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(FlashAlertSettingActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the ad was shown, so the next press opens the settings at once
        touch(settings, MotionEvent.ACTION_DOWN);
        touch(settings, MotionEvent.ACTION_UP);
        assertEquals(FlashAlertSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerSitsInMainLayoutAndBackgroundReArmsInterstitial() {
        ActivityController<MainActivity> controller = launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AdMobAdView.adView.getParent() == controller.get().findViewById(R.id.mainLayout));
        assertEquals(View.VISIBLE, AdMobAdView.adView.getVisibility());

        // Moving the flags away from their reset values shows that stopping the screen puts them
        // back.
        AdMobAdView.shouldDisplayAd = false;
        AdMobAdView.failedLoadAttempt = 3;
        controller.pause().stop();
        assertTrue(AdMobAdView.shouldDisplayAd);
        assertEquals(0, AdMobAdView.failedLoadAttempt);
    }

    @Test
    public void permissionsMissingWithRationaleAreAskedWithTheReasons() {
        // READ_PHONE_STATE is already held, so only the other two are asked, and a camera
        // rationale brings a dialog before any request.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale("android.permission.CAMERA", true);
        MainActivity activity = launch().get();

        Intent ask = shadowOf(activity).getNextStartedActivity();
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        android.app.AlertDialog rationale = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        // The message is the rationale text, a space, each missing permission's name, and a full
        // stop.
        assertEquals(app.getString(R.string.permission_RATIONAL) + " " + app.getString(R.string.permission_CAMERA) + ".",
                shadowOf(rationale).getMessage().toString());
        // No request is made until the dialog is confirmed.
        assertNull(shadowOf(asking).getLastRequestedPermission());
        rationale.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.RECEIVE_SMS"),
                Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void noRequestWhenEveryPermissionIsHeld() {
        shadowOf(app).grantPermissions("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.RECEIVE_SMS");
        MainActivity activity = launch().get();
        // With all three held, no permission activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
