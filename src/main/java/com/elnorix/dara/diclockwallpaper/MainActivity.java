/*
 * Shows a live clock screen: a digital or analog clock with day name, date and battery readings,
 * colored from the default SharedPreferences and offering buttons for a flashlight, a dimmed night
 * mode and the live wallpaper picker. The color keys "date_color", "clock_color", "bg_color" and
 * "battery_color" are reread on every onResume, so the settings screen and night mode both work by
 * rewriting them. Night mode saves the on-screen colors under "old*" keys before overwriting, and
 * turning it off writes them back. Flashlight clicks check the flash feature and camera
 * permission, build a Lantern and toggle the torch; a later permission grant runs the same turn-on
 * path. Ads start after a consent request and a background MobileAds initialization, whose
 * callback loads the banner on the UI thread.
 */
package com.elnorix.dara.diclockwallpaper;

import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import github.nisrulz.lantern.Lantern;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {
    /**
     * Read only by loadBannerAd; when true, each banner request carries the "npa"="1" network
     * extra.
     */
    static boolean nonPersonalizedAds = false;
    private AdView adView;
    private Lantern lantern;
    /**
     * Set by the MobileAds initialization callback; the UI-thread runnable posted from that
     * callback checks it before loading the banner.
     */
    private boolean adsInitialized = false;
    private Camera camera;
    /**
     * Drives the flash button toggle: false means the next click turns the torch on. Saved in
     * onSaveInstanceState so onCreate can turn the torch back on after recreation.
     */
    private boolean flashOn = false;

    private DigitalClock digitalClock;
    private CustomAnalogClock analogClock;
    private TextView dayNameView;
    private TextView fullDateView;
    private RelativeLayout backgroundLayout;
    private Toolbar toolbar;
    private FloatingActionButton flashButton;
    private Button setWallpaperButton;
    /**
     * Static, so its value outlives the activity object. onCreate first reads it from the saved
     * state and then overwrites it with the "isNightMode" preference, and it is passed to
     * MyPreferenceActivity as the "nightModeOn" extra.
     */
    public static boolean nightMode;
    private FloatingActionButton nightModeButton;
    private TextView batteryPercentView;
    private BatteryView batteryView;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so battery text
     * updates only while the activity is in the foreground.
     */
    private BatteryReceiver batteryReceiver;
    private ConsentForm consentForm;
    private ConsentInformation consentInformation;


    /**
     * The old colors are read from the views before anything is changed, so the "old*" keys hold
     * what was on screen, not the night colors. commit() writes synchronously, so the next
     * onResume reads the night colors back.
     */
    private void applyNightTheme() {
        try {
            // Works only while the toolbar background is a ColorDrawable; any other drawable
            // throws here and the catch skips both the save and the repaint.
            ColorDrawable colorDrawable = (ColorDrawable) toolbar.getBackground();
            int oldBgColor = colorDrawable.getColor();
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            sharedPref.edit().putInt("date_color", 0xFFE0E0E0)
                    .putInt("clock_color", 0xFFE0E0E0)
                    .putInt("bg_color", 0xFF424242)
                    .putInt("battery_color", 0xFFE0E0E0)
                    .putInt("oldtime_color", digitalClock.getCurrentTextColor())
                    .putInt("olddate_color", fullDateView.getCurrentTextColor())
                    .putInt("oldbattery_color", batteryPercentView.getCurrentTextColor())
                    .putInt("oldbg_color", oldBgColor)
                    .putBoolean("isNightMode", true)
                    .commit();
            // The hex round trip returns the same int for opaque colors: 0xFF424242 becomes
            // "#ff424242", which parses back to 0xFF424242.
            fullDateView.setTextColor(Color.parseColor("#" + Integer.toHexString(0xFFE0E0E0)));
            dayNameView.setTextColor(Color.parseColor("#" + Integer.toHexString(0xFFE0E0E0)));
            digitalClock.setTextColor(Color.parseColor("#" + Integer.toHexString(0xFFE0E0E0)));
            backgroundLayout.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(0xFF424242)));
            analogClock.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(0xFF424242)));
            toolbar.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(0xFF424242)));
            batteryPercentView.setTextColor(Color.parseColor("#" + Integer.toHexString(0xFFE0E0E0)));
        } catch (Exception ex) {
            // Any failure leaves the preferences and views as they were before the call.
            ex.printStackTrace();
        }

    }

    /**
     * Opens the system live-wallpaper chooser with MyWallpaperSerice preselected. The
     * set-wallpaper button and a tap on the analog clock both lead here.
     */
    private void launchLiveWallpaperPicker() {
        try {
            Intent intent = new Intent(
                    WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(this, MyWallpaperSerice.class));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed activity handles the live-wallpaper action.
            Toast.makeText(this, "Error! Sorry for the inconvenience", Toast.LENGTH_SHORT).show();
        }
    }

    private void turnOffFlashlight() {
        try {
            // The flag and the icon change only if the lantern calls return normally; on an
            // exception both keep their previous state.
            lantern.alwaysOnDisplay(false).enableTorchMode(false);
            flashOn = false;
            //update the flash image to on=false
            Drawable drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_flashlight_on_24);
            // The "on" icon shows after the torch is off, so the button offers the next action.
            flashButton.setImageDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void turnOffNightMode() {
        Toast.makeText(this, "Night mode off", Toast.LENGTH_SHORT).show();
        // Forces the light AppCompat theme for the app, whatever the theme was before.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_NONE hands brightness for this window back to the system setting.
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        getWindow().setAttributes(layout);
        nightMode = false;
        // Writes the saved "old*" colors back to the current keys and views and stores
        // "isNightMode" as false.
        restoreDefaultColors();
    }

    private void turnOnFlashlight() {
        try {
            lantern.alwaysOnDisplay(true).enableTorchMode(true);
            flashOn = true;
            //update the flash image to off=true
            Drawable drawable = AppCompatResources.getDrawable(MainActivity.this, R.drawable.ic_baseline_flashlight_off_24);
            // The "off" icon shows while the torch is lit, again showing the next action of the
            // button.
            flashButton.setImageDrawable(drawable);
        } catch (Exception e) {
            // Unlike turnOffFlashlight, failures are logged with the message only; flashOn stays
            // false so the next click tries again.
            Log.e("MainActivity", "Error: " + e.getMessage());
        }
    }

    private void turnOnNightMode() {
        Toast.makeText(this, "Night mode on", Toast.LENGTH_SHORT).show();
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        // 0.0f is the lowest brightness override and applies only to this window, not to the
        // system setting.
        layout.screenBrightness = 0.0f;
        getWindow().setAttributes(layout);
        nightMode = true;
        // Must run after nightMode is set, because it stores "isNightMode" true alongside the
        // night colors.
        applyNightTheme();
    }

    private void updateClockVisibility() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to digital when the checkbox was never saved.
        boolean isDigitalClock = sharedPref.getBoolean("checkbox_digitalclock", true);
        if (isDigitalClock) {
            analogClock.setVisibility(View.GONE);
            // In digital mode the day and date views follow their own checkboxes; in analog mode
            // they are hidden whatever those checkboxes say.
            updateDateVisibility(sharedPref);
            updateDayVisibility(sharedPref);
            digitalClock.setVisibility(View.VISIBLE);
        } else {
            analogClock.setVisibility(View.VISIBLE);
            dayNameView.setVisibility(View.GONE);
            fullDateView.setVisibility(View.GONE);
            digitalClock.setVisibility(View.GONE);
        }
    }

    private void updateDateVisibility(SharedPreferences sharedPref) {
        boolean showdate = sharedPref.getBoolean("checkbox_showdate", true);
        fullDateView.setVisibility(showdate ? View.VISIBLE : View.GONE);
    }

    private void updateDayVisibility(SharedPreferences sharedPref) {
        boolean showday = sharedPref.getBoolean("checkbox_showday", true);
        dayNameView.setVisibility(showday ? View.VISIBLE : View.GONE);
    }

    /**
     * A new Lantern is built on every call. Without the camera permission the method returns
     * before initTorch() is called, and the later lantern calls in turnOnFlashlight can throw, which that
     * method only logs.
     */
    private void startLantern() {
        try {
            //Build the lantern object
            lantern = new Lantern(this);
            // The permission check happens after the Lantern is built, so lantern is never null
            // once this method has run, even when the permission is missing.
            int cameraPermissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.CAMERA);
            //permission was not granted
            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                //wait until the user grants the permission
                return;
            }
            // Prepares the torch only when the permission is held; turnOnFlashlight relies on this
            // having run first.
            lantern.initTorch();
        } catch (Exception e) {
            // Exceptions without a message are dropped silently rather than shown as an empty
            // toast.
            if (e.getMessage() != null) {
                Toast.makeText(MainActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void updateBatteryStatus() {
        try {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver only reads the sticky ACTION_BATTERY_CHANGED intent; nothing
            // stays registered. A null result goes to the catch.
            Intent batteryStatus = getApplicationContext().registerReceiver(null, iFilter);
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery counts as charging too, so a device at full charge is drawn as
            // charging.
            boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
            // Runs once from onCreate and again on every battery broadcast, keeping the charging
            // state in step with the level.
            batteryView.setmCharging(isCharging);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isNightModeSaved() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // True only between applyNightTheme, which stores true, and restoreDefaultColors, which
        // stores false; false when never written.
        return sharedPref.getBoolean("isNightMode", false);
    }

    private boolean isTablet(Context context) {
        // Large and xlarge both count as tablets and keep free rotation.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Both tests mask screenLayout to its size bits; small and normal sizes give false, and
        // onCreate locks those devices to portrait.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    private void loadBannerAd() {
        // Skips loading when the layout has no ad view.
        if (adView != null) {
            AdRequest.Builder builder = new AdRequest.Builder();
            if (MainActivity.nonPersonalizedAds) {
                Bundle extras = new Bundle();
                // "npa"="1" asks AdMob for non-personalized ads on this request only.
                extras.putString("npa", "1");
                builder = builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
            }
            AdRequest adRequest = builder.build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Initialization runs on a single background thread; its callback sets adsInitialized and
     * posts the banner load to the UI thread.
     */
    private void initAds() {
        try {
            // A single worker thread runs the initialization call so onCreate is not blocked by
            // it.
            ExecutorService executor = Executors.newFixedThreadPool(1);
            executor.execute(new Runnable() {

                @Override
                public void run() {
                    MobileAds.initialize(MainActivity.this, new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            // The callback may run off the UI thread, so loading the banner, which
                            // touches a view, is posted with runOnUiThread.
                            adsInitialized = true;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adsInitialized) {
                                        loadBannerAd();
                                    }
                                }
                            });
                        }
                    });
                }
            });

            // shutdown() lets the queued task finish and then ends the thread; the executor
            // accepts no more work.
            executor.shutdown();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestConsent() {
        // Marks the user as not under the age of consent for every request.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        // onCreate calls initAds right after this without waiting, so ad initialization does not
        // depend on the consent result.
        consentInformation.requestConsentInfoUpdate(this, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // A form is loaded only when the platform reports one is available for this user.
                if (consentInformation.isConsentFormAvailable()) {
                    loadConsentForm();
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {

            }
        });
    }

    private void requestCameraPermission() {
        ActivityCompat.requestPermissions(MainActivity.this,
                new String[]{android.Manifest.permission.CAMERA}, 12);
    }

    private void applyBackgroundColor(SharedPreferences sharedPref) {
        // Defaults to opaque black; the same color is applied to the layout, the toolbar and the
        // analog clock.
        int bgColor = sharedPref.getInt("bg_color", 0xFF000000);
        backgroundLayout.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(bgColor)));
        toolbar.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(bgColor)));
        analogClock.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(bgColor)));
    }

    private void applyBatteryColor(SharedPreferences sharedPref) {
        // Only the percentage text is recolored; the battery drawing keeps its own colors.
        int battColor = sharedPref.getInt("battery_color", 0xFFFFFFFF);
        batteryPercentView.setTextColor(Color.parseColor("#" + Integer.toHexString(battColor)));
    }

    private void applyClockColor(SharedPreferences sharedPref) {
        // Defaults to the "#FFFF00" color until a clock color is saved.
        int clockColor = sharedPref.getInt("clock_color", Color.parseColor("#FFFF00"));
        digitalClock.setTextColor(Color.parseColor("#" + Integer.toHexString(clockColor)));
    }

    private void applyClockSettings(SharedPreferences sharedPref) {
        // The checkbox picks the pattern handed to the digital clock; the default is the 12-hour
        // pattern with an AM/PM marker.
        boolean is24Hr = sharedPref.getBoolean("checkbox_timeformat", false);
        String format;
        if (is24Hr) {
            format = "k:mm:ss";
        } else {
            format = "h:mm:ss aa";
        }
        digitalClock.setFormat(format);
        // The stored size is divided by the font scale density, so the text renders at about that
        // many pixels: 150 with a scaledDensity of 3.0 gives 50 sp, or 150 px.
        int textSize = sharedPref.getInt("clock_size", 150);
        final float scale = getResources().getDisplayMetrics().scaledDensity;
        float scaledSize = textSize / scale;
        digitalClock.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize);
        // Day and date are drawn at a third of the clock size: 50 sp gives about 16.7 sp for each.
        dayNameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize / 3.0f);
        fullDateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, scaledSize / 3.0f);
    }

    private void applyDateColor(SharedPreferences sharedPref) {
        // The day name and the full date share this one color.
        int dateColor = sharedPref.getInt("date_color", Color.parseColor("#FF4081"));
        fullDateView.setTextColor(Color.parseColor("#" + Integer.toHexString(dateColor)));
        dayNameView.setTextColor(Color.parseColor("#" + Integer.toHexString(dateColor)));
    }

    /**
     * Writes the saved "old*" colors back as the current colors, then resets the "old*" keys to
     * fixed values. A second call without applyNightTheme in between would therefore apply those
     * fixed values.
     */
    private void restoreDefaultColors() {
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
            // These defaults apply only when the "old*" keys were never written, for example when
            // night mode was never turned on.
            int oldDateColor = sharedPref.getInt("olddate_color", 0xFF424242);
            int oldTimeColor = sharedPref.getInt("oldtime_color", 0xFFE0E0E0);
            int oldBattColor = sharedPref.getInt("oldbattery_color", 0xFFE0E0E0);
            int oldBGColor = sharedPref.getInt("oldbg_color", 0xFF424242);
            // The preferences are committed before the views are repainted, so onResume shows the
            // restored colors even if a repaint below fails.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("date_color", oldDateColor)
                    .putInt("clock_color", oldTimeColor)
                    .putInt("battery_color", oldBattColor)
                    .putInt("bg_color", oldBGColor)
                    .putInt("oldbg_color", 0xFF424242)
                    .putInt("oldtime_color", 0xFFE0E0E0)
                    .putInt("olddate_color", 0xFFE0E0E0)
                    .putInt("oldbattery_color", 0xFFE0E0E0)
                    .putBoolean("isNightMode", false)
                    .commit();
            backgroundLayout.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(oldBGColor)));
            analogClock.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(oldBGColor)));
            toolbar.setBackgroundColor(Color.parseColor("#" + Integer.toHexString(oldBGColor)));
            fullDateView.setTextColor(Color.parseColor("#" + Integer.toHexString(oldDateColor)));
            dayNameView.setTextColor(Color.parseColor("#" + Integer.toHexString(oldDateColor)));
            digitalClock.setTextColor(Color.parseColor("#" + Integer.toHexString(oldTimeColor)));
            batteryPercentView.setTextColor(Color.parseColor("#" + Integer.toHexString(oldBattColor)));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Views are looked up before any method that touches them; updateBatteryStatus and the
        // night-mode block below depend on that order.
        super.onCreate(savedInstanceState);

        if (!isTablet(getApplicationContext())) {
            // Phones are locked to portrait; tablets keep free rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_main);
        backgroundLayout = findViewById(R.id.bg);
        toolbar = findViewById(R.id.toolbar);
        // The typeface is loaded from the asset "digital-7.ttf" and shared by the digital clock,
        // day, date and wallpaper button.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "digital-7.ttf");
        nightMode = false;
        if (savedInstanceState != null) {
            // This restored value is later replaced by the stored preference, which wins.
            nightMode = savedInstanceState.getBoolean("nightModeOn");
        }
        flashButton = findViewById(R.id.btLockScreen);

        // The flash button may be missing from the layout; then no flash handling is set up.
        if (flashButton != null) {
            flashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Check if device has a camera flash
                    boolean isFlashAvailable = getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

                    // Devices without a camera flash get a toast and never reach the permission
                    // request.
                    if (isFlashAvailable) {
                        int currentapiVersion = Build.VERSION.SDK_INT;
                        boolean hasCameraAccess = false;
                        // Runtime permission checks exist only from API 23; older devices count
                        // the permission as granted.
                        if (currentapiVersion >= Build.VERSION_CODES.M) {
                            //check if permission is granted
                            int cameraPermissionCheck = ContextCompat.checkSelfPermission(MainActivity.this,
                                    android.Manifest.permission.CAMERA);
                            if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
                                hasCameraAccess = false;
                            } else {
                                hasCameraAccess = true;
                            }

                        } else {
                            // below API 23 the permission is granted at install time
                            hasCameraAccess = true;
                        }
                        if (hasCameraAccess) {
                            if (!flashOn) {
                                // A new Lantern is built and initialized before each turn-on, so
                                // torch setup follows the current permission state.
                                startLantern();
                                turnOnFlashlight();
                            } else {
                                turnOffFlashlight();
                            }
                        } else {
                            // The grant arrives in onRequestPermissionsResult, which turns the
                            // torch on without another click.
                            requestCameraPermission();
                        }
                    } else {
                        Toast.makeText(MainActivity.this, "Sorry, your device doesn't support flashlight.",
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
        nightModeButton = findViewById(R.id.btNightMote);
        nightModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the static flag, which onCreate has already synced with the stored
                // preference.
                if (!nightMode) {
                    turnOnNightMode();
                } else {
                    turnOffNightMode();
                }
            }
        });

        // The toolbar is looked up again before it becomes the support action bar, with its title
        // hidden.
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Only created here; registration waits for onResume.
        batteryReceiver = new BatteryReceiver();
        dayNameView = findViewById(R.id.txtDayName);
        fullDateView = findViewById(R.id.txtFullDay);
        batteryPercentView = findViewById(R.id.txtBatteryPer);
        digitalClock = findViewById(R.id.txtTime);
        digitalClock.setTypeface(font);
        dayNameView.setTypeface(font);
        fullDateView.setTypeface(font);
        setWallpaperButton = findViewById(R.id.btSetAsWallPager);
        // The wallpaper button shares the digital font with the clock texts.
        setWallpaperButton.setTypeface(font);
        setWallpaperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLiveWallpaperPicker();
            }
        });
        batteryView = findViewById(R.id.batteryview);
        analogClock = findViewById(R.id.anaclock);
        analogClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchLiveWallpaperPicker();
            }
        });

        // Sets the charging state once at start-up; the level text waits for the first battery
        // broadcast.
        updateBatteryStatus();
        nightMode = isNightModeSaved();
        if (nightMode) {
            // Off then on: turning off restores the saved colors to the views, so turning on again
            // saves them afresh as "old*" and reapplies night colors and the lowest brightness,
            // since window brightness is not kept across recreation.
            turnOffNightMode();
            turnOnNightMode();
        }
        adView = findViewById(R.id.adView);
        if (savedInstanceState != null) {
            // The torch is relit after recreation only when it was on; a missing key reads as
            // false.
            flashOn = savedInstanceState.getBoolean("flashOn");
            if (flashOn) {
                startLantern();
                turnOnFlashlight();
            }
        }
        try {
            // Consent and ad initialization are both started here; an exception from either is
            // printed and the screen still opens.
            requestConsent();
            initAds();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The camera field is released and cleared when it was set.
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (adView != null) {
            // The ad view is destroyed before super.onDestroy().
            adView.destroy();
        }

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Opens the settings screen with the current night-mode flag; colors changed there
            // show when onResume runs again.
            case R.id.preferences:
                Intent i = new Intent(this, MyPreferenceActivity.class);
                i.putExtra("nightModeOn", nightMode);
                startActivity(i);
                break;
            default:
                // Other items go to the default handling, whose result is returned.
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the preferences item as handled.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            // Ad activity pauses while the screen is hidden; onResume resumes it.
            adView.pause();
        }
        try {
            if (batteryReceiver != null) {
                // Unregistering a receiver that is not registered throws IllegalArgumentException;
                // the catch keeps onPause going.
                unregisterReceiver(batteryReceiver);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check skips a cancelled request, whose results array is empty.
        if (requestCode == 12 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLantern();
            // Turns the torch on at once, as the click that asked for the permission intended.
            turnOnFlashlight();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        // ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current level right after
        // registering.
        registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Day and date text use the default locale and are set only here, so they change only when
        // the activity resumes.
        DateFormat dayNameFormat = new SimpleDateFormat("EEEE");
        Date date = new Date();
        String dayOfWeek = dayNameFormat.format(date);
        dayNameView.setText(dayOfWeek);
        DateFormat fullDateformat = new SimpleDateFormat("MMM dd, yyyy");
        String fullDate = fullDateformat.format(date);
        fullDateView.setText(fullDate);

        try {
            // Colors are reapplied on every resume, picking up changes from the settings screen or
            // the night theme stored in the same keys.
            applyBackgroundColor(sharedPref);
            applyClockColor(sharedPref);
            applyDateColor(sharedPref);
            applyBatteryColor(sharedPref);
            // Visibility depends on the clock checkboxes and is set after the colors.
            updateClockVisibility();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs outside the try, so an exception here is not caught.
        applyClockSettings(sharedPref);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Both flags are saved so onCreate can restore the torch; the night-mode value is later
        // replaced by the stored preference.
        savedInstanceState.putBoolean("nightModeOn", nightMode);
        savedInstanceState.putBoolean("flashOn", flashOn);
    }

    private class BatteryReceiver extends BroadcastReceiver {
        /**
         * Stays -1 when the broadcast carries no level extra, shown as "-1%".
         */
        int level = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // The raw level is shown with a percent sign and also drawn by the battery view.
            batteryPercentView.setText(level + "%");
            batteryView.setmLevel(level);
            // Each broadcast also refreshes the charging state, since the level extra alone does
            // not carry it.
            updateBatteryStatus();
        }
    }

    /**
     * Needs consentInformation already set by requestConsent, which calls this only after a
     * successful info update.
     */
    public void loadConsentForm() {
        UserMessagingPlatform.loadConsentForm(MainActivity.this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm form) {
                        // The loaded form is kept in a field as well as shown.
                        consentForm = form;
                        // The form is shown only while consent is required. When it is dismissed, the
                        // callback loads the form again, so it repeats until the status changes.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            form.show(MainActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(FormError formError) {
                                            loadConsentForm();
                                        }
                                    });
                        }
                    }
                }, new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                    }
                }
        );
    }
}
