/*
 * Receives messages from page script through the Android bridge and acts on keywords inside them.
 * OPT_OUT and LATER only close the dialog. PARTICIPATE closes it and opens the text after the
 * "---" separator in a browser, but only when that URL is http or https.
 */
package de.daltalix.android.qdslib;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;

public class QdsInappJsInterfaceClass {
    private static final String TAG = QdsInappJsInterfaceClass.class.getName();
    Context sContext;
    Dialog dialog;

    public QdsInappJsInterfaceClass(Context context, Dialog mdialog){
        sContext = context;
        dialog = mdialog;
    }

    @JavascriptInterface
    public void showAlert(String message){
        Log.v(TAG,"showAlert " + message);

        // Keywords are tested with contains in this order, so a message holding several takes the
        // first match, and text with none is only logged.
        if(message.contains("OPT_OUT")) {
            dialog.dismiss();
        }
        else if(message.contains("LATER")) {
            dialog.dismiss();
        }
        else if(message.contains("PARTICIPATE")){
            dialog.dismiss();
            Intent intent;
            String jsUrl  = createJsURLFromData(message);
            Uri uri = Uri.parse(jsUrl);
            if (isWebUri(uri)) {
                intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                sContext.startActivity(intent);
            } else {
                Log.w(TAG, "showAlert: unsupported URL " + jsUrl);
            }
        }
    }

    private static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    // The URL follows the "---" separator in the message
    public String createJsURLFromData(String message){
        int index = message.indexOf("---");
        // For "PARTICIPATE---abc" the separator starts at 11, so the substring from 14 is "abc".
        // Without a separator, indexOf gives -1 and the result starts at the third character.
        return message.substring(index + 3,message.length());
    }


}
