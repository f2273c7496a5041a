/*
 * Drives the app under Robolectric the way a user start does. launch resolves the manifest's
 * launcher activity, start builds any intent's activity through onResume, and followNextStarted
 * polls the shadow application for the next started intent and builds that activity too. Polling
 * goes through waitFor, which idles the main looper between checks. While waiting,
 * followNextStarted replays page loads into every WebView of the previous activity, because
 * Robolectric's WebView loads nothing. The replay fetches each page over real HTTP and remembers
 * the last replayed URL per WebView, so a page is reported once.
 */
package de.pelsavia.framework.testutil;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import de.pelsavia.framework.module.mainbrowser.view.MainBrowserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/** Startet die App wie ein Nutzer: Launcher-Activity aus dem Manifest, dann jede gestartete Activity. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Startet die MAIN/LAUNCHER-Activity des Manifests. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match; with no launcher activity for this package, get(0) throws
        // IndexOutOfBoundsException.
        ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(app, info.activityInfo.name);
        return start(main);
    }

    /** Startet die App vom Launcher bis zum Hauptbrowser. */
    public static ActivityController<? extends Activity> openMainBrowser() throws Exception {
        ActivityController<? extends Activity> c = launch();
        // Each hop waits up to 20 seconds; on a timeout followNextStarted returns null and c.get()
        // throws NullPointerException, so a stuck start fails instead of looping.
        while (!(c.get() instanceof MainBrowserActivity)) {
            c = followNextStarted(c.get(), 20000);
        }
        return c;
    }

    /** Baut die Activity des Intents und führt sie bis onResume. */
    @SuppressWarnings("unchecked")
    public static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The intent must name an explicit component or getComponent() is null; setup() runs
        // create, start, post-create, resume and visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Lässt den Main-Looper laufen, bis die Bedingung gilt oder die Zeit um ist. */
    public static boolean waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Each round idles the looper and checks the condition. It then sleeps 20 ms of real time
        // for background threads and the server, and advances the looper clock 20 ms so delayed
        // posts come due. A timeout of 0 never checks at all; a null result counts as false.
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return true;
            }
            Thread.sleep(20);
            looper.idleFor(java.time.Duration.ofMillis(20));
        }
        return false;
    }

    /** Wartet auf die nächste gestartete Activity (und spielt dabei die WebViews von from) und startet sie. */
    public static ActivityController<? extends Activity> followNextStarted(Activity from, long timeoutMs) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The one-element array carries the polled intent out of the lambda;
        // getNextStartedActivity removes it from the queue, so a second call would miss it.
        final Intent[] next = new Intent[1];
        waitFor(() -> {
            if (from != null) {
                finishWebViewLoads(from.getWindow().getDecorView());
            }
            return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
        }, timeoutMs);
        // Null on timeout; callers either assert on it or dereference it.
        return next[0] == null ? null : start(next[0]);
    }

    /**
     * Last replayed URL per WebView; the weak keys let WebViews of finished activities be
     * collected.
     */
    private static final Map<WebView, String> FINISHED = new WeakHashMap<>();
    /**
     * Captures a double-quoted src or href value up to the quote or a fragment mark:
     * href="a.css#x" gives a.css. Single-quoted and unquoted attributes are not matched.
     */
    private static final Pattern RESOURCE = Pattern.compile("(?:src|href)=\"([^\"#]+)\"");

    /**
     * Spielt den Teil der WebView, den Robolectric nicht ausführt: für jede neu geladene http-Seite
     * meldet es dem WebViewClient Start, die Seite und ihre Ressourcen (src/href) und das Ende.
     */
    public static void finishWebViewLoads(View view) throws Exception {
        if (view instanceof WebView) {
            WebView webView = (WebView) view;
            String url = shadowOf(webView).getLastLoadedUrl();
            WebViewClient client = shadowOf(webView).getWebViewClient();
            // Only http and https pages that have a client and differ from the last replayed URL;
            // asset and file pages are left alone.
            if (url != null && url.startsWith("http") && client != null && !url.equals(FINISHED.get(webView))) {
                // Recorded before the callbacks, so a pass started from inside them does not
                // replay the same page again.
                FINISHED.put(webView, url);
                client.onPageStarted(webView, url, null);
                client.onLoadResource(webView, url);
                String html;
                // Blocking fetch on the calling thread; a failed fetch throws out of the walk and
                // out of waitFor.
                try (InputStream in = new URL(url).openStream()) {
                    html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Matcher m = RESOURCE.matcher(html);
                while (m.find()) {
                    // Skips other schemes such as data: or mailto: but keeps relative paths and
                    // http links. Each is resolved against the page URL, e.g. titel.png on a page
                    // ending in epaper/ becomes that page's URL plus titel.png.
                    if (m.group(1).matches("[a-z]+:.*") && !m.group(1).startsWith("http")) continue;
                    client.onLoadResource(webView, new URL(new URL(url), m.group(1)).toString());
                }
                client.onPageFinished(webView, url);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth-first over every child, so WebViews nested anywhere under the decor view are
            // reached.
            for (int i = 0; i < group.getChildCount(); i++) {
                finishWebViewLoads(group.getChildAt(i));
            }
        }
    }
}
