/*
 * Shows a web page's full-screen video, either natively or with the page's own view, and undoes it
 * again. onShowCustomView hides the action bar and tries to read the video's Uri by reflection.
 * When a Uri is found, it is played in a VideoView inflated into the activity root, with a
 * MediaController and a close button, while the browser is paused and hidden. Otherwise the page's
 * view is put in a container on the drawer view, in landscape and immersive mode. onHideCustomView
 * undoes whichever path isNative records, and the player's completion and error callbacks lead
 * into it. The fields carry state from one show to the next hide, and the browser's context must
 * be an AppCompatActivity.
 */
package de.pelsavia.framework.module.mainbrowser.layout;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.FcmsBrowser;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

import java.lang.reflect.Field;

/**
 * 
 * Diese Webchromeclient-Extension ist für die Inizialisierung der MainWebView
 * benötigt werden. Sie handelt sich dabei um Methoden, die ein Setzen oder
 * Überschreiben von Einstellungen voraussetzen, welche ausgelagert sind.
 * 
 */
public class MainWebChromeClient extends BaseWebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    /**
     * Activity root that the native layout is inflated into; it is set on each show and cleared by
     * closeVideoView.
     */
    private ViewGroup root;
    /**
     * Callback from the last show, which is told when the custom view is hidden.
     */
    private WebChromeClient.CustomViewCallback callback;
    private Button fullScreenCloser = null;
    private VideoView video;
    private View videoView;
    private FcmsBrowser webView;
    /**
     * Set true on show and false on hide, whatever path was taken, and read through
     * isFullScreen().
     */
    private boolean isFullScreen;
    /**
     * Inflated on the first non-native show and reused afterwards.
     */
    private ViewGroup videoContainer;
    /**
     * Chooses which teardown onHideCustomView runs.
     */
    private boolean isNative = false;
    /**
     * Captured on each show; while it is null, showActionBar does nothing.
     */
    private ActionBar actionBar;

    public MainWebChromeClient(final FcmsBrowser aWebView) {
        super(aWebView.getContext());
        webView = aWebView;
        isFullScreen = false;
    }

    @Override
    public void onShowCustomView(final View aView, final CustomViewCallback aCallback) {
        getLogger().debug("onShowCustomView()");

        try {

            if (webView == null) {
                getLogger().panic("Es wurde keine WebView gesetzt");
                return;
            }
            isFullScreen = true;
            callback = aCallback;
            // A context that is not an AppCompatActivity throws here, and the catch below only
            // logs it.
            final AppCompatActivity lContext = (AppCompatActivity) webView.getContext();
            actionBar = lContext.getSupportActionBar();
            showActionBar(false);

            root = BaseActivity.getRoot(lContext);

            // Null whenever any reflective step fails, and then the page's own view is shown.
            final Uri videoUrl = getVideoUrl(aView);

            if (videoUrl == null) {
                isNative = false;
                super.onShowCustomView(aView, aCallback);
                videoView = aView;

                // Inflated without a parent so that it can be attached to the drawer view below.
                if (videoContainer == null) {
                    videoContainer = (ViewGroup) LayoutInflater.from(aView.getContext()).inflate(R.layout.video_html, null);
                }

                // Forces landscape; onHideCustomView sets the sensor orientation again.
                lContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoContainer.addView(videoView);

                // Set content view to video
                ((ViewGroup) lContext.findViewById(R.id.drawer)).addView(videoContainer);
                videoContainer.setVisibility(View.VISIBLE);
                videoView.requestFocus();
                // Hides the status and navigation bars; onHideCustomView restores
                // SYSTEM_UI_FLAG_VISIBLE.
                lContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else {
                getLogger().error("Uri " + videoUrl);
                showNativeVideoView(lContext, videoUrl);
            }
        } catch (final Exception e) {
            getLogger().panic(e + "Die View war eine " + aView);
        }
    }

    private void showNativeVideoView(final Activity aContext, final Uri aUri) {
        isNative = true;

        // Because root is passed as the parent, the inflated layout is attached to it, and
        // closeVideoView later removes the whole videoWrapper in one step.
        LayoutInflater.from(aContext).inflate(R.layout.video_native, root);
        video = root.findViewById(R.id.video);

        final RelativeLayout videoWrapper = root.findViewById(R.id.videoWrapper);
        // Consumes clicks so they do not reach the views below the video
        videoWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            }
        });

        // The URI is prepared asynchronously, and playback only starts in onPrepared.
        video.setVideoURI(aUri);

        final MediaController ctlr = new MediaController(aContext);
        video.setMediaController(ctlr);
        ctlr.setAnchorView(video);

        // Move focus to VideoView
        video.requestFocus();

        video.setOnPreparedListener(this);
        video.setOnErrorListener(this);
        video.setOnCompletionListener(this);

        fullScreenCloser = root.findViewById(R.id.videoClose);
        fullScreenCloser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View aV) {
                onHideCustomView();
            }
        });

        // The browser stays paused and invisible until closeVideoView resumes it.
        webView.onPause();
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * The finally block restores the action bar, callback, browser and fields even if removing the
     * wrapper fails, so the next show starts clean.
     */
    private void closeVideoView() {
        getLogger().debug("closeVideoView");
        try {
            final View videoWrapper = root.findViewById(R.id.videoWrapper);
            root.removeView(videoWrapper);
        } catch (final Exception e) {
            getLogger().error(e);
        } finally {
            showActionBar(true);
            callback.onCustomViewHidden();
            webView.onResume();
            webView.setVisibility(View.VISIBLE);

            isNative = false;
            video = null;
            fullScreenCloser = null;
            root = null;
        }
    }

    /**
     * The focused child of the frame is taken as the platform's surface view. Its outer-instance
     * field "this$0" gives the enclosing video view, and "mUri" is read from that type's
     * superclass. Cast and null-pointer exceptions are not caught here; they reach the handler in
     * onShowCustomView.
     */
    private Uri getVideoUrl(final View aV) {
        try {
            final FrameLayout fl = (FrameLayout) aV;
            final View surface = fl.getFocusedChild();
            final Class c = Class.forName("android.webkit.HTML5VideoFullScreen$VideoSurfaceView");
            Field f = c.getDeclaredField("this$0");
            f.setAccessible(true);
            final Object videoView = f.get(surface);

            final Class c2 = f.getType();
            f = c2.getSuperclass().getDeclaredField("mUri");
            f.setAccessible(true);
            return (Uri) f.get(videoView);
        } catch (final ClassNotFoundException e) {
            getLogger().error(e);
        } catch (final NoSuchFieldException e) {
            getLogger().error(e);
        } catch (final IllegalAccessException e) {
            getLogger().error(e);
        }
        return null;
    }

    @Override
    public void onShowCustomView(final View aView, final int aRequestedOrientation, final WebChromeClient.CustomViewCallback aCallback) {
        // The requested orientation is ignored, and the non-native path always uses landscape.
        onShowCustomView(aView, aCallback);
    }

    @Override
    public void onHideCustomView() {

        getLogger().debug("onHideCustomView()");
        try {

            isFullScreen = false;
            final AppCompatActivity lContext = (AppCompatActivity) webView.getContext();
            // Releases the forced landscape, and then UiHelperClass sets the orientation.
            lContext.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            new UiHelperClass().setOrientation(lContext);

            if (isNative) {
                closeVideoView();
            } else {
                // The non-native teardown needs the callback stored by a previous show.
                if (callback == null) {
                    getLogger().panic("Wir haben keine callback-Referenz");
                    return;
                }

                if (videoContainer != null) {
                    lContext.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                    videoContainer.removeAllViews();

                    // The container is detached from the drawer so the next show can add it again,
                    // since addView throws for a child that still has a parent.
                    if (videoContainer.getParent() != null) {
                        ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
                    }

                    videoContainer.setVisibility(View.GONE);

                }
                callback.onCustomViewHidden();
                showActionBar(true);
            }
        } catch (final Exception e) {
            getLogger().error(e);
        }
    }

    @Override
    public boolean onError(final MediaPlayer aMp, final int aWhat, final int aExtra) {
        getLogger().debug("onError");
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        aMp.reset();
        onHideCustomView();
        return true;
    }

    @Override
    public void onCompletion(final MediaPlayer aMp) {
        getLogger().debug("onCompletion");
        aMp.reset();
        onHideCustomView();
    }

    @Override
    public void onPrepared(final MediaPlayer aMp) {
        getLogger().debug("onPrepared");
        // Starts only once prepared, because setVideoURI prepares in the background.
        video.start();
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    private void showActionBar(final boolean aShow) {
        if (actionBar != null) {
            if (aShow) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }
}
