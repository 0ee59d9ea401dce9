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
        // Android's boot broadcast re-arms every reminder; an alarm intent is passed on unchanged.
        // Either way onReceive only queues work and returns.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            intent.putExtra("IS_INTENT_ACTION_BOOT", true);
        }
        NotificationService.enqueue(context, intent);
    }
}
