/*
 * Runs reminder work that NotificationBroadcastReceiver queues, on JobIntentService's background
 * thread. A boot-flagged intent makes rescheduleAll pass each event with notification ids in the
 * next 100 days to store.scheduleReminder. Any other intent is a fired alarm: handleIntent loads
 * the event named by EVENT_ID, posts a notification under NOTIFICATION_ID, then re-arms it,
 * swapping the fired id for a fresh one in weekly events. The store, scheduler and now fields are
 * set by handleIntent before the helpers that read them run. Both paths stop early when
 * SettingsStore.isAlwaysTrue() and store.isSynced() are both false.
 */
package com.an.easybudget.ui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.holder.BaseEventCell;
import app.holder.DateSpan;
import app.holder.RecurrentDateTriple;
import app.holder.RecurrentWeekQuad;
import app.ui.calendar.AdvancedEventFragment;

import com.an.easybudget.app.App;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VCalendarDay;
import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import app.error.ErrorLogger;
import app.calendar.view2.DateUtils;
import app.calendar.view2.EventHelper;
import app.events.BudgetService;
import app.events.BudgetServiceFactory;
import app.settings.AppUtils;
import app.settings.SettingsStore;

/**
 * A service that handles notification alarms and shows an notification to the user.
 */
public class NotificationService extends JobIntentService {

    /**
     * Created anew on each rescheduleAll or handleIntent call and used by the handle helpers that
     * follow.
     */
    private BudgetService store;
    /**
     * Set only in handleIntent; handleWeeklyEvent draws new ids from it, so that path depends on
     * handleIntent having run first.
     */
    private AlarmNotificationScheduler scheduler;
    /**
     * Time of the alarm being handled, read by buildContent for the reminder text; the boot path
     * never sets it.
     */
    private Date now;

    /**
     * Unique job ID for this service.
     */
    private static final int JOB_ID = 1;


    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueue(Context context, Intent intent) {
        // Every intent is queued under the same JOB_ID, so they are handled one at a time by this
        // service.
        JobIntentService.enqueueWork(context, NotificationService.class, JOB_ID, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // From Android 8 the job scheduler binds to the service; JobIntentService hands it its
        // job engine here, so a null binder would leave the work undone.
        return super.onBind(intent);
    }

    /**
     * Called on a worker thread. The boot flag is the extra that NotificationBroadcastReceiver
     * adds for ACTION_BOOT_COMPLETED.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent.getBooleanExtra("IS_INTENT_ACTION_BOOT", false)) {
            rescheduleAll();
        } else {
            handleIntent(intent);
        }
    }

    /**
     * The window starts at today's truncated date and ends DateUtils.addDays(date, 100) later.
     * Each qualifying event is wrapped in a BaseEventCell before being handed to the store.
     */
    private void rescheduleAll() {
        try {
            store = BudgetServiceFactory.createService();

            if (!SettingsStore.isAlwaysTrue() && !store.isSynced()) {
                return ;
            }

            Calendar cal = Calendar.getInstance();
            cal.setTime(AppUtils.now());

            Date date = DateUtils.truncateToDay(cal.getTime());
            Date to = DateUtils.addDays(date, 100);
            ArrayList<VCalendarDay> days = (ArrayList<VCalendarDay>) store.getCalendarDays(new DateSpan(date, to));
            for (VCalendarDay day : days) {
                Collection<VBaseEvent> actualEvents = day.getEvents();
                for (VBaseEvent event : actualEvents) {
                    // Events whose id string is empty are skipped; every other event in the window
                    // goes to store.scheduleReminder.
                    if (event.getNotificationIds().equals("")) {
                        continue;
                    }

                    BaseEventCell row = new BaseEventCell(event);
                    store.scheduleReminder(row);
                }
            }
        } catch (Exception ex) {
            // An exception on any day ends the loop, so the events after it are not scheduled in
            // this run.
            ErrorLogger.logAndThrow(ex);
        }
    }

    /**
     * Schedules a repeating event or an actual event at a different time and or date.
     *
     * @param notificationId Unique notification identifier.
     */
    private void handleRecurrent(VBaseEvent event, int notificationId) {
        // Only the two recurrent types are re-armed; any other event type falls through with
        // nothing done. The weekly type is checked first.
        try {
            if (event instanceof VRecurrentWeekEvent) {
                handleWeeklyEvent((VRecurrentWeekEvent) event, notificationId);
            } else if (event instanceof VRecurrentDateEvent) {
                handleDateEvent((VRecurrentDateEvent) event, notificationId);
            }
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        }
    }

    /**
     * Reads now, so it must run after handleIntent sets it. The same reminder text fills both the
     * collapsed content text and the tvTime view of the popup layout, while tvName gets a fixed
     * prompt string.
     */
    private NotificationContent buildContent(VBaseEvent event) {
        NotificationContent content = new NotificationContent();

        RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.fragmentdialog_alert_popup);
        content.setText(EventHelper.getReminderTextForDate(event, now));

        remoteViews.setTextViewText(R.id.tvName, AppUtils.getResourceString(R.string.do_not_forget_to_input_your_budget_data));
        remoteViews.setTextViewText(R.id.tvTime, content.getText());

        content.setViews(remoteViews);
        return content;
    }

