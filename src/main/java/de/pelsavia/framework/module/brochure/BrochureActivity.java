/*
 * Reads the raw initValues JSON extra and parses it into InitValues. A BrochureDialogPresenter
 * fills the info text through showBrochureInfo. "Read" forwards the same raw JSON to screen 2003,
 * and "settings" opens BrochureSettingsActivity. Both actions finish this screen.
 */
package de.pelsavia.framework.module.brochure;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.brochure.presenter.BrochureDialogPresenter;
import de.pelsavia.framework.module.brochure.presenter.InitValues;
import de.pelsavia.framework.module.settings.BrochureSettingsActivity;
import de.pelsavia.webapp.mainecho.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Angebot eines Prospekts (Start-Code 2018): ansehen im E-Reader oder Prospekte in den
 * Einstellungen abonnieren.
 */
public class BrochureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, in the same order as the other activities of
        // this framework.
        setContentView(R.layout.brochure_activity);
        super.onCreate(savedInstanceState);

        String initValuesJson = getIntent().getStringExtra(InitValues.EXTRA);
        new BrochureDialogPresenter(this).showBrochure(InitValues.fromJsonString(initValuesJson));

        findViewById(R.id.brochure_read).setOnClickListener(v -> {
            Map<String, String> extras = new HashMap<>();
            // The string received is forwarded as it is, not re-serialized, so screen 2003 gets
            // exactly what arrived here.
            extras.put(InitValues.EXTRA, initValuesJson);
            startActivity(2003, extras);
            finish();
        });
        findViewById(R.id.brochure_settings).setOnClickListener(v -> {
            startActivity(new Intent(this, BrochureSettingsActivity.class));
            finish();
        });
    }

    /**
     * The resource string's format arguments are filled in the order name, date, size.
     */
    public void showBrochureInfo(String name, String date, String size) {
        ((TextView) findViewById(R.id.brochure_info)).setText(getString(R.string.brochure_info, name, date, size));
    }
}
