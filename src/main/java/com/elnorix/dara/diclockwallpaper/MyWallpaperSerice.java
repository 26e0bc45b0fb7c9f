/*
 * Supplies a live-wallpaper engine that repaints the whole surface once per second while it is
 * visible. onVisibilityChanged and the posted drawer both go through drawFrame. drawFrame locks
 * the canvas, calls draw, posts the result and reschedules itself only while the visible flag is
 * set. onSurfaceDestroyed clears that flag and any pending callback. draw rereads the default
 * shared preferences on every frame, so changes made elsewhere appear on the next tick. It chooses
 * between the analog clock view, laid out to the full canvas, and centred digital text in a font
 * loaded from assets.
 */
package com.elnorix.dara.diclockwallpaper;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.text.format.DateFormat;
import android.view.SurfaceHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The live clock wallpaper: while visible, draws the clock every second from the same preferences
 * as MainActivity.
 */
public class MyWallpaperSerice extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    class ClockEngine extends Engine {
        /**
         * Because the handler uses the main looper, every scheduled frame runs on the main thread.
         */
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * This view is used only as a painter and is never attached to a window. Its own ticker
         * therefore never starts, and draw lays it out before every use.
         */
        private final CustomAnalogClock analogClock = new CustomAnalogClock(MyWallpaperSerice.this);
        private boolean visible;
        private final Runnable drawer = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };

        ClockEngine() {
            paint.setTypeface(Typeface.createFromAsset(getAssets(), "digital-7.ttf"));
            paint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Removing before redrawing keeps a single drawer pending, so repeated visibility
            // changes do not stack up loops.
            handler.removeCallbacks(drawer);
            if (visible) {
                drawFrame();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            visible = false;
            handler.removeCallbacks(drawer);
            super.onSurfaceDestroyed(holder);
        }

        private void drawFrame() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = holder.lockCanvas();
            // lockCanvas can return null when the surface is not ready. The frame is then skipped,
            // but rescheduling below still happens.
            if (canvas != null) {
                try {
                    draw(canvas);
                } finally {
                    // Unlocking in finally releases the surface even if draw throws.
                    holder.unlockCanvasAndPost(canvas);
                }
            }
            if (visible) {
                // Scheduling by time left to the next whole second keeps each frame on a second
                // boundary.
                handler.postDelayed(drawer, 1000 - System.currentTimeMillis() % 1000);
            }
        }

        void draw(Canvas canvas) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(MyWallpaperSerice.this);
            int width = canvas.getWidth(), height = canvas.getHeight();
            canvas.drawColor(sharedPref.getInt("bg_color", 0xFF000000));
            if (!sharedPref.getBoolean("checkbox_digitalclock", true)) {
                // Layout gives the detached view the canvas size, because its onDraw centres and
                // scales by getWidth and getHeight.
                analogClock.layout(0, 0, width, height);
                analogClock.draw(canvas);
                return;
            }
            // When the checkbox is on, a 24-hour pattern without AM/PM is used; otherwise the
            // 12-hour pattern is used.
            String format = sharedPref.getBoolean("checkbox_timeformat", false) ? "k:mm:ss" : "h:mm:ss aa";
            float size = sharedPref.getInt("clock_size", 150);
            Date now = new Date();
            // The time baseline sits at the vertical centre, and each later line drops half the
            // clock size. For example, an 800 px canvas with size 150 puts the time at 400, the
            // day at 475 and the date at 550.
            float y = height / 2f;
            paint.setColor(sharedPref.getInt("clock_color", 0xFFFFFF00));
            paint.setTextSize(size);
            canvas.drawText(DateFormat.format(format, now).toString(), width / 2f, y, paint);
            paint.setColor(sharedPref.getInt("date_color", 0xFFFF4081));
            // The day and date lines are drawn at a third of the clock size, in the date colour.
            paint.setTextSize(size / 3);
            if (sharedPref.getBoolean("checkbox_showday", true)) {
                y += size / 2;
                canvas.drawText(new SimpleDateFormat("EEEE").format(now), width / 2f, y, paint);
            }
            if (sharedPref.getBoolean("checkbox_showdate", true)) {
                y += size / 2;
                canvas.drawText(new SimpleDateFormat("MMM dd, yyyy").format(now), width / 2f, y, paint);
            }
        }
    }
}
