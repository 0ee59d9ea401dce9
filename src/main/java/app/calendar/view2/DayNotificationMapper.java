package app.calendar.view2;

import com.an.easybudget.ui.notification.NotificationScheduler;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DayNotificationMapper {
    /**
     * Creates a mapping between weekday numbers and notification IDs.
     *
     * Each enabled day in the weekday map is assigned a new notification
     * ID obtained from the NotificationScheduler. IDs are NOT stable - they
     * are allocated fresh each time this method is called.
     *
     * @param scheduler the scheduler that hands out notification IDs
     * @param weekdayMapJson serialized weekday-to-boolean map
     * @return a map in which keys are weekday numbers (Calendar.SUNDAY..Calendar.SATURDAY)
     *         and values are newly generated notification IDs
     * @throws Exception if the weekday map cannot be parsed
     */
    public static Map<Integer, Integer> mapReminderIds(
            NotificationScheduler scheduler,
            String weekdayMapJson) throws Exception {

        Map<Integer,Boolean> weekdayMap =
                EventHelper.parseWeekdays(weekdayMapJson);

        Map<Integer,Integer> result = new HashMap<>();

        // todo IDs do NOT stay the same for the same day, they are calling a generating function
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            // Days that are missing or mapped to false get no entry. A null value would fail when
            // unboxed.
            if (weekdayMap.containsKey(day) && weekdayMap.get(day)) {
                // One ID is drawn per enabled day in Sunday-to-Saturday order, so five enabled
                // days use five IDs on every call.
                int nId = scheduler.getNextId();
                result.put(day, nId);
            }
        }

        return result;
    }
}
