/*
 * Source of a count; GooglePlayBilling treats a count above 10 as an expired trial.
 */
package app.settings;

public interface ResumeCounter {

  int getCount();
}
