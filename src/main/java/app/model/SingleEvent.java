package app.model;

public class SingleEvent extends ActualEvent {
    /**
     * A hidden (cancelled) single event is left out of the calendar days.
     */
    private boolean hidden;

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
