/*
 * Robolectric test of a first start: once static state is cleared, MainActivity must come up with
 * the terms-of-service dialog showing. The window and the dialog are then each laid out and drawn
 * into a PNG file.
 */
package com.an.easybudget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.dialogs.TermsOfServiceDialog;

import com.an.easybudget.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as Android would (the manifest's Application first, then MainActivity) and leaves
 * what it shows as target/screenshots/start.png and start-dialog.png. README: "Start".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void firstStartShowsTermsOfService() throws Exception {
        // skipStartDialogs is not called, so the start-up dialogs are not marked as seen and the
        // terms dialog is the one expected.
        AppTestSupport.resetStaticState();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(TermsOfServiceDialog.class, dialog.getClass());
        assertTrue(dialog.isShowing());

        // The window is measured at exactly 480 by 800, while the dialog gets AT_MOST 800 in
        // height, so its image is only as tall as its content.
        screenshot(activity.getWindow().getDecorView(), "start.png", View.MeasureSpec.EXACTLY);
        screenshot(dialog.getWindow().getDecorView(), "start-dialog.png", View.MeasureSpec.AT_MOST);
    }

    static void screenshot(View view, String name, int heightMode) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, heightMode));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // Math.max keeps the bitmap at least 1 by 1, since createBitmap rejects a zero width or
        // height, which a view measured to nothing would produce.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A relative path, so the files land under the directory the tests run from; mkdirs does
        // nothing when the folder already exists.
        File dir = new File("target/screenshots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
