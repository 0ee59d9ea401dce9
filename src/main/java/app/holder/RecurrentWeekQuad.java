package app.holder;

import com.an.easybudget.sl.dto.VRecurrentWeekEvent;

/**
 * Groups two recurrent week events with the reminder ids and the reminder id to keep, all stored as given. The constructor
 * does no null or range checks.
 */
public class RecurrentWeekQuad {
  private final VRecurrentWeekEvent firstEvent;
  private final String reminderIds;
  private final int keptReminderId;
  private final VRecurrentWeekEvent secondEvent;
  public RecurrentWeekQuad(VRecurrentWeekEvent first, String reminderIds, int keptReminderId, VRecurrentWeekEvent second) {
    this.firstEvent = first;
    this.reminderIds = reminderIds;
    this.keptReminderId = keptReminderId;
    this.secondEvent = second;
  }
  public VRecurrentWeekEvent getFirstEvent() {
    return this.firstEvent;
  }
  public String getReminderIds() {
    return this.reminderIds;
  }
  public VRecurrentWeekEvent getSecondEvent() {
    return this.secondEvent;
  }
  public int getKeptReminderId() {
    return this.keptReminderId;
  }
}
