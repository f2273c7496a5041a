/*
 * Robolectric test that serves the app from a local server and launches the launcher activity. It
 * then follows each activity started in turn, until one whose class name contains "Browser"
 * appears or nothing further starts. Finally it waits briefly, prints the view tree with ids,
 * visibility, texts and WebView URLs, and renders the decor view into target/screen.png.
 */
package de.pelsavia.framework;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import de.pelsavia.framework.testutil.AppDriver;
import localserver.LocalFcmsServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start der App (README): startet den lokalen Server, die Launcher-Activity und folgt den Starts,
 * bis der Hauptbrowser erreicht ist; gibt Activity und Views aus und schreibt target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        LocalFcmsServer server = LocalFcmsServer.startForApp();
        try {
            ActivityController<? extends Activity> current = AppDriver.launch();
            System.out.println("Gestartet: " + current.get().getClass().getName());
            ActivityController<? extends Activity> next;
            // A null result ends the walk, and the last activity reached is the one inspected.
            while ((next = AppDriver.followNextStarted(current.get(), 20000)) != null) {
                current = next;
                System.out.println("Gestartet: " + current.get().getClass().getName());
                if (current.get().getClass().getSimpleName().contains("Browser")) {
                    break;
                }
            }
            // The condition never holds, so the call simply runs out its 1500 ms timeout before
            // the screen is inspected.
            AppDriver.waitFor(() -> false, 1500);
            Activity activity = current.get();
            System.out.println("Erreicht: " + activity.getClass().getName());
            View root = activity.getWindow().getDecorView();
            print(root, "");
            writePng(root, "target/screen.png");
            System.out.println("Bildschirm: target/screen.png");
        } finally {
            // Stops the server even when launching or inspection fails, so it does not outlive the
            // test.
            server.stop();
        }
    }

    private static void print(View v, String indent) {
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                // Ids without a resource entry name throw a RuntimeException here, so the raw
                // number is printed instead.
                line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException ignored) {
                line.append(" #").append(v.getId());
            }
        }
        if (v.getVisibility() != View.VISIBLE) {
            line.append(v.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) {
            // Relies on Robolectric's WebView shadow, which records the last URL passed to
            // loadUrl.
            line.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
        }
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                // Each level adds two spaces of indent.
                print(g.getChildAt(i), indent + "  ");
            }
        }
    }

    private static void writePng(View root, String path) throws Exception {
        // A root that has not been laid out reports 0, so a 1080 x 1920 bitmap is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 1080;
        int h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect; the target directory must
            // already exist, or the stream throws.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
