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

import org.robolectric.RuntimeEnvironment;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdMobAdView.shouldDisplayAd = true;
        AdMobAdView.failedLoadAttempt = 0;
    }

    static void touch(View view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    static int imageOf(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    private ActivityController<MainActivity> launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    @Test
    public void launcherStartsMainScreen() throws Exception {
        MainActivity activity = launch().get();

        assertNotNull(DatabaseUtil.getDatabaseInstance());
        assertEquals(R.drawable.power_button_on, imageOf((ImageButton) activity.findViewById(R.id.btn_flashQuick)));
        Intent ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(TedPermissionActivity.class.getName(), ask.getComponent().getClassName());
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        assertEquals(Arrays.asList("android.permission.CAMERA", "android.permission.READ_PHONE_STATE",
                "android.permission.RECEIVE_SMS"), Arrays.asList(shadowOf(asking).getLastRequestedPermission().requestedPermissions));
    }
}
