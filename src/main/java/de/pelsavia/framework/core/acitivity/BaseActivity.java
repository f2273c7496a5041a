/*
 * Base for the app's activities that wires shared setup into onCreate, sends both the back button
 * and the toolbar arrow to the overridable goBack, and opens screens by an integer start code
 * instead of by class. onCreate first applies the orientation rules, then fetches the application,
 * binds views and creates the login layer, so subclasses can use these fields only after
 * super.onCreate has run. Starting a screen goes through createIntent, which looks the code up in
 * ACTIVITIES, and then through start, which chooses between startActivityForResult and a new-task
 * launch depending on the context. A static finished flag is shared by all instances.
 */
package de.pelsavia.framework.core.acitivity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.app.ApplicationWrapper;
import de.pelsavia.framework.core.mvp.FcmsMvp;
import de.pelsavia.framework.module.bookmark.BookmarkActivity;
import de.pelsavia.framework.module.brochure.BrochureActivity;
import de.pelsavia.framework.module.ereader.ui.EreaderActivity;
import de.pelsavia.framework.module.externalbrowser.ExternalBrowserActivity;
import de.pelsavia.framework.module.gallery.view.GalleryActivity;
import de.pelsavia.framework.module.login.LoginLayerHandler;
import de.pelsavia.framework.module.mainbrowser.EpaPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.OverviewPageBrowserActivity;
import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;
import de.pelsavia.framework.module.push.autodownload.AutoDownloadInfoActivity;
import de.pelsavia.framework.module.settings.SettingsActivity;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ui.BaseProgressDialog;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Basis aller Activities: bindet die Views (ButterKnife) nach setContentView der Unterklasse,
 * leitet Zurueck auf goBack und startet Activities ueber ihren Start-Code.
 */
public abstract class BaseActivity extends AppCompatActivity implements FcmsMvp.View {

    /** App-weites Kennzeichen, dass die App beendet wird; SUA setzt es beim Start zurueck. */
    private static boolean finished = false;

    /** Start-Code -> Activity. */
    private static final Map<Integer, Class<? extends Activity>> ACTIVITIES = new HashMap<>();

    static {
        // Filled once when the class loads; codes 2001 and 2010 both open SettingsActivity, and
        // any code not listed here makes createIntent return null.
        ACTIVITIES.put(2000, MainBrowserActivity.class);
        ACTIVITIES.put(2001, SettingsActivity.class);
        ACTIVITIES.put(2002, ExternalBrowserActivity.class);
        ACTIVITIES.put(2003, EreaderActivity.class);
        ACTIVITIES.put(2004, BookmarkActivity.class);
        ACTIVITIES.put(2010, SettingsActivity.class);
        ACTIVITIES.put(2011, OverviewPageBrowserActivity.class);
        ACTIVITIES.put(2012, EpaPageBrowserActivity.class);
        ACTIVITIES.put(2013, GalleryActivity.class);
        ACTIVITIES.put(2017, AutoDownloadInfoActivity.class);
        ACTIVITIES.put(2018, BrochureActivity.class);
    }

    /**
     * Cast from getApplication in onCreate, so it is null until super.onCreate has run.
     */
    protected ApplicationWrapper application;
    protected LoginLayerHandler loginLayerHandler;
    /**
     * Created on the first showProgressDialog call and then reused for every later show and hide.
     */
    protected BaseProgressDialog waitingDialog;
    private final UiHelperClass uiHelper = new UiHelperClass();

    /**
     * Unterklassen rufen setContentView vor super.onCreate auf, daher werden die Views hier gebunden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because this is an Activity and not a Bundle, the call resolves to the static
        // onCreate(Activity) overload, so the orientation rules are applied before views are
        // bound.
        onCreate(this);
        application = (ApplicationWrapper) getApplication();
        ButterKnife.bind(this);
        loginLayerHandler = new LoginLayerHandler(this);
    }

    @Override
    public void onBackPressed() {
        // Subclasses change back behaviour by overriding goBack rather than this method, because
        // the toolbar arrow set up in initToolbar also calls goBack.
        goBack();
    }

    /**
     * Zurueck-Aktion; Unterklassen ueberschreiben sie.
     */
    public void goBack() {
        finish();
    }

    public void finishSelf() {
        finish();
    }

    public LoginLayerHandler getLoginLayerHandler() {
        return loginLayerHandler;
    }

    public UiHelperClass getUiHelper() {
        return uiHelper;
    }

    /**
     * Reads the static flag, so every instance reports the same value.
     */
    public boolean isFinished() {
        return finished;
    }

    public static void setFinished(boolean isFinished) {
        finished = isFinished;
    }

    public void doOnUiThread(Runnable runnable) {
        runOnUiThread(runnable);
    }

