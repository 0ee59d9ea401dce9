package support.app;

import android.app.Application;

/**
 * Application base of App; adds nothing of its own.
 */
public class BaseApplication extends Application {

}
