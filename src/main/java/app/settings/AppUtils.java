/*
 * Static helpers for the current time as a Date and for string lookup through the application
 * context's resources.
 */
package app.settings;

import com.an.easybudget.app.App;

import java.util.Date;

public class AppUtils {

  public static Date now() {
    return new Date();
  }

  public static String getResourceString(int id) {
    return App.getAppContext().getResources().getString(id);
  }

}
