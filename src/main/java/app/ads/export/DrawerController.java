/*
 * Wires the activity's drawer layout to an ActionBarDrawerToggle and holds back a fragment switch
 * until the drawer has closed. setupDrawer must run first, because every other method except
 * scheduleFragmentSwitch uses the layout or toggle it creates. A switch stored by
 * scheduleFragmentSwitch is posted to the handler from onDrawerClosed and then cleared.
 */
package app.ads.export;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import app.ui.callback.FragmentListener;

import com.nerenaapps.easybudget.R;

public class DrawerController {

    private final Activity activity;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private Runnable pendingAction;
    /**
     * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
     * this controller.
     */
    private Handler handler;

    public DrawerController(Activity activity) {
        this.activity = activity;
        this.handler = new Handler();
    }

    public void closeDrawer(View v) {
        drawerLayout.closeDrawer(v);
    }

    public void openDrawer(int gravity) {
        drawerLayout.openDrawer(gravity);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    public void setDrawerLockMode(int mode) {
        drawerLayout.setDrawerLockMode(mode);
    }

    // The fragment switch runs once the drawer callback posts it
    public void scheduleFragmentSwitch(final Fragment fragment, final FragmentListener controller) {
        // Only one action is held, so a second call before the drawer closes replaces the first.
        this.pendingAction = new Runnable() {
            @Override
            public void run() {
                controller.onFragmentRequested(fragment);
            }
        };
    }

    public void setupDrawer() {
        drawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(
                activity,
                drawerLayout,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                activity.invalidateOptionsMenu();
                // Posting instead of running inline lets the close callback return before the
                // fragment switch starts, and clearing stops a later close from repeating the
                // switch.
                if (pendingAction != null) {
                    handler.post(pendingAction);
                    pendingAction = null;
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    public void syncDrawerState() {
        drawerToggle.syncState();
    }
}
