/*
 * Holds a mode together with either a label, a count or a base event, depending on the constructor
 * used.
 */
package app.model.event;

import com.an.easybudget.sl.dto.VBaseEvent;

public class EventItem {

    private VBaseEvent event;

    private int count;
    private int mode;
    private String label;

    public EventItem(String label, int mode) {
        this.label=label;
        this.mode=mode;
    }

    public int getCount(){
        return count;
    }

    /**
     * Mode 0 means unset; no constructor rejects it. Fields a constructor does not set keep their
     * defaults, for example count 0.
     */
    public boolean isUnset(){
        return mode==0;
    }

    public EventItem(int count, int mode) {
        this.count=count;
        this.mode=mode;
    }

    public EventItem(int mode, VBaseEvent event) {
        this.label="";
        this.mode=mode;
        this.event=event;
    }
}