    private NotificationCompat.Builder buildNotification(PendingIntent contentIntent, NotificationContent notificationContent) {
        // On Android 8.0 and later, the notification is shown only if a channel with id
        // "CHANNEL_ID" exists, so it is created here. The vibration waits 1 s, then buzzes 2 s, pauses 1 s, buzzes 2 s
        // and pauses 1 s. The green light is on 1 s and off 5 s.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel("CHANNEL_ID", AppUtils.getResourceString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "CHANNEL_ID")
                .setSmallIcon(R.drawable.logo)
                .setTicker("")
                .setContentTitle("")
                .setContentText(notificationContent.getText())
                .setContent(notificationContent.getViews())
                .setContentIntent(contentIntent)
                .setVibrate(new long[]{1000, 2000, 1000, 2000, 1000})
                .setLights(Color.GREEN, 1000, 5000)
                .setAutoCancel(true);

        // The default notification sound for the device.
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(notificationSound);

        return builder;
    }

    /**
     * From Jelly Bean on, bigContentView gets the same RemoteViews, so the expanded notification
     * also shows the custom layout; before that only setContent applies. Posting under the alarm's
     * id means a later post with that id replaces this notification, and
     * AlarmNotificationScheduler.cancelNotification can remove it.
     */
    private void postNotification(int notificationId, NotificationContent notificationContent, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            throw new RuntimeException("NotificationManager could not be initialized");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Notification notification = builder.build();
            notification.bigContentView = notificationContent.getViews();
            notificationManager.notify(notificationId, notification);
        } else {
            builder.setContent(notificationContent.getViews());
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * A tap opens MainActivity with the same three extras that AlarmNotificationScheduler puts on
     * its alarm intent. Using notificationId as the request code keeps each notification's
     * PendingIntent separate, and FLAG_UPDATE_CURRENT refreshes the extras when one with that code
     * already exists.
     */
    private void showNotification(VBaseEvent event, int notificationId) {
        Context context = App.getAppContext();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("EVENT_ID", event.getPk_key());
        intent.putExtra("NOTIFICATION_ID", notificationId);
        intent.putExtra("FRAGMENT_NAME", AdvancedEventFragment.class.getSimpleName());

        PendingIntent contentIntent = PendingIntent
                .getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationContent notificationContent = buildContent(event);
        NotificationCompat.Builder builder = buildNotification(contentIntent, notificationContent);
        postNotification(notificationId, notificationContent, builder);
    }

    /**
     * scheduler.getNextId runs before the loop, so one new id is drawn and persisted even if no
     * entry matches. Every day whose id equals the fired id gets that new id; for example
     * "2:501,4:501,6:480," firing 501 with next id 502 becomes "2:502,4:502,6:480,". The quad
     * carries the event, the re-encoded ids, the fired id and the event again.
     */
    private void handleWeeklyEvent(VRecurrentWeekEvent event, int notificationId) throws Exception {
        int nextNotificationId = scheduler.getNextId();

        Map<Integer, Integer> ids = ReminderCodec.decode(event.getNotificationIds());
        Set<Entry<Integer, Integer>> pairs = ids.entrySet();
        for (Entry<Integer, Integer> pair : pairs) {
            if (pair.getValue() == notificationId) {
                pair.setValue(nextNotificationId);
            }
        }

        store.mergeRecurrentWeekEvent(new RecurrentWeekQuad(event, ReminderCodec.encode(ids), notificationId, event));
    }

    /**
     * Unlike the weekly case, no new id is drawn; the fired id goes into the triple with the event
     * as both the new and the previous value.
     */
    private void handleDateEvent(VRecurrentDateEvent event, int notificationId) throws Exception {
        store.mergeRecurrentDateEvent(new RecurrentDateTriple(event, notificationId, event));
    }

    /**
     * NOTIFICATION_ID falls back to -1 when the extra is missing. The notification is posted
     * before handleRecurrent, so a failure while re-arming still leaves it shown.
     */
    protected void handleIntent(Intent intent) {
        try {
            store = BudgetServiceFactory.createService();

            if (!SettingsStore.isAlwaysTrue() && !store.isSynced()) {
                return ;
            }

            now = AppUtils.now();
            String eventId = intent.getStringExtra("EVENT_ID");
            int notificationId = intent.getIntExtra("NOTIFICATION_ID", -1);
            VBaseEvent event = EventHelper.loadEvent(eventId);

            scheduler = new AlarmNotificationScheduler(getApplicationContext());
            showNotification(event, notificationId);
            handleRecurrent(event, notificationId);
        } catch (Exception ex) {
            ErrorLogger.logAndThrow(ex);
        }
    }

    /**
     * Notification class holding both text and a view.
     */
    private class NotificationContent {
        /**
         * Popup layout used for both the collapsed and the expanded content.
         */
        private RemoteViews views;
        /**
         * Reminder text from EventHelper, shown in tvTime and as the content text.
         */
        private String text;

        public RemoteViews getViews() {
            return views;
        }

        public String getText() {
            return text;
        }

        public void setViews(RemoteViews views) {
            this.views = views;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