    /**
     * Setzt die Toolbar des Layouts (R.id.toolbar) als ActionBar mit Zurueck-Pfeil.
     */
    public void initToolbar() {
        View view = findViewById(R.id.toolbar);
        // If the layout has no view with this id, or that view is not an androidx Toolbar, nothing
        // is set up.
        if (view instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) view;
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // Sends the arrow's click to goBack, the same path the back button takes.
            toolbar.setNavigationOnClickListener(v -> goBack());
        }
    }

    @Override
    public void showProgressDialog() {
        // Runs on the UI thread so callers on background threads can show the dialog; the dialog
        // is built only once.
        doOnUiThread(() -> {
            if (waitingDialog == null) {
                waitingDialog = new BaseProgressDialog(this, "Loading", "Bitte warten...");
            }
            // Skips showing while the activity is finishing, so no dialog is opened on an activity
            // that is going away.
            if (!isFinishing()) {
                waitingDialog.show();
            }
        });
    }

    @Override
    public void hideProgressDialog() {
        doOnUiThread(() -> {
            // Dismisses only a dialog that exists and is showing, so a call without a preceding
            // show does nothing.
            if (waitingDialog != null && waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        });
    }

    /**
     * Startet die Activity zum Start-Code mit dem Request-Code dieser Activity.
     */
    public void startActivity(int startCode, Map<String, String> extras) {
        // The request code comes from ResultCode for this activity, and because this is an
        // Activity, start uses startActivityForResult with it.
        startActivity(this, ResultCode.getInstance().getResultCode(this), startCode, extras);
    }

    /**
     * Startet die Activity zum Start-Code; die Extras werden als String-Extras uebergeben.
     */
    public static void startActivity(Context context, int requestCode, int startCode, Map<String, String> extras) {
        Intent intent = createIntent(context, startCode);
        // An unknown start code has already been logged by createIntent; the call then ends
        // without starting anything.
        if (intent == null) {
            return;
        }
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                // Every value goes in as a String extra under its key; a null map adds none.
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        start(context, requestCode, intent);
    }

    /**
     * Startet die Activity zum Start-Code und reicht ein vorhandenes Bundle (oder null) weiter.
     */
    public static void startActivityWithExistingBundle(Activity activity, int requestCode, int startCode, Bundle bundle) {
        Intent intent = createIntent(activity, startCode);
        if (intent == null) {
            return;
        }
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        start(activity, requestCode, intent);
    }

    private static Intent createIntent(Context context, int startCode) {
        // Example: startCode 2013 yields GalleryActivity; 2005 is not a key, so the lookup gives
        // null and a panic is logged.
        Class<? extends Activity> target = ACTIVITIES.get(startCode);
        if (target == null) {
            Logger.getLogger(BaseActivity.class).panic("Zum Start-Code " + startCode + " gibt es keine Activity");
            return null;
        }
        Logger.getLogger(BaseActivity.class).debug("startActivity ( " + startCode + " -> " + target.getSimpleName() + " )");
        return new Intent(context, target);
    }

    private static void start(Context context, int requestCode, Intent intent) {
        // From an Activity the target is started for a result, so the result comes back with
        // requestCode; other contexts, such as the application, need FLAG_ACTIVITY_NEW_TASK to
        // start an activity, and there requestCode goes unused.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Oeffnet das Teilen-Menue des Systems fuer die Url.
     */
    public static void shareUrl(Context context, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        Intent chooser = Intent.createChooser(send, null);
        // Same rule as in start: outside an Activity the chooser has to open in a new task.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    /**
     * Oeffnet die Url im Browser des Geraets; false, wenn keine App sie oeffnen kann.
     */
    public static boolean loadUrlInExternalBrowser(Activity activity, String url) {
        try {
            // Any installed app that handles ACTION_VIEW for the parsed URI may open it;
            // ActivityNotFoundException means none does.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.getLogger(BaseActivity.class).error(e);
            return false;
        }
    }

    /**
     * Verlaesst die App zum Startbildschirm des Launchers; die App gilt danach als beendet.
     */
    public static void startHomeScreenActivity(Activity activity) {
        // The flag is set before leaving, so code that checks isFinished sees the app as ended.
        setFinished(true);
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(home);
        activity.finish();
    }

    public static ViewGroup getRoot(AppCompatActivity activity) {
        // android.R.id.content is the framework container that holds the layout passed to
        // setContentView.
        return activity.findViewById(android.R.id.content);
    }

    /**
     * Vor setContentView aufzurufen: das Fenster bekommt keine Titelleiste.
     */
    public static void hideActionbar(Activity activity) {
        // Requesting a window feature after content has been set throws, so this call has to come
        // first.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Gemeinsame Einstellungen jeder Activity: die Ausrichtung der App, ausser das Intent erzwingt
     * eine freie Ausrichtung.
     */
    public static void onCreate(Activity activity) {
        if (UiHelperClass.isUnspecifiedOrientationForced(activity.getIntent())) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            // A fresh UiHelperClass is used here because this method is static and has no instance
            // helper.
            new UiHelperClass().setOrientation(activity);
        }
    }

    public static boolean isTaskRoot(Activity activity) {
        return activity.isTaskRoot();
    }

    public static void setAzmStatusBarColor(Activity activity) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, R.color.status_bar_color));
    }

    /**
     * The tag is the runtime class's simple name, so subclasses log under their own name.
     */
    public Logger getLogger() {
        return Logger.getLogger(this);
    }
}
