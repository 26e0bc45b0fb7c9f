/*
 * Draws a battery icon from two stored fields: setmLevel and setmCharging each store their value
 * and call invalidate, so the next onDraw repaints from them. The outline, the terminal nub and
 * the fill share one Paint, whose style and colour are switched between the drawing calls.
 */
package com.elnorix.dara.diclockwallpaper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled in proportion to the level, green while charging.
 */
public class BatteryView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel = -1;
    private boolean mCharging;

    public BatteryView(Context context) {
        super(context);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Percent; -1 means unknown and is drawn empty. */
    public void setmLevel(int level) {
        mLevel = level;
        invalidate();
    }

    public void setmCharging(boolean charging) {
        mCharging = charging;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth(), height = getHeight();
        float tip = width / 10, line = height / 10;
        paint.setColor(0xFFE0E0E0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line);
        canvas.drawRect(line / 2, line / 2, width - tip - line / 2, height - line / 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(width - tip, height / 3, width, height * 2 / 3, paint);
        paint.setColor(mCharging ? 0xFF4CAF50 : 0xFFE0E0E0);
        // The fill is inset by 1.5 line widths, which leaves a gap of one line inside the stroke.
        // On 100x50, full = 100 - 10 - 15 = 75, so 40% fills 30 px starting at x = 7.5.
        float full = width - tip - 3 * line;
        // Math.max turns the unknown level -1 into a zero-width bar.
        canvas.drawRect(1.5f * line, 1.5f * line, 1.5f * line + full * Math.max(mLevel, 0) / 100f,
                height - 1.5f * line, paint);
    }
}
