/*
 * Holds a mode together with either a label or a count; the fields a constructor leaves out keep
 * their defaults.
 */
package app.model.slot;

public class SlotCounter {

    private String label;
    private int mode;
    private int count;

    public SlotCounter(String label, int mode) {
        this.label=label;
        this.mode=mode;
    }

    public int getCount(){
        return count;
    }

    /**
     * Mode 0 reads as unset; the constructors accept any mode, including 0.
     */
    public boolean isUnset(){
        return mode==0;
    }

    public SlotCounter(int count, int mode) {
        this.count=count;
        this.mode=mode;
    }

    public SlotCounter(int mode) {
        this.label="";
        this.mode=mode;
    }
}
