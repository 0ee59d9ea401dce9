/*
 * Holds the three event lists that make up a budget backup. BudgetExporter serializes it to JSON,
 * and BudgetImporter reads it back through Gson, which fills the fields by reflection.
 */
package app.backup;

import com.an.easybudget.sl.dto.VRecurrentDateEvent;
import com.an.easybudget.sl.dto.VRecurrentWeekEvent;
import com.an.easybudget.sl.dto.VSingleEvent;

import java.util.List;

public class BudgetData {
    /**
     * Gson uses these field names as the JSON keys, so renaming one changes the file format. A
     * file that lacks a key leaves that list null rather than empty.
     */
    private List<VSingleEvent> singleEvents;
    private List<VRecurrentWeekEvent> recurrentWeekEvents;
    private List<VRecurrentDateEvent> recurrentDateEvents;

    public BudgetData() {
    }


    public List<VRecurrentDateEvent> getRecurrentDateEvents() {
        return recurrentDateEvents;
    }

    public List<VRecurrentWeekEvent> getRecurrentWeekEvents() {
        return recurrentWeekEvents;
    }

    public List<VSingleEvent> getSingleEvents() {
        return singleEvents;
    }

    public void setRecurrentDateEvents(List<VRecurrentDateEvent> recurrentDateEvents) {
        this.recurrentDateEvents = recurrentDateEvents;
    }

    public void setRecurrentWeekEvents(List<VRecurrentWeekEvent> recurrentWeekEvents) {
        this.recurrentWeekEvents = recurrentWeekEvents;
    }

    public void setSingleEvents(List<VSingleEvent> singleEvents) {
        this.singleEvents = singleEvents;
    }

}
