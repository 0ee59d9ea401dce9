package app.model;

import com.an.easybudget.common.enums.EventType;

import java.util.Date;

/**
 * Base of the stored events. The store, the mapper and the manager each use their own names for
 * the same fields; those names are kept as aliases here.
 */
public abstract class ActualEvent implements Cloneable {
    private String key;
    private String parentKey;
    private String title;
    private String location;
    private String description;

    private Date startDate;
    private Date toDate;
    private long startTime;
    private long toTime;

    // The day of the calendar page this copy is shown on
    private Date calendarDate;

    private String associator;
    private int reminderInMinutes;
    private String notificationIds;
    private boolean template;

    private double amount;
    private ItemCategory category;
    private EventType eventType;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getId() { return key; }
    public void setId(String id) { key = id; }
    public String getPkKey() { return key; }
    public void setPkKey(String pkKey) { key = pkKey; }

    public String getParentId() {
        return parentKey;
    }

    public void setParentId(String parentKey) {
        this.parentKey = parentKey;
    }

    public String getRecurrentKey() { return parentKey; }

    public String getHeader() {
        return title;
    }

    public void setHeader(String header) {
        this.title = header;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Date getEndDate() { return toDate; }
    public void setEndDate(Date endDate) { toDate = endDate; }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getToTime() {
        return toTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }

    public long getEndTime() { return toTime; }
    public void setEndTime(long endTime) { toTime = endTime; }

    public Date getCalendarDate() {
        return calendarDate;
    }

    public void setCalendarDate(Date calendarDate) {
        this.calendarDate = calendarDate;
    }

    public Date getDate() { return calendarDate; }
    public void setDisplayDate(Date displayDate) { calendarDate = displayDate; }

    public String getAssociator() {
        return associator;
    }

    public void setAssociator(String associator) {
        this.associator = associator;
    }

    public String getCover() { return associator; }
    public void setCover(String cover) { associator = cover; }

    public int getReminderInMinutes() {
        return reminderInMinutes;
    }

    public void setReminderInMinutes(int reminderInMinutes) {
        this.reminderInMinutes = reminderInMinutes;
    }

    public int getReminderSetting() { return reminderInMinutes; }
    public void setReminderSetting(int minutes) { reminderInMinutes = minutes; }

    public String getNotificationIds() {
        return notificationIds;
    }

    public void setNotificationIds(String notificationIds) {
        this.notificationIds = notificationIds;
    }

    public String getReminderId() { return notificationIds; }
    public void setReminderId(String reminderId) { notificationIds = reminderId; }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isDateless() { return template; }
    public void setDateless(boolean dateless) { template = dateless; }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public ItemCategory getCategory() {
        return category;
    }

    public void setCategory(ItemCategory category) {
        this.category = category;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }
}
