package app.budget.core.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.nerenaapps.easybudget.R;

/**
 * Hands the user over to other apps: a share chooser and the store page of this app.
 */
public class ExternalActions {

    private static String storeLink(Activity activity) {
        return "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
    }

    /**
     * Lets the user pick another app to send the link of this app to.
     */
    public static void openChooser(Activity activity) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, storeLink(activity));
        activity.startActivity(Intent.createChooser(sendIntent, activity.getString(R.string.other_apps)));
    }

    /**
     * Opens the store page of this app, where it can be rated.
     */
    public static void openLink(Activity activity) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity)));
        activity.startActivity(browserIntent);
    }
}
