package app.model;

import java.util.Date;

/**
 * The single row of app parameters: the last notification id and the subscription state.
 */
public class Parameters {
    private String id;
    // -1 means that no notification id was handed out yet
    private int notificationId = -1;
    private boolean hasSubscription;
    private Date subscriptionVerificationDate;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public boolean hasSubscription() {
        return hasSubscription;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public Date getSubscriptionVerificationDate() {
        return subscriptionVerificationDate;
    }

    public void setSubscriptionVerificationDate(Date subscriptionVerificationDate) {
        this.subscriptionVerificationDate = subscriptionVerificationDate;
    }
}
