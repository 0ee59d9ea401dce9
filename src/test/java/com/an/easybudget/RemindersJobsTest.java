/*
 * Tests of the reminder features that save items with reminders through MainActivity and then
 * check ShadowAlarmManager's scheduled alarms for their type, trigger time and intent extras. When
 * an alarm fires, or the device boots, deliver() hands the intent to the receiver named in the
 * manifest. runJob() then plays the job scheduler's part, using the JobInfo and work items that
 * RecordingJobScheduler captured when the receiver enqueued them. The @Before method clears the
 * app's static state and that captured work, so no test sees another test's alarms or jobs. Every
 * UI helper settles the main looper after acting, so later assertions see the finished result.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobWorkItem;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.PersistableBundle;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.ui.model.CountedLabel;

import com.an.easybudget.ui.activities.MainActivity;
import com.an.easybudget.ui.notification.NotificationBroadcastReceiver;
import com.an.easybudget.ui.notification.NotificationService;
import com.an.easybudget.ui.notification.ReminderItem;
import com.nerenaapps.easybudget.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Reminders and notifications (jobs 21, 34, 35, 36): the editor's reminder picker and the alarm it
 * arms, the notification when the alarm fires, the re-arm after boot and the daily budget reminder.
 * Robolectric keeps no work that is queued for a JobIntentService, so RecordingJobScheduler keeps it
 * and runJob hands it to the service the way the job scheduler does from Android 8.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RemindersJobsTest.RecordingJobScheduler.class)
public class RemindersJobsTest {

    /** The job scheduler as Robolectric models it, keeping the work queued with each job. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class RecordingJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Work items enqueued since the last reset, oldest first. runJob sizes its latch from this
         * queue, and dequeueWork polls it empty. It is static because Robolectric creates the
         * shadow, not the test, so clearWork must empty it before each test.
         */
        static final ArrayDeque<JobWorkItem> WORK = new ArrayDeque<>();
        /**
         * The last JobInfo passed to enqueue. runJob reads its service and id, so runJob needs an
         * enqueue to have happened first in the same test.
         */
        static JobInfo job;

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem work) {
            // Records the job and work before delegating, so the base shadow's own bookkeeping
            // still happens and the returned result is unchanged.
            RecordingJobScheduler.job = job;
            WORK.add(work);
            return super.enqueue(job, work);
        }
    }

    @Before
    public void clearWork() {
        // Resets the app's static state first, then the recorded job data, so a test starts with
        // no queued work and no job.
        AppTestSupport.resetStaticState();
        RecordingJobScheduler.WORK.clear();
        RecordingJobScheduler.job = null;
    }

    private Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private String text(int id) {
        return app().getString(id);
    }

    private ShadowAlarmManager alarmManager() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
    }

    private List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return alarmManager().getScheduledAlarms();
    }

    private int notificationId(ShadowAlarmManager.ScheduledAlarm alarm) {
        // Defaults to -1 when the extra is missing, which the tests' "> 0" and inequality checks
        // would then reject.
        return shadowOf(alarm.operation).getSavedIntent().getIntExtra("NOTIFICATION_ID", -1);
    }

    /** A day from today at the given hour; new items start at 08:00. */
    private Calendar day(int daysFromToday, int hour) {
        // Uses the default time zone and locale calendar. For example, day(3, 8) is 08:00:00.000
        // three days from now, and day(3, 7) is one hour earlier, which matches a one-hour-before
        // reminder.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, daysFromToday);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    private void click(MainActivity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Settling after the click runs the work the click posted, such as dialogs and fragment
        // changes, before the caller looks for them.
        AppTestSupport.settle();
    }

    /** Opens the item editor with the month screen's add button and fills title and amount. */
    private void openEditor(MainActivity activity, String title) {
        click(activity, R.id.imgBtnAddEvent);
        ((EditText) activity.findViewById(R.id.etItemTitle)).setText(title);
        ((EditText) activity.findViewById(R.id.etItemAmount)).setText("100");
    }

    /** Sets the day in the open date picker and presses its OK button. */
    private void pickDate(Calendar date) {
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as is updateDate's month argument, so the value passes
        // straight through.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();
    }

    /** Taps the entry with the given code in the open menu dialog. */
    private void chooseMenu(int code) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.lstMenuItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Entries are matched by their CountedLabel count rather than their position, so a
            // change in menu order does not move the tap.
            if (((CountedLabel) list.getAdapter().getItem(i)).getCount() == code) {
                list.performItemClick(null, i, i);
                AppTestSupport.settle();
                return;
            }
        }
        // Fails the test when the open menu has no entry with that count.
        throw new AssertionError("no menu entry " + code);
    }

    /** Picks a reminder in the editor's reminder picker by its text and presses Choose. */
    private void chooseReminder(MainActivity activity, int textId) {
        click(activity, R.id.tvChooseReminder);
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView list = picker.findViewById(R.id.lstReminderItems);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Options are matched by their displayed text against the string resource, so the
            // match follows the current locale's strings.
            if (((ReminderItem) list.getAdapter().getItem(i)).getText().equals(text(textId))) {
                list.performItemClick(null, i, i);
                // The item click only selects the option; the Choose button confirms it and closes
                // the picker.
                picker.findViewById(R.id.imgBtnChooseReminder).performClick();
                AppTestSupport.settle();
                return;
            }
        }
        throw new AssertionError("no reminder option " + text(textId));
    }

    private void save(MainActivity activity) {
        click(activity, R.id.imgBtnSaveEvent);
        // Every save is checked by its confirmation toast, so a rejected save fails here rather
        // than in a later alarm assertion.
        assertEquals(text(R.string.item_created), ShadowToast.getTextOfLatestToast());
    }

    /** Saves a single item on the given day (08:00) with a reminder. */
    private void saveSingle(MainActivity activity, Calendar on, int reminderTextId) {
        openEditor(activity, "Rent");
        click(activity, R.id.tvEventStartDate);
        pickDate(on);
        chooseReminder(activity, reminderTextId);
        save(activity);
    }

    /**
     * Ordered Sunday first to line up with Calendar.DAY_OF_WEEK, where SUNDAY is 1. For example, a
     * Monday gives 2, minus 1 is index 1, which is chkMonday.
     */
    private static final int[] WEEKDAY_BOXES = {R.id.chkSunday, R.id.chkMonday, R.id.chkTuesday,
            R.id.chkWednesday, R.id.chkThursday, R.id.chkFriday, R.id.chkSaturday};

    /** Saves a weekly series from today, forever, on the weekday of the given day, with a reminder. */
    private void saveWeekly(MainActivity activity, Calendar on, int reminderTextId) {
        openEditor(activity, "Gym");
        ((Spinner) activity.findViewById(R.id.spnEventTypes)).setSelection(2);
        AppTestSupport.settle();
        click(activity, R.id.tvRecurrentWeekEventEndDate);
        chooseMenu(66);
        ((CheckBox) activity.findViewById(WEEKDAY_BOXES[on.get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
        chooseReminder(activity, reminderTextId);
        save(activity);
    }

    /** Delivers a broadcast to the receiver that the manifest declares for it, as Android does. */
    private void deliver(Intent intent) throws Exception {
        // Resolves the receiver from the manifest, as the system would. Exactly one match is
        // required, so a missing or doubled declaration fails here.
        List<ResolveInfo> receivers = app().getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        // Creates a fresh receiver by its declared class name through its no-argument constructor,
        // then calls onReceive directly with the application context.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        receiver.onReceive(app(), intent);
    }

    /**
     * Runs NotificationService's pending job as the job scheduler does from Android 8: binds the
     * service, starts the job and hands it the queued work, then waits until the work is done.
     */
    private void runJob() throws Exception {
        JobInfo job = RecordingJobScheduler.job;
        assertEquals(NotificationService.class.getName(), job.getService().getClassName());
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        // onBind returns the binder of the JobService engine. Wrapping it with asInterface lets
        // the test call startJob just as the scheduler would.
        IJobService engine = IJobService.Stub.asInterface(service.onBind(new Intent()));
        // The latch takes the queue size before any work is taken out, so it waits for exactly one
        // completeWork call per queued item.
        final CountDownLatch done = new CountDownLatch(RecordingJobScheduler.WORK.size());
        IJobCallback callback = new IJobCallback.Stub() {
            // Hands out queued items in order. An empty queue gives null, which tells the service
            // that no work is left.
            @Override public JobWorkItem dequeueWork(int jobId) { return RecordingJobScheduler.WORK.poll(); }
            @Override public boolean completeWork(int jobId, int workId) { done.countDown(); return true; }
            // This callback and the ones after it are not needed to count finished work, so they
            // do nothing.
            @Override public void jobFinished(int jobId, boolean reschedule) { }
            @Override public void acknowledgeStartMessage(int jobId, boolean ongoing) { }
            @Override public void acknowledgeStopMessage(int jobId, boolean reschedule) { }
            @Override public void acknowledgeGetTransferredDownloadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void acknowledgeGetTransferredUploadBytesMessage(int jobId, int workId, long bytes) { }
            @Override public void updateEstimatedNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void updateTransferredNetworkBytes(int jobId, JobWorkItem item, long down, long up) { }
            @Override public void setNotification(int jobId, int id, Notification n, int policy) { }
        };
        // The callback's binder goes into the parameters, so the service's dequeue and complete
        // calls reach the stub above.
        engine.startJob(new JobParameters(callback.asBinder(), null, job.getId(), new PersistableBundle(), null,
                null, 0, false, false, false, null, null, null));
        // The work finishes asynchronously, so the looper is settled repeatedly, up to 200 rounds.
        // The loop stops as soon as every item has reported completion.
        for (int i = 0; i < 200 && done.getCount() > 0; i++) {
            AppTestSupport.settle();
        }
        assertEquals("the queued work was not done", 0, done.getCount());
        // One more settle runs anything the finished work posted to the main looper, such as new
        // alarms or notifications.
        AppTestSupport.settle();
    }

    @Test
    public void reminderOnSingleItemArmsExactAlarm() {
        MainActivity activity = AppTestSupport.start();
        // The item falls three days ahead at 08:00 with a one-hour reminder, so the single alarm
        // must trigger at 07:00 that day.
        saveSingle(activity, day(3, 8), R.string.remind_1hour_before_start_time);

        assertEquals(1, alarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(day(3, 7).getTimeInMillis(), alarm.getTriggerAtMs());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationBroadcastReceiver.class.getName(), fired.getComponent().getClassName());
        // The event id extra of a single item contains "SE", and the notification id must be
        // positive.
        assertTrue(fired.getStringExtra("EVENT_ID").contains("SE"));
        assertTrue(fired.getIntExtra("NOTIFICATION_ID", -1) > 0);
    }

    @Test
    public void reminderPickerChecksStartAndChoice() {
        MainActivity activity = AppTestSupport.start();
        openEditor(activity, "Rent");
        click(activity, R.id.tvEventStartDate);
        // Yesterday's start is already past, so the reminder picker is refused with a toast, and
        // the latest dialog is still the date picker.
        pickDate(day(-1, 8));
        click(activity, R.id.tvChooseReminder);
        assertEquals(text(R.string.start_time_has_passed), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);

        click(activity, R.id.tvEventStartDate);
        pickDate(day(3, 8));
        click(activity, R.id.tvChooseReminder);
        Dialog picker = ShadowDialog.getLatestDialog();
        // 1 and 2 weeks before would lie in the past, so only 7 of the 9 options are offered
        assertEquals(7, ((ListView) picker.findViewById(R.id.lstReminderItems)).getAdapter().getCount());
        // Pressing Choose with nothing selected must show a toast and leave the picker open.
        picker.findViewById(R.id.imgBtnChooseReminder).performClick();
        AppTestSupport.settle();
        assertEquals(text(R.string.an_alternative_must_first_be_chosen), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isShowing());
    }

    @Test
    public void reminderOnWeeklyAndMonthlySeriesArmsNextOccurrence() {
        MainActivity activity = AppTestSupport.start();
        // A weekly series on tomorrow's weekday with a two-hour reminder arms one alarm, at 06:00
        // tomorrow.
        saveWeekly(activity, day(1, 8), R.string.remind_2hours_before_start_time);
        assertEquals(1, alarms().size());
        assertEquals(day(1, 6).getTimeInMillis(), alarms().get(0).getTriggerAtMs());
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("EVENT_ID").contains("RWE"));

        openEditor(activity, "Phone bill");
        ((Spinner) activity.findViewById(R.id.spnEventTypes)).setSelection(3);
        AppTestSupport.settle();
        click(activity, R.id.tvRecurrentDateEventEndDate);
        chooseMenu(66);
        click(activity, R.id.tvRecurrentDateEventStartDay);
        // The monthly day is the day of month two days ahead. With a one-day reminder, the alarm
        // is expected at 08:00 tomorrow.
        chooseMenu(day(2, 8).get(Calendar.DAY_OF_MONTH));
        chooseReminder(activity, R.string.remind_1_day_before_start_time);
        save(activity);

        assertEquals(2, alarms().size());
        // The monthly alarm is expected second in the list, after the weekly one saved first.
        ShadowAlarmManager.ScheduledAlarm monthly = alarms().get(1);
        assertEquals(day(1, 8).getTimeInMillis(), monthly.getTriggerAtMs());
        assertTrue(shadowOf(monthly.operation).getSavedIntent().getStringExtra("EVENT_ID").contains("RDE"));
    }

    @Test
    public void firedReminderPostsNotificationAndArmsSeriesAgain() throws Exception {
        MainActivity activity = AppTestSupport.start();
        // The reminder is at start time, so the weekly alarm is set for 08:00 tomorrow and carries
        // the first notification id.
        saveWeekly(activity, day(1, 8), R.string.remind_at_start_time);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().get(0);
        int firstId = notificationId(alarm);

        // The alarm is fired early, today. Its saved intent then goes to the manifest receiver,
        // and the job it enqueues is run to completion.
        alarmManager().fireAlarm(alarm);
        deliver(shadowOf(alarm.operation).getSavedIntent());
        runJob();

        NotificationManager manager = app().getSystemService(NotificationManager.class);
        // The notification is posted under the id the alarm carried, on channel "CHANNEL_ID", and
        // that channel must exist.
        Notification shown = shadowOf(manager).getNotification(firstId);
        assertEquals("CHANNEL_ID", shown.getChannelId());
        assertNotNull(manager.getNotificationChannel("CHANNEL_ID"));
        // Tapping the notification opens MainActivity with the FRAGMENT_NAME extra set to
        // "AdvancedEventFragment".
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("AdvancedEventFragment", tap.getStringExtra("FRAGMENT_NAME"));

        // The series is armed again for its next occurrence, under a new id for that weekday
        assertEquals(1, alarms().size());
        assertNotEquals(firstId, notificationId(alarms().get(0)));
        // The alarm was fired before tomorrow's 08:00 occurrence, so the next occurrence counted
        // from now is still that same time.
        assertEquals(day(1, 8).getTimeInMillis(), alarms().get(0).getTriggerAtMs());
    }

    @Test
    public void bootBroadcastRearmsReminders() throws Exception {
        MainActivity activity = AppTestSupport.start();
        saveSingle(activity, day(3, 8), R.string.remind_1hour_before_start_time);
        saveWeekly(activity, day(1, 8), R.string.remind_at_start_time);
        assertEquals(2, alarms().size());
        List<ShadowAlarmManager.ScheduledAlarm> before = alarms();

        // A reboot clears every alarm; Android then sends its boot broadcast
        for (ShadowAlarmManager.ScheduledAlarm alarm : before) {
            // Each alarm is cancelled by its PendingIntent, which leaves no scheduled alarm, as
            // after a reboot.
            app().getSystemService(AlarmManager.class).cancel(alarm.operation);
        }
        assertTrue(alarms().isEmpty());
        // The boot broadcast must resolve to one receiver, and that receiver enqueues the job run
        // next.
        deliver(new Intent(Intent.ACTION_BOOT_COMPLETED));
        runJob();

        assertEquals(2, alarms().size());
        for (int i = 0; i < 2; i++) {
            // Re-armed alarms must match the originals one to one, in the same order, with the
            // same trigger time and the same notification id.
            assertEquals(before.get(i).getTriggerAtMs(), alarms().get(i).getTriggerAtMs());
            assertEquals(notificationId(before.get(i)), notificationId(alarms().get(i)));
        }
    }

    @Test
    public void dailyBudgetReminderIsSetAndTurnedOff() {
        MainActivity activity = AppTestSupport.start();
        AppTestSupport.openFromDrawer(activity, 400);
        TextView startTime = activity.findViewById(R.id.tvStartTime);
        // Before anything is set, the start time label shows the not-set text.
        assertEquals(text(R.string.not_set), startTime.getText().toString());

        click(activity, R.id.tvStartTime);
        chooseMenu(5000);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 20:30 in the time picker and confirms it with OK.
        picker.updateTime(20, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.settle();

        Calendar at = day(0, 20);
        at.set(Calendar.MINUTE, 30);
        // The expected trigger is the next 20:30. If the test runs at 21:00, today's 20:30 has
        // passed and tomorrow's is expected; at 10:00, today's is expected.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        assertEquals(1, alarms().size());
        assertEquals(at.getTimeInMillis(), alarms().get(0).getTriggerAtMs());
        // The daily reminder's alarm carries an event id containing "RDE", and the label no longer
        // shows the not-set text.
        assertTrue(shadowOf(alarms().get(0).operation).getSavedIntent().getStringExtra("EVENT_ID").contains("RDE"));
        assertFalse(text(R.string.not_set).equals(startTime.getText().toString()));

        click(activity, R.id.tvStartTime);
        // This menu choice must cancel the alarm and put the label back to the not-set text.
        chooseMenu(6000);
        assertTrue(alarms().isEmpty());
        assertEquals(text(R.string.not_set), startTime.getText().toString());
    }
}
