/*
 * Builds a multiple-choice list from the launcher query and mirrors the checked rows into the
 * applist table through AppListDAO. packageNames and the adapter's labels are filled in the same
 * loop, so a row position also indexes packageNames, both when saved checks are restored and when
 * they are saved. Each tap rewrites the table from scratch: every record is deleted, then each
 * checked package is saved again.
 */
package com.belterex.callsms;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the installed apps that have a launcher entry. The checked apps' package names are kept
 * in the applist table; a notification from one of them flashes the light.
 */
public class FlashNotificationListActivity extends Activity {
	private ListView appListView;
	/**
	 * Parallel to the adapter's labels: index i is the package shown at row i, and each package
	 * appears once.
	 */
	private ArrayList<String> packageNames = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flash_notification_list);
		appListView = findViewById(R.id.appListView);

		PackageManager pm = getPackageManager();
		List<ResolveInfo> apps = pm.queryIntentActivities(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0);
		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
		ArrayList<String> labels = new ArrayList<String>();
		for (ResolveInfo app : apps) {
			// An app with several launcher activities yields several entries; only the first by
			// sorted label gets a row, which keeps positions aligned with packageNames.
			if (!packageNames.contains(app.activityInfo.packageName)) {
				packageNames.add(app.activityInfo.packageName);
				labels.add(app.loadLabel(pm).toString());
			}
		}
		appListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		appListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, labels));

		// getAllApps also initialises the database when this screen runs first
		for (HashMap<String, String> app : AppListDAO.getAllApps(this)) {
			// A saved package that is no longer installed gives -1 and is skipped.
			int position = packageNames.indexOf(app.get(AppListDetailKey.app_name));
			if (position >= 0) {
				appListView.setItemChecked(position, true);
			}
		}
		appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				SparseBooleanArray checked = appListView.getCheckedItemPositions();
				// Delete then reinsert keeps the table equal to the checked set, so unchecking a
				// row simply leaves its package out.
				AppListDAO.deleteAllRecord();
				for (int i = 0; i < packageNames.size(); i++) {
					if (checked.get(i)) {
						AppListDAO.saveApp(packageNames.get(i));
					}
				}
			}
		});
	}
}
