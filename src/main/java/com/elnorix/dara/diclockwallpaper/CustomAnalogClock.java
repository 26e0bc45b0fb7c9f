/*
 * Renders an analog dial by invalidating itself once per second. Attaching to a window runs the
 * ticker, which invalidates the view and reposts itself; detaching removes the ticker so no
 * callback outlives the window. Each onDraw reads the current time and passes every hour mark and
 * every hand to drawHand. drawHand turns a fraction of a turn into a line drawn from the view
 * centre.
 */
package com.elnorix.dara.diclockwallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/**
 * A dial with hour, minute and second hands for the current time, centred and sized to the smaller
 * side, redrawn every second while attached to a window.
 */
public class CustomAnalogClock extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // The delay is the time left until the next whole second, so redraws line up with
            // second boundaries. At 12:00:00.300 the next run comes 700 ms later.
            postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
        }
    };

    public CustomAnalogClock(Context context) {
        super(context);
    }

    public CustomAnalogClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Running the ticker directly draws at once and also schedules the first aligned tick.
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) * 0.45f;
        paint.setColor(0xFFE0E0E0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(radius / 30);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, paint);
        // Twelve marks, one every 1/12 turn, run from 85% of the radius out to the rim.
        for (int i = 0; i < 12; i++) {
            drawHand(canvas, i / 12f, radius * 0.85f, radius, radius / 30);
        }
        Calendar now = Calendar.getInstance();
        float seconds = now.get(Calendar.SECOND);
        // Minutes and hours carry the smaller units as fractions, so the hands sweep between
        // positions. At 3:30:00 hours is 3.5, which is 3.5/12 of a turn. Calendar.HOUR runs from 0
        // to 11, so noon and midnight both point straight up.
        float minutes = now.get(Calendar.MINUTE) + seconds / 60;
        float hours = now.get(Calendar.HOUR) + minutes / 60;
        drawHand(canvas, hours / 12, 0, radius * 0.5f, radius / 12);
        drawHand(canvas, minutes / 60, 0, radius * 0.75f, radius / 18);
        drawHand(canvas, seconds / 60, 0, radius * 0.9f, radius / 40);
    }

    /** Draws a line along the direction that is the given fraction of a turn clockwise from 12. */
    private void drawHand(Canvas canvas, float turn, float from, float to, float width) {
        double angle = turn * 2 * Math.PI;
        // Screen y grows downward, so a turn of 0 gives dx 0 and dy -1, pointing up. A quarter
        // turn gives dx 1 and dy 0, pointing right.
        float dx = (float) Math.sin(angle), dy = (float) -Math.cos(angle);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStrokeWidth(width);
        canvas.drawLine(cx + dx * from, cy + dy * from, cx + dx * to, cy + dy * to, paint);
    }
}
