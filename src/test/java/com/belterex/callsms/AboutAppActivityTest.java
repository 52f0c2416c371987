/*
 * Tests the about screen under Robolectric: the version text, the shared banner moving into the
 * main layout after a short delay, the address each link opens, and the up arrow closing the
 * screen. release simulates one press as touch down then up, checks that the view dims while held,
 * and reads the data of the activity the press started.
 */
package com.belterex.callsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AboutAppActivityTest {

    /**
     * 128 is half alpha while the view is held, and 255 is full alpha after release.
     */
    private static String release(AboutAppActivity activity, int id) {
        View view = activity.findViewById(id);
        MainActivityTest.touch(view, MotionEvent.ACTION_DOWN);
        assertEquals(128, view.getBackground().getAlpha());
        MainActivityTest.touch(view, MotionEvent.ACTION_UP);
        assertEquals(255, view.getBackground().getAlpha());
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void aboutScreenShowsVersionOpensLinksAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        AdMobAdView.init(app);
        // Giving the banner another parent first means that its reaching mainLayout shows the
        // screen detached it from that parent.
        new FrameLayout(app).addView(AdMobAdView.adView);
        AboutAppActivity activity = Robolectric.buildActivity(AboutAppActivity.class,
                new Intent(app, AboutAppActivity.class)).setup().get();

        assertEquals(app.getString(R.string.about_app_version) + " 1.0",
                ((TextView) activity.findViewById(R.id.appVersionText)).getText().toString());
        // The banner is moved only once the looper has run about 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AdMobAdView.adView.getParent() == activity.findViewById(R.id.mainLayout));

        assertEquals("market://details?id=com.belterex.callsms", release(activity, R.id.abt_txtRate));
        assertEquals("", release(activity, R.id.abt_txtSup));
        assertEquals("", release(activity, R.id.abt_faceButton));
        assertEquals("", release(activity, R.id.abt_twitButton));
        assertEquals("", release(activity, R.id.abt_webButton));

        // with the social apps installed, their own links open; with no store app, the web page
        for (String social : new String[] {"com.facebook.katana", "com.twitter.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = social;
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        assertEquals("fb://page/1234567890", release(activity, R.id.abt_faceButton));
        assertEquals("twitter://user?user_id=1234567890", release(activity, R.id.abt_twitButton));
        // With activity checks on, a store intent that nothing resolves fails to start, so the
        // rate row only succeeds with the web address registered by answer.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.belterex.callsms";
        FlashAlertSettingActivityTest.answer(web);
        assertEquals(web, release(activity, R.id.abt_txtRate));

        // The home menu item acts as the up arrow and must finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
