/*
 * Tests the settings list under Robolectric through real row views: each test opens the screen,
 * scrolls a row into view by its position, acts on it by touch, seek-bar callbacks, dialogs or
 * clicks, and then checks the FlashAlert preferences and the views. RecordingCamera stands in for
 * the camera, so the flash tests can see which cameras were opened, released or set to torch. Row
 * positions come from the list's order: switches at 1, 2, 4, 5, 6 and 8, sliders at 10 and 12 to
 * 14, the flash test at 15, the schedule at 17 and links at 19 to 21.
 */
package com.belterex.callsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gun0912.tedpermission.TedPermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class FlashAlertSettingActivityTest {
    private Application app;
    private ActivityController<FlashAlertSettingActivity> controller;
    private FlashAlertSettingActivity activity;
    private ListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RecordingCamera.reset();
        // Clearing the banner lets bannerMovesIntoTheScreenAfterResume show that the screen
        // creates one itself.
        AdMobAdView.adView = null;
    }

    /**
     * Each test has to call open, because controller is assigned only there.
     */
    @After
    public void leave() {
        controller.pause(); // stops a flash test that is still running
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("FlashAlert", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void open() {
        controller = Robolectric.buildActivity(FlashAlertSettingActivity.class,
                new Intent(app, FlashAlertSettingActivity.class)).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.settingListView);
        // Idling runs posted work such as the list's first layout, so rows exist before a test
        // looks them up.
        idle();
    }

    private View row(int position) {
        // setSelection scrolls the row into view, and getChildAt counts visible children only,
        // hence the subtraction. For example, position 17 with first visible position 12 is child
        // 5.
        list.setSelection(position);
        idle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    private void tap(int position) {
        View row = row(position);
        // The touch goes to the list at the row's centre in list coordinates, so the list's own
        // item-click handling fires.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling 500 ms lets the list run the tap and click work it posts after the up event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void press(View view) {
        MainActivityTest.touch(view, MotionEvent.ACTION_DOWN);
        MainActivityTest.touch(view, MotionEvent.ACTION_UP);
        idle();
    }

    /**
     * The listener is called by hand around setProgress, as a real drag would call it, so the
     * screen sees a finished drag. The label beside the bar is returned.
     */
    private String drag(int position, int progress) {
        View row = row(position);
        SeekBar bar = row.findViewById(R.id.smsBlickSeekbar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        return ((TextView) row.findViewById(R.id.secondsTimeTextView)).getText().toString();
    }

    /** Installs an app that answers the view intent for this address. */
    static void answer(String address) {
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new android.content.pm.ActivityInfo();
        viewer.activityInfo.packageName = "viewer";
        viewer.activityInfo.name = "Viewer";
        // Only a view intent for this exact address resolves to the registered viewer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(address)), viewer);
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String latestMessage() {
        return shadowOf(latestDialog()).getMessage().toString();
    }

    @Test
    public void toggleRowsFlipAndStoreTheirSwitches() {
        // Indexed by position - 1; the null stands for position 3, which has no switch key.
        // Tapping from the defaults turns every switch Off, and the tap that follows turns SMS
        // alone back On.
        String[] keys = {"InComningCallFlash", "InComningSmsFlash", null, "NormalMode", "VibrateMode", "SilentMode"};
        open();
        for (int position : new int[] {1, 2, 4, 5, 6}) {
            tap(position);
            assertEquals("Off", prefs().getString(keys[position - 1], null));
            assertFalse(((Switch) row(position).findViewById(R.id.settingSwitch)).isChecked());
        }
        tap(2);
        assertEquals("On", prefs().getString("InComningSmsFlash", null));

        // Opening a fresh screen after the pause shows the switches are read back from the
        // preferences rather than kept in the old views.
        controller.pause();
        open();
        for (int position : new int[] {1, 2, 4, 5, 6}) {
            assertEquals(position == 2, ((Switch) row(position).findViewById(R.id.settingSwitch)).isChecked());
        }
    }

    @Test
    public void slidersStoreSnappedValuesOnlyWhenDragged() {
        open();
        for (int position : new int[] {10, 12, 13, 14}) {
            row(position);
        }
        // Merely binding the slider rows must write nothing.
        assertTrue(prefs().getAll().isEmpty());

        // The asserted pairs show the snapping: 475 becomes 500 ms, 20 becomes 50 ms and 1450
        // becomes 1500 ms, the battery value stays at 37, and a blink progress p reads p + 1
        // times.
        assertEquals("37%", drag(10, 37));
        assertEquals(37, prefs().getInt("BatteryPer", -1));
        assertEquals("500 ms", drag(12, 475));
        assertEquals(500, prefs().getInt("OnLength", -1));
        assertEquals("50 ms", drag(13, 20));
        assertEquals(50, prefs().getInt("OffLength", -1));
        assertEquals("1500 ms", drag(13, 1450));
        assertEquals(1500, prefs().getInt("OffLength", -1));
        assertEquals("1 time(s)", drag(14, 0));
        assertEquals(1, prefs().getInt("SMSBlinkTime", -1));
        assertEquals("30 time(s)", drag(14, 29));
        assertEquals(30, prefs().getInt("SMSBlinkTime", -1));

        // rows bound again after the drags store nothing new
        controller.pause().resume();
        for (int position : new int[] {14, 13, 12, 10}) {
            row(position);
        }
        assertEquals(500, prefs().getInt("OnLength", -1));
        assertEquals(1500, prefs().getInt("OffLength", -1));
        assertEquals(30, prefs().getInt("SMSBlinkTime", -1));
    }

    @Test
    public void flashTestBlinksUntilStoppedOrLeft() throws Exception {
        // Granting the camera up front skips the permission flow, and 50 ms on and off keeps each
        // blink short.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        prefs().edit().putInt("OnLength", 50).putInt("OffLength", 50).commit();
        open();
        Button start = row(15).findViewById(R.id.startest);
        Button stop = row(15).findViewById(R.id.stoptest);
        assertFalse(stop.isEnabled());

        press(start);
        assertTrue(RecordingCamera.blinked());
        assertFalse(start.isEnabled());
        assertTrue(stop.isEnabled());
        press(stop);
        // Stopping must release the camera that the start opened.
        assertTrue(shadowOf(RecordingCamera.opened.get(0)).isReleased());
        assertTrue(start.isEnabled());
        assertFalse(stop.isEnabled());

        // a test stopped while another app held the camera
        RecordingCamera.busy = true;
        press(start);
        press(stop);
        // Only the absence of an exception is checked for this case.
        RecordingCamera.busy = false;

        // Clearing the recorded modes lets blinked() show a fresh blink; then pausing the screen,
        // not the stop button, must release the second camera.
        RecordingCamera.flashModes.clear();
        press(start);
        assertTrue(RecordingCamera.blinked());
        controller.pause();
        assertTrue(shadowOf(RecordingCamera.opened.get(1)).isReleased());
    }

    @Test
    public void flashTestAsksForTheCameraAndStartsOnceGranted() throws Exception {
        open();
        press(row(15).findViewById(R.id.startest));
        // Without the camera permission no camera is opened, and the press starts the permission
        // activity instead.
        assertTrue(RecordingCamera.opened.isEmpty());

        Intent ask = shadowOf(activity).getNextStartedActivity();
        TedPermissionActivity asking = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.CAMERA), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Feeding the granted result back to the permission activity must start the blink it held
        // back.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(RecordingCamera.blinked());
    }

    /**
     * Opens the time dialog from the schedule-row layout with this id, sets the picker and
     * confirms with the positive button.
     */
    private void pickTime(int id, int hour, int minute) {
        row(17).findViewById(id).performClick();
        AlertDialog dialog = latestDialog();
        TimePicker picker = (TimePicker) shadowOf(dialog).getView();
        picker.setHour(hour);
        picker.setMinute(minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void scheduleRowStoresTimesAndGuardsLeaving() {
        open();
        View schedule = row(17);
        View startLayout = schedule.findViewById(R.id.eachStartLayout);
        // Each tap on the every-day layout toggles the schedule: the start layout is enabled at
        // full alpha when it is on and disabled at half alpha (128) when it is off. The third tap
        // leaves the schedule on.
        schedule.findViewById(R.id.everyDayLayout).performClick();
        assertEquals("On", prefs().getString("ScheduleFlash", null));
        assertTrue(((Switch) schedule.findViewById(R.id.schedule_switch)).isChecked());
        assertTrue(startLayout.isEnabled());
        assertEquals(255, startLayout.getBackground().getAlpha());
        schedule.findViewById(R.id.everyDayLayout).performClick();
        assertEquals("Off", prefs().getString("ScheduleFlash", null));
        assertFalse(startLayout.isEnabled());
        assertEquals(128, ((ColorDrawable) startLayout.getBackground()).getAlpha());
        schedule.findViewById(R.id.everyDayLayout).performClick();

        // the schedule is on and no time is set: leaving is refused
        activity.onBackPressed();
        assertEquals(app.getString(R.string.select_ever_time), latestMessage());
        assertFalse(activity.isFinishing());

        pickTime(R.id.eachStartLayout, 9, 0);
        pickTime(R.id.eachStopLayout, 17, 30);
        assertEquals(9, prefs().getInt("ScheStartHour", -1));
        assertEquals(0, prefs().getInt("ScheStartMinute", -1));
        assertEquals(17, prefs().getInt("ScheStopHour", -1));
        assertEquals(30, prefs().getInt("ScheStopMinute", -1));
        // Times are shown in 12-hour form with AM or PM, so 17:30 reads 05:30 PM.
        assertEquals("09:00 AM", ((TextView) row(17).findViewById(R.id.eachStartTextView2)).getText().toString());
        assertEquals("05:30 PM", ((TextView) row(17).findViewById(R.id.eachStopTextView2)).getText().toString());

        // a start after the stop is stored, reported, and blocks the up arrow
        pickTime(R.id.eachStartLayout, 18, 0);
        assertEquals(18, prefs().getInt("ScheStartHour", -1));
        assertEquals(app.getString(R.string.start_after), latestMessage());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(app.getString(R.string.start_after), latestMessage());
        assertFalse(activity.isFinishing());

        // Clearing stores -1 in both start fields and hides the clear button; with the schedule
        // on, that empty start makes leaving refused again.
        View clear = row(17).findViewById(R.id.clearEachStart);
        press(clear);
        assertEquals(-1, prefs().getInt("ScheStartHour", 0));
        assertEquals(-1, prefs().getInt("ScheStartMinute", 0));
        assertEquals(View.GONE, clear.getVisibility());
        // Resetting the dialog record makes sure the next message comes from this back press.
        ShadowAlertDialog.reset();
        activity.onBackPressed();
        assertEquals(app.getString(R.string.select_ever_time), latestMessage());
        assertFalse(activity.isFinishing());

        // equal start and stop times are a valid window
        pickTime(R.id.eachStartLayout, 17, 30);
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linkRowsOpenAboutAndTheStore() {
        // With activity checks on, the store rows start only because answer registered a viewer
        // for each address.
        shadowOf(app).checkActivities(true);
        String web = "http://play.google.com/store/apps/details?id=com.belterex.callsms";
        answer(web);
        open();

        // Row 19 starts AboutAppActivity by component, while rows 20 and 21 start view intents for
        // their addresses.
        tap(19);
        assertEquals(AboutAppActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        tap(20);
        assertEquals(web, shadowOf(app).getNextStartedActivity().getDataString());

        String store = "market://search?q=pub:Example+Developer";
        answer(store);
        tap(21);
        assertEquals(store, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationsRowShowsTheServiceAndOpensTheAppList() {
        // Connecting the service stores AcessOn = 1, which the notifications row shows as a
        // checked switch.
        Robolectric.buildService(FlashNotificationService.class).create().get().onServiceConnected();
        open();
        assertTrue(((Switch) row(8).findViewById(R.id.settingSwitch)).isChecked());

        tap(8); // accessibility is off
        assertEquals(app.getString(R.string.accessibility_dialog), latestMessage());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Confirming the accessibility dialog still goes on to the app list.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(FlashNotificationListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With accessibility enabled in the secure settings, the tap skips the dialog.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        ShadowAlertDialog.reset();
        tap(8);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(FlashNotificationListActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerMovesIntoTheScreenAfterResume() {
        open();
        // The screen creates the banner itself and moves it into place once the looper has run
        // about 200 ms.
        assertNull(AdMobAdView.adView);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(AdMobAdView.adView.getParent() == activity.findViewById(R.id.mainLayout));
    }
}
