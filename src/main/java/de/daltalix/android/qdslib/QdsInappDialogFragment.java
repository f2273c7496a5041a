/*
 * Shows a non-cancelable, untitled, transparent dialog whose WebView loads a small HTML page that
 * pulls in the script at the given URL. The inputs are kept in fields, and retaining the instance
 * keeps them across activity recreation. The WebView gets a JavaScript bridge named Android, which
 * dismisses the dialog or opens a browser, and a client that decides what happens to link clicks.
 */
package de.daltalix.android.qdslib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;

public class QdsInappDialogFragment extends DialogFragment {
    WebView webView;
    Activity activity;
    Context context;
    String jsString;

    /**
     * Callers must use this factory, because the default constructor leaves activity, context and
     * script URL unset; the arguments bundle stays empty.
     */
    public static QdsInappDialogFragment newInstance(Activity _activity, Context _context, String _jsString) {
        QdsInappDialogFragment qdsFrag = new QdsInappDialogFragment();
        qdsFrag.activity = _activity;
        qdsFrag.context = _context;
        qdsFrag.jsString = _jsString;
        Bundle args = new Bundle();
        qdsFrag.setArguments(args);
        return qdsFrag;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance outlives configuration changes, so the dialog keeps its inputs
        // after rotation.
        setRetainInstance(true);
        setCancelable(false);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // After a rotation the retained fragment belongs to the new activity.
        if (context == activity) context = getActivity();
        // This must come after the context check above, which compares against the previous
        // activity reference.
        activity = getActivity();
        View v = LayoutInflater.from(context).inflate(R.layout.lib_webview, null);
        v.setBackgroundColor(Color.TRANSPARENT);
        webView = v.findViewById(R.id.libwebView);
        webView.getSettings().setJavaScriptEnabled(true);
        // For a DialogFragment the dialog already exists when onCreateView runs, so the bridge
        // receives the live dialog it later dismisses.
        webView.addJavascriptInterface(new QdsInappJsInterfaceClass(activity, getDialog()), "Android");
        webView.setWebViewClient(new QdsInappWebViewClient(context, getDialog(), jsString));
        webView.setBackgroundColor(Color.TRANSPARENT);


        // jsString is inserted unescaped into the src attribute, so it must be a URL without a
        // double quote.
        String data = "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\">\n" +
                "    <meta name=\"viewport\" content=\"initial-scale=1.0, width=device-width\">\n" +
                "    <title>Test Html </title>\n" +
                "</head>\n" +
                "<body>\n" +
                "<div>\n" +
                "    <script type=\"text/javascript\" src=\"" + jsString +
                "\"></script>\n" +
                "</div>\n" +
                "</body>\n" +
                "</html>\n";

        webView.loadData(data, "text/html", null);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstance) {
        Dialog dialog = super.onCreateDialog(savedInstance);
        // requestFeature is only accepted before the window's content is set, and the fragment
        // attaches its view after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        // For a retained fragment, clearing the dismiss message keeps view teardown during a
        // configuration change from dismissing the dialog.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }
}
