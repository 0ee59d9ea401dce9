// Stand-in for MPAndroidChart 3.1 (not served by Maven Central): only the members this project calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart (not served by Maven Central). Draws each data set as plain straight
 * lines between its entries, the x axis labels and the description. The y range is the left
 * axis's minimum and maximum when set, otherwise the data's.
 */
public class LineChart extends Chart<LineData> {

    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float offsetLeft;
    private float offsetTop;
    private float offsetRight;
    private float offsetBottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    // Touch and grid settings: accepted, not used by this stand-in.
    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        offsetLeft = left;
        offsetTop = top;
        offsetRight = right;
        offsetBottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (data == null)
            return;

        // Only the left axis limits set the y range, for every data set whatever its axis
        // dependency, and without the 10% space above and below that the library adds by default;
        // the right axis is never read.
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE;
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (minX > maxX)
            return;
        if (axisLeft.getAxisMinimum() != null)
            minY = axisLeft.getAxisMinimum();
        if (axisLeft.getAxisMaximum() != null)
            maxY = axisLeft.getAxisMaximum();

        float density = getResources().getDisplayMetrics().density;
        float left = offsetLeft;
        float top = offsetTop;
        float width = getWidth() - offsetLeft - offsetRight;
        float height = getHeight() - offsetTop - offsetBottom;
        float spanX = maxX > minX ? maxX - minX : 1f;
        float spanY = maxY > minY ? maxY - minY : 1f;

        paint.setStyle(Paint.Style.STROKE);
        for (int s = 0; s < data.getDataSetCount(); s++) {
            ILineDataSet set = data.getDataSetByIndex(s);
            paint.setColor(set.getColor());
            paint.setStrokeWidth(set.getLineWidth() * density);
            for (int i = 1; i < set.getEntryCount(); i++) {
                Entry a = set.getEntryForIndex(i - 1);
                Entry b = set.getEntryForIndex(i);
                canvas.drawLine(left + (a.getX() - minX) / spanX * width,
                        top + height - (a.getY() - minY) / spanY * height,
                        left + (b.getX() - minX) / spanX * width,
                        top + height - (b.getY() - minY) / spanY * height, paint);
            }
        }

        paint.setStyle(Paint.Style.FILL);
        XAxis xAxis = getXAxis();
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTypeface(xAxis.getTypeface());
            paint.setTextSize(xAxis.getTextSize() * density);
            paint.setTextAlign(Paint.Align.CENTER);
            // Labels are spaced evenly from minX to maxX, without the library's granularity
            // rounding, and always drawn at the top edge whatever the x axis position; for
            // example, count 3 over x 0 to 4 gives 0, 2 and 4.
            int count = Math.max(xAxis.getLabelCount(), 1);
            for (int k = 0; k < count; k++) {
                float value = count == 1 ? minX : minX + (maxX - minX) * k / (count - 1);
                canvas.drawText(xAxis.getValueFormatter().getAxisLabel(value, xAxis),
                        left + (value - minX) / spanX * width, top + paint.getTextSize(), paint);
            }
        }

        Description description = getDescription();
        if (description.isEnabled() && description.getText() != null) {
            paint.setColor(description.getTextColor());
            paint.setTypeface(description.getTypeface());
            paint.setTextSize(description.getTextSize() * density);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), getWidth() - offsetRight - 5 * density,
                    getHeight() - offsetBottom - 5 * density, paint);
        }
    }
}
