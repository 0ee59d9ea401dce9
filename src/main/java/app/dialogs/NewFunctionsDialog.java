/*
 * Announces new functions in a non-cancelable dialog that closes on either of two taps. setUp
 * wires the OK button and the screenshot image, and both route through closeWithAccept. That
 * method clears the new-functions flag in SettingsStore, dismisses, and then calls the
 * ReloadListener set through setListener.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import app.settings.SettingsStore;
import app.ui.callback.ReloadListener;

import com.nerenaapps.easybudget.R;

public class NewFunctionsDialog extends AlertDialog implements View.OnClickListener {

    private final Context context;
    private ReloadListener listener;

    private View view;

    public NewFunctionsDialog(Context context) {
        super(context);
        this.context = context;
    }

    private Button getOkButton() {
        return (Button) view.findViewById(R.id.btnOk);
    }

    private ImageView getScreenshotView() {
        return (ImageView) view.findViewById(R.id.ivScreenshot);
    }

    /**
     * Both tap targets share this method, so the outcome is identical whichever one the user taps.
     * The flag is written before the reload begins.
     */
    private void closeWithAccept() {
        SettingsStore.setShowNewFunctionsDialog(false);
        this.dismiss();
        listener.onReload();
    }

    public void setUp() {
        // Inflated without a parent because setView supplies the container.
        view = LayoutInflater.from(context).inflate(R.layout.dialog_new_functions_for_all, null);
        setView(view);

        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);

        getOkButton().setOnClickListener(this);
        getScreenshotView().setOnClickListener(this);
    }

    public void setListener(ReloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if(v == view.findViewById(R.id.btnOk)) {
            closeWithAccept();
        }
        else if(v == view.findViewById(R.id.ivScreenshot)) {
            closeWithAccept();
        }
    }

    /* Overridden internal dialog functions */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() == null) {
            throw new RuntimeException("getWindow is null!");
        }

        // Must precede super.onCreate, because features cannot be requested once the content is
        // installed.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
