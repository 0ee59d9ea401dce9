package com.an.easybudget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import androidx.core.app.JobIntentService;
import androidx.fragment.app.Fragment;

import app.data.sqlite.DatabaseManager;
import app.settings.AppState;
import app.settings.SettingsStore;
import app.ui.model.RankedLabel;

import com.an.easybudget.ui.activities.MainActivity;
import com.nerenaapps.easybudget.R;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/**
 * Drives the app the way a user does: starts MainActivity past the start-up dialogs and opens
 * screens from the drawer. The screens load on a worker thread, so settle() lets both sides run.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Robolectric gives each test a new app and data folder but keeps the app's static fields, so
     * they are cleared here: else the database manager would keep the first test's database, and
     * JobIntentService the first test's job scheduler.
     */
    public static void resetStaticState() {
        try {
            for (String name : new String[] {"instance", "helper"}) {
                Field field = DatabaseManager.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, null);
            }
            Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppState.dataChanged = false;
        AppState.selectedDate = null;
        AppState.monthChanged = false;
    }

    /** Marks every start-up dialog as already seen, so the start goes to the preferred view. */
    public static void skipStartDialogs() {
        resetStaticState();
        SettingsStore.setShowCreatorNotResponsibleInfo(false);
        SettingsStore.setHasMadeAdConsent(true);
        SettingsStore.setShowGotoMenuDialog(false);
        SettingsStore.setShowWhyBuyPremiumDialog(false);
        SettingsStore.setShowYouHavePremiumDialog(false);
        SettingsStore.setShowHelpInstructionDialog(false);
        SettingsStore.setShowAllPremiumFreeDialog(false);
        SettingsStore.setShowNewFunctionsDialog(false);
    }

    /** Starts MainActivity as Android would, after skipStartDialogs, and lets the first screen load. */
    public static MainActivity start() {
        skipStartDialogs();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    /** Opens the drawer with its button and taps the entry with the given menu code. */
    public static void openFromDrawer(MainActivity activity, int code) {
        activity.findViewById(R.id.btnSettingsMenu).performClick();
        animate(activity);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            if (((RankedLabel) drawer.getAdapter().getItem(position)).getId() == code) {
                drawer.performItemClick(drawer.getChildAt(position), position, position);
                animate(activity);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + code);
    }

    public static Fragment currentScreen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    /**
     * Runs the drawer's slide to its end. The drawer moves in computeScroll, which only a draw pass
     * calls, and nothing draws the window here, so the test draws it frame by frame.
     */
    public static void animate(Activity activity) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    /** Runs the main looper and gives the screens' worker threads time to finish their loads. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
