package app.ui.callback;

import android.widget.ArrayAdapter;

import com.an.easybudget.sl.dto.VBaseEvent;

/**
 * Callback fired after an event is edited; also passes the event list adapter.
 */
public interface EventEditListener {
    public abstract void onEventEdited(VBaseEvent baseEvent, ArrayAdapter<VBaseEvent> adapter);
}
