/*
 * Pairs an event type with display text.
 */
package app.model.label;

import com.an.easybudget.common.enums.ActualVEventType;

public class LabeledEventType {

    private final ActualVEventType eventType;
    private String label;

    public LabeledEventType(ActualVEventType eventType, String label) {
        this.eventType=eventType;
        this.label=label;
    }

    public ActualVEventType getEventType() {
        return eventType;
    }

    @Override
    public String toString(){
        return this.label;
    }
}
