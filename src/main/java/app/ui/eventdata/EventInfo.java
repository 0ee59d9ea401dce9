/*
 * Read-only contract for displaying an event: its text fields, event type, category, amount and
 * the wrapped VBaseEvent; it declares no setters.
 */
package app.ui.eventdata;

import com.an.easybudget.common.enums.EventType;
import com.an.easybudget.sl.dto.VBaseEvent;
import com.an.easybudget.sl.dto.VItemCategory;

public interface EventInfo {
    String getDescription();
    String getHeader();
    String getAssociator();
    EventType getEventType();
    VBaseEvent getEvent();
    VItemCategory getItemCategory();
    double getAmount();
}
