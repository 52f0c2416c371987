package com.belterex.callsms;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import java.util.HashMap;

/**
 * Accessibility service behind the settings screen's notifications row. It stores AcessOn while
 * it is connected, and a notification from an app stored in applist sends FlashIncomingSms the
 * same broadcast that SmsReceiver sends.
 */
public class FlashNotificationService extends AccessibilityService {

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		getSharedPreferences("FlashAlert", MODE_PRIVATE).edit().putInt("AcessOn", 1).commit();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		getSharedPreferences("FlashAlert", MODE_PRIVATE).edit().putInt("AcessOn", 0).commit();
		return super.onUnbind(intent);
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() != AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED
				|| event.getPackageName() == null) {
			return;
		}
		String packageName = event.getPackageName().toString();
		for (HashMap<String, String> app : AppListDAO.getAllApps(this)) {
			if (packageName.equals(app.get(AppListDetailKey.app_name))) {
				Intent mIntent = new Intent(this, FlashIncomingSms.class);
				mIntent.putExtra("forcelight", 1);
				sendBroadcast(mIntent);
				return;
			}
		}
	}

	@Override
	public void onInterrupt() {
	}
}
