/*
 * Robolectric tests of the flash-notification path: the app list screen stores the apps the user
 * checks, and the accessibility service flashes the torch only for notifications from a stored
 * app. Before each test, setUp drops the static database handle, clears the RecordingCamera record
 * and fakes two launcher apps, Mail and Chat. The tests then drive the list through openList,
 * position and click, and stored() reads back what the list screen wrote. Camera calls go to the
 * RecordingCamera shadow, and the assertions read its static lists.
 */
package com.belterex.callsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingCamera.class)
public class NotificationFlashTest {
    private Application app;

    /** Robolectric gives each test a new device, but the app's static database handle stays. */
    static void forgetDatabase() throws Exception {
        Field database = DatabaseUtil.class.getDeclaredField("database");
        database.setAccessible(true);
        // The handle is closed before it is cleared, so the previous test's connection is not left
        // open; a null field means no database was opened yet.
        if (database.get(null) != null) {
            ((android.database.sqlite.SQLiteDatabase) database.get(null)).close();
        }
        database.set(null, null);
    }

    @Before
    public void setUp() throws Exception {
        forgetDatabase();
        app = RuntimeEnvironment.getApplication();
        // RecordingCamera's lists and flags are static, so they would keep the previous test's
        // cameras and flash modes unless cleared here.
        RecordingCamera.reset();
        for (String name : new String[] {"Mail", "Chat"}) {
            ResolveInfo launcherEntry = new ResolveInfo();
            launcherEntry.nonLocalizedLabel = name;
            launcherEntry.activityInfo = new ActivityInfo();
            launcherEntry.activityInfo.packageName = "com.example." + name.toLowerCase();
            launcherEntry.activityInfo.name = launcherEntry.activityInfo.packageName + ".Main";
            // Each entry answers the launcher query (ACTION_MAIN plus CATEGORY_LAUNCHER); for
            // example, Mail becomes package com.example.mail with activity com.example.mail.Main,
            // and the tests find the rows by these labels.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                    new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcherEntry);
        }
    }

    private ListView openList() {
        FlashNotificationListActivity activity = Robolectric.buildActivity(FlashNotificationListActivity.class,
                new Intent(app, FlashNotificationListActivity.class)).setup().get();
        // Runs anything posted to the main looper while the activity was set up, so that work has
        // run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.findViewById(R.id.appListView);
    }

    private static int position(ListView list, String label) {
        for (int i = 0; i < list.getCount(); i++) {
            // Items are compared as the label strings themselves, so an adapter holding other
            // objects would make every lookup throw.
            if (label.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    private static void click(ListView list, String label) {
        int position = position(list, label);
        // getChildAt takes an index among the views on screen, so the adapter position is shifted
        // by the first visible one; the position also serves as the row id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    private List<String> stored() {
        List<String> names = new ArrayList<String>();
        for (HashMap<String, String> app : AppListDAO.getAllApps(this.app)) {
            // The test expects package names under this key (com.example.chat), not launcher
            // labels.
            names.add(app.get(AppListDetailKey.app_name));
        }
        return names;
    }

    @Test
    public void checkedAppsAreStoredAndShownAgain() {
        ListView list = openList();
        assertEquals(3, list.getCount()); // Mail, Chat and this app
        click(list, "Mail");
        click(list, "Chat");
        // Clicking Mail a second time unchecks it, so only Chat's package is left stored.
        click(list, "Mail");
        assertEquals(List.of("com.example.chat"), stored());

        // A new activity reads the selection back from the database, which lasts for the whole
        // test, so only Chat comes back checked.
        list = openList();
        assertTrue(list.isItemChecked(position(list, "Chat")));
        assertEquals(1, list.getCheckedItemCount());
    }

    @Test
    public void serviceMarksItselfOnAndFlashesForStoredAppsOnly() {
        FlashReceiversTest.giveFlashAndBattery(app);
        app.getSharedPreferences("FlashAlert", 0).edit().putInt("OnLength", 50).putInt("OffLength", 50).commit();
        // Checking Chat through the list stores com.example.chat before the service starts.
        click(openList(), "Chat");
        ServiceController<FlashNotificationService> controller = Robolectric.buildService(FlashNotificationService.class).create();
        FlashNotificationService service = controller.get();
        service.onServiceConnected();
        // The default of 0 makes a missing flag fail, so onServiceConnected must have written 1.
        assertEquals(1, app.getSharedPreferences("FlashAlert", 0).getInt("AcessOn", 0));

        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        // Mail was never checked, so no camera may be opened for it; idling the looper first lets
        // any posted flash run before the check.
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingCamera.opened.isEmpty());
        // The same event, now from the stored Chat package, must set torch mode, and the first
        // camera opened must end up released.
        event.setPackageName("com.example.chat");
        service.onAccessibilityEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(RecordingCamera.flashModes.contains("torch"));
        assertTrue(shadowOf(RecordingCamera.opened.get(0)).isReleased());

        controller.unbind();
        // The default here is 1, so only an explicit 0 written when the service is unbound passes.
        assertEquals(0, app.getSharedPreferences("FlashAlert", 0).getInt("AcessOn", 1));
    }
}
