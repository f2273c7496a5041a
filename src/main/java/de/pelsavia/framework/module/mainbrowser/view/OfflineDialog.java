package de.pelsavia.framework.module.mainbrowser.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.view.browser.IWebView;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.StringUtilities;
import de.pelsavia.framework.utility.ui.UiHelperClass;
import de.pelsavia.webapp.mainecho.R;

/**
 * Shows the offline notice and, on close, either reports a regained connection or retries the url.
 */
public class OfflineDialog extends BasicClass {

    public void show(Context context, IWebView webView, String url, ReconnectCallback callback) {
        // Posted to the main looper so the dialog is built and shown on the UI thread, whatever
        // thread calls show.
        new Handler(Looper.getMainLooper()).post(() ->
                new UiHelperClass().getAlertDialogBuilder(context, R.style.Theme_MaterialDialog)
                        .setTitle(context.getString(R.string.app_start_offline_titel_dialog))
                        .setMessage(getOfflineDialogMessage(context))
                        .setCancelable(true)
                        .setNegativeButton("Nein, da bleiben", (dialog, which) -> {
                            // Android passes BUTTON_NEGATIVE, which is -2, as which here.
                            onDialogClosed(context, webView, url, callback, dialog, which);
                        })
                        .setPositiveButton(context.getString(R.string.app_start_apply_dialog), (dialog, which) -> {
                            // Android passes BUTTON_POSITIVE, which is -1, as which here; only
                            // this button leads to a retry.
                            onDialogClosed(context, webView, url, callback, dialog, which);
                        })
                        .setOnCancelListener(dialog -> {
                            // Cancel has no button, so 0 is passed, which matches neither button
                            // code.
                            onDialogClosed(context, webView, url, callback, dialog, 0);
                        })
                        .show());
    }

    /*
     Erklärung:

            if which == -2 -> nein
            if which == -1 -> ja
            if which == 0 -> einfach weggeklickt

            wenn jemand ja klickt wird wieder der versuch unternommen auf die desired
             url zuzugreifen.
            */
    private void onDialogClosed(Context context, IWebView webView, String url, ReconnectCallback reconnectCallback, DialogInterface dialog, int which) {
        getLogger().debug("onDialogClosed: " + which);

        dialog.dismiss();

        // The online state is checked first: if the connection is back, the callback runs
        // whichever way the dialog was closed, and the url is not loaded here.
        if (GlobalState.getInstance().isOnline()) {
            if (reconnectCallback != null) {
                reconnectCallback.onReconnected();
            }
        } else {
            // While still offline, only the positive button reloads the url; negative or cancel
            // just close the dialog.
            if (which == DialogInterface.BUTTON_POSITIVE && webView != null) {
                webView.loadUrl(url);
            }
        }
    }

    /**
     * Ermittelt die richtige Nachricht für den Offline Dialog.
     *
     * @param context Context
     * @return Nachricht, die in den Dialog kommen soll.
     */
    private String getOfflineDialogMessage(Context context) {
        // With the offlineCache property set, the pattern bibliothek_reg in the message is
        // replaced by the final_name_bibliothek string.
        if (FcmsProperties.getInstance().getBool("offlineCache")) {
            return new StringUtilities().replaceStringPattern(context.getString(R.string.message_offline_start_dialog), "bibliothek_reg", context.getString(R.string.final_name_bibliothek));
        }

        return context.getString(R.string.message_offline_start_dialog_news_app);
    }

    public interface ReconnectCallback {
        void onReconnected();
    }
}
