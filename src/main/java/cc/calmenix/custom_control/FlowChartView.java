/*
 * Draws a month-long line chart on a black background. The constructor reads the screen density
 * and the number of days in the current month. It then sizes the view to one column per day and a
 * fixed number of rows. Each onDraw paints the axes, the per-day grid with day numbers, and three
 * labelled horizontal lines. It then draws a fresh polyline of random values, so the trend changes
 * on every redraw.
 */
package cc.calmenix.custom_control;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.LinearLayout;

import java.util.Calendar;

public class FlowChartView extends View {
    private Context context;
    private float density;
    private Paint paint;

    private int cellWidthDp  = 60;
    private int cellHeightDp = 40;

    private int columnWidth = 0;
    private int rowHeight   = 0;
    private int dayCount    = 0;
    private int rowCount    = 5;
    private int chartWidth  = 0;
    private int chartBottom = 0;

    public FlowChartView(Context context) {
        super(context);
        this.context = context;

        paint = new Paint();
        paint.setAntiAlias(true);

        // The context is cast to Activity to reach the window manager, so any other kind of
        // Context fails here with a ClassCastException.
        Display display = ((Activity)this.context).getWindowManager()
                .getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        density = metrics.density;

        int screenWidth  = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;

        // Number of days in the current month
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // The calendar is set to day 1 and then rolled back one day. Rolling wraps inside the same
        // month, so this lands on the month's last day: 31 in January, 28 in a non-leap February.
        calendar.roll(Calendar.DAY_OF_MONTH, -1);
        dayCount = calendar.get(Calendar.DAY_OF_MONTH);

        // Sizes are scaled by the density and then truncated, so at density 1.5 a column is 90 px.
        columnWidth = (int)(cellWidthDp  * density);
        rowHeight   = (int)(cellHeightDp * density);

        // The extra 60 px covers the 30 px left margin used by the y axis plus 30 px beyond the
        // last column.
        chartWidth  = dayCount * columnWidth + 60;
        // The x axis sits one row above the view's bottom, and the day numbers are drawn in that
        // last row.
        chartBottom = rowHeight * (rowCount - 1);

        setLayoutParams(new LinearLayout.LayoutParams(
                chartWidth, rowHeight * rowCount));
    }

    private void drawRandomTrend(Canvas canvas) {
        // A random value from 0 to 149 is plotted at 50 units per row. With rowHeight 60, a value
        // of 100 gives 60 * 100 / 50 = 120 px above the axis. Integer math truncates each result.
        int startY = chartBottom - rowHeight * ((int)(Math.random() * 150)) / 50;
        int startX = 30;

        for (int i = 0; i < dayCount; i++) {
            int traffic = (int)(Math.random() * 150);
            int trafficY = chartBottom - rowHeight * traffic / 50;
            // Point i lies on the vertical grid line of day i + 1, matching the lines drawn in
            // onDraw.
            int trafficX = 30 + columnWidth * (i + 1);

            // The value label is drawn 30 px to the left of its point, at the point's height.
            canvas.drawText("" + traffic, trafficX - 30, trafficY, paint);
            canvas.drawLine(startX, startY, trafficX, trafficY, paint);

            startX = trafficX;
            startY = trafficY;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(2);

        // The x axis runs along chartBottom, and the y axis runs up the left margin at x = 30.
        canvas.drawLine(30, chartBottom, chartWidth, chartBottom, paint);
        canvas.drawLine(30, 20, 30, chartBottom, paint);

        int columnPosX = 30 + columnWidth;
        for (int i = 0; i < dayCount; i++) {
            paint.setColor(Color.WHITE);
            canvas.drawText(i + 1 + "", columnPosX, chartBottom + 20, paint);
            canvas.drawLine(columnPosX, chartBottom, columnPosX, 30, paint);
            columnPosX += columnWidth;
        }

        int cellPosY = chartBottom - rowHeight;
        // With rowCount 5 this draws three lines labelled 50, 100 and 150, one row apart going
        // upward. This matches the 50-per-row scale of the trend.
        for (int i = 0; i < rowCount - 2; i++) {
            canvas.drawText((i + 1) * 50 + "", 0, cellPosY, paint);
            canvas.drawLine(30, cellPosY, chartWidth, cellPosY, paint);

            cellPosY = cellPosY - rowHeight;
        }

        drawRandomTrend(canvas);
    }
}
