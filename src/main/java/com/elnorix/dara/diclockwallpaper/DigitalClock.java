/*
 * Keeps a TextView showing the time in a DateFormat pattern. The constructors and setFormat write
 * the text at once. While the view is attached, a self-reposting runnable rewrites the text at
 * each whole second, and detaching removes that runnable.
 */
package com.elnorix.dara.diclockwallpaper;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows the current time in a DateFormat pattern, updated every second while attached to a window.
 */
public class DigitalClock extends TextView {
    /**
     * The default pattern gives 12-hour time with an AM/PM marker, such as 3:07:09 PM.
     */
    private String format = "h:mm:ss aa";
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showTime();
            // The delay is the time left until the next whole second, so the seconds change on the
            // boundary.
            postDelayed(this, 1000 - System.currentTimeMillis() % 1000);
        }
    };

    public DigitalClock(Context context) {
        super(context);
        showTime();
    }

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        showTime();
    }

    public void setFormat(String format) {
        this.format = format;
        showTime();
    }

    private void showTime() {
        setText(DateFormat.format(format, System.currentTimeMillis()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ticker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(ticker);
        super.onDetachedFromWindow();
    }
}
