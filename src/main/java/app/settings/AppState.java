/*
 * Static, mutable app-wide state: two change flags and a selected date.
 */
package app.settings;

import java.util.Date;

public class AppState {


  public static boolean dataChanged;

  public static Date selectedDate;

  public static boolean monthChanged;


}
