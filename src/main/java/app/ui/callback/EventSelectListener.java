package app.ui.callback;

import android.widget.ArrayAdapter;

import com.an.easybudget.sl.dto.VBaseEvent;

/**
 * Callback fired when an event is selected; also passes the event list adapter.
 */
public interface EventSelectListener {
    public abstract void onEventSelected(VBaseEvent event, ArrayAdapter<VBaseEvent> adapter);
}
