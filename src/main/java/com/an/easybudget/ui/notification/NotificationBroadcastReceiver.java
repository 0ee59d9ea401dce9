package com.an.easybudget.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives alarm messages.
 */
public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Passes the alarm intent on unchanged, so onReceive only queues work and returns.
        NotificationService.enqueue(context, intent);
    }
}
