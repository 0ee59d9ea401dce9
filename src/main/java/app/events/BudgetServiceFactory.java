/*
 * Wires the service stack together. A SQLite event store on the app context and a notification
 * scheduler go into an EventManager, and LocalBudgetService then uses that manager as its
 * repository.
 */
package app.events;

import app.data.SqliteEventStore;
import app.event.EventManager;

import com.an.easybudget.app.App;
import com.an.easybudget.ui.notification.AlarmNotificationScheduler;
import com.an.easybudget.ui.notification.NotificationScheduler;

public class BudgetServiceFactory {

    /**
     * Each call builds a new store, scheduler and manager, so two services made here share no
     * instances.
     */
    public static BudgetService createService() {

        SqliteEventStore eventStore = new SqliteEventStore(App.getAppContext());
        
        AlarmNotificationScheduler scheduler = new AlarmNotificationScheduler(App.getAppContext());
        
        EventManager manager = new EventManager(eventStore, scheduler);
        
        return new LocalBudgetService(manager);
    }
    
    /**
     * Same wiring as createService, but the given scheduler replaces the
     * AlarmNotificationScheduler that createService would build.
     */
    public static BudgetService createServiceWithNotifier(NotificationScheduler notifier) {
        
        SqliteEventStore eventStore = new SqliteEventStore(App.getAppContext());
        
        EventManager manager = new EventManager(eventStore, notifier);
        
        return new LocalBudgetService(manager);
    }
}
