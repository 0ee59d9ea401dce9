/*
 * Carries one budget event between layers: header, description, amount, category, date range,
 * times, reminder, notification ids and event type. It is the base class for the single, weekly
 * and date-recurrent event classes, which add their own fields. Instances sort by header, ignoring
 * case. clone makes a shallow copy, so the Date fields and the category object stay shared with
 * the original.
 */
package com.an.easybudget.sl.dto;

import com.an.easybudget.common.enums.EventType;

import java.io.Serializable;
import java.util.Date;

public class VBaseEvent implements Serializable, Cloneable, Comparable<VBaseEvent> {
    protected String associator;
    protected String pk_key;
    protected String fk_recurrentEvent;

    protected String header;
    protected String description;

    // Range
    protected Date startDate;
    protected Date toDate;

    // Time
    protected long startTime;
    protected long toTime;

    protected Date calendarDate;

    /**
     * A plain double with no currency or rounding applied here.
     */
    private double mAmount;
    private VItemCategory mItemCategory;

    /**
     * Is 0 until setReminderInMinutes is called.
     */
    protected int reminderInMinutes;
    protected String location;

    protected boolean isTemplate;

    private String notificationIds;

    /**
     * Is null until setEventType is called.
     */
    private EventType eventType;


    /**
     * Object.clone copies each field's value; it works only because the class implements
     * Cloneable, and it also copies subclass fields.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }


    public boolean isTemplate() {
        return isTemplate;
    }


    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }


    public Date getStartDate() {
        return startDate;
    }


    /**
     * Orders by header without regard to case, so "apple" sorts before "Banana". A null header on
     * either side throws NullPointerException. Two events whose headers differ only in case
     * compare as 0, so a sorted set keeps just one of them.
     */
    @Override
    public int compareTo(VBaseEvent o) {
        return this.getHeader().compareToIgnoreCase(o.getHeader());
    }


    public String getPk_key() {
        return pk_key;
    }

    public String getFk_recurrentEvent() {
        return fk_recurrentEvent;
    }


    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

 

    public String getAssociator() {
        return associator;
    }

    public void setAssociator(String associator) {
        this.associator = associator;
    }


    public double getAmount() {
        return mAmount;
    }

    public void setAmount(double amount) {
        mAmount = amount;
    }


    public VItemCategory getItemCategory() {
        return mItemCategory;
    }

    public void setItemCategory(VItemCategory itemCategory) {
        mItemCategory = itemCategory;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public long getStartTime() {
        return startTime;
    }


    public long getToTime() {
        return toTime;
    }


    public Date getToDate() {
        return toDate;
    }


    public Date getCalendarDate() {
        return calendarDate;
    }





    public int getReminderInMinutes() {
        return reminderInMinutes;
    }

    public void setReminderInMinutes(int reminderInMinutes) {
        this.reminderInMinutes = reminderInMinutes;
    }



    public String getNotificationIds() {
        return notificationIds;
    }

    public void setNotificationIds(String notificationIds) {
        this.notificationIds = notificationIds;
    }



    public void setTemplate(boolean template) {
        isTemplate = template;
    }

    public void setFk_recurrentEvent(String fk_recurrentEvent) {
        this.fk_recurrentEvent = fk_recurrentEvent;
    }

   public void setPk_key(String pk_key) {
        this.pk_key = pk_key;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setToTime(long toTime) {
        this.toTime = toTime;
    }


    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }


    public void setCalendarDate(Date calendarDate) {
        this.calendarDate = calendarDate;
    }




}
