/*
 * Forwards every broadcast it receives to FlashIncomingSms with "forcelight" set to 1, after
 * logging the action. It sends through the application context and does no filtering or parsing of
 * the message itself.
 */
package com.belterex.callsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SmsReceiver extends BroadcastReceiver {

    private static final String TAG = SmsReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.v("NEW SMS EVENT FIRE", "YES " + intent.getAction());


        Log.e("Flash", "SmsReceiver is called!");

        Intent mIntent = new Intent(context, FlashIncomingSms.class);
        mIntent.putExtra("forcelight", 1);
        context.getApplicationContext().sendBroadcast(mIntent);

    }

}
