package app.settings;

import java.util.Date;

public class AppState {


  /**
   * Static fields live only as long as the process and are not persisted.
   */
  public static boolean premiumActive;

  public static Date trialEndDate;

  public static boolean monthChanged;


}
