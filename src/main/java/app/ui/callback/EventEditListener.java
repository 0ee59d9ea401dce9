package app.ui.callback;

import android.widget.ArrayAdapter;

import com.an.easybudget.sl.dto.VBaseEvent;

/**
 * Callback fired when an event is long-clicked; also passes the event list adapter.
 */
public interface EventEditListener {
    public abstract void onEventLongClicked(VBaseEvent baseEvent, ArrayAdapter<VBaseEvent> adapter);
}
