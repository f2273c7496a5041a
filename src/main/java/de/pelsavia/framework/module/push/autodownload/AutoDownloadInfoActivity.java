/*
 * Shows the issue's version name, date and size taken from the InitValues JSON in the launching
 * intent. On "continue" it records that the notice was shown, starts screen code 2003 with the
 * same JSON, and closes itself.
 */
package de.pelsavia.framework.module.push.autodownload;

import android.os.Bundle;
import android.widget.TextView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.brochure.presenter.BrochureDialogPresenter;
import de.pelsavia.framework.module.brochure.presenter.InitValues;
import de.pelsavia.webapp.mainecho.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Hinweis zum automatischen Download (Start-Code 2017): zeigt die Ausgabe mit Datum und Größe,
 * danach öffnet sich der E-Reader.
 */
public class AutoDownloadInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.auto_download_info);
        super.onCreate(savedInstanceState);

        // The raw string is kept as well as the parsed object, because the continue handler
        // forwards it unchanged in the extras.
        String initValuesJson = getIntent().getStringExtra(InitValues.EXTRA);
        InitValues initValues = InitValues.fromJsonString(initValuesJson);
        ((TextView) findViewById(R.id.auto_download_info_issue)).setText(
                getString(R.string.auto_download_info_issue, initValues.getVersionName(), initValues.getDate(), initValues.getSize()));

        findViewById(R.id.auto_download_info_continue).setOnClickListener(v -> {
            BrochureDialogPresenter.setAutoDownloadInfoShown();
            Map<String, String> extras = new HashMap<>();
            extras.put(InitValues.EXTRA, initValuesJson);
            startActivity(2003, extras);
            // Finishing removes this notice from the back stack, so Back from the next screen does
            // not return here.
            finish();
        });
    }
}
