package app.budget.core.ui.base;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Environment;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.error.ErrorLogger;

import com.github.mikephil.charting.charts.Chart;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Base of the chart activities. Each one inflates the "line" menu; choosing its item saves the
 * chart through saveChart().
 */
public abstract class BaseChartActivity extends AppCompatActivity {

    protected Typeface typeface = Typeface.DEFAULT;

    protected abstract void saveChart();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        saveChart();
        return true;
    }

    /**
     * Writes the chart as name.png into the app's pictures folder, for example
     * .../files/Pictures/LineChartTime.png, replacing an earlier file of that name.
     */
    protected void saveChartAs(Chart<?> chart, String name) {
        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), name + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                chart.getChartBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            Toast.makeText(this, file.getPath(), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.logAndThrow(e);
        }
    }
}
