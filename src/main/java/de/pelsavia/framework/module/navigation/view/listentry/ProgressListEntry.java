package de.pelsavia.framework.module.navigation.view.listentry;

import android.view.View;
import android.widget.ProgressBar;

import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.webapp.mainecho.R;

/**
 * Eintrag mit Fortschrittsbalken, z.B. für den Download des ganzen PDFs.
 */
public class ProgressListEntry extends BaseListEntry {
    private ProgressBar progressBar;

    public ProgressListEntry(IPresenter presenter) {
        super(presenter);
    }

    @Override
    protected void onLayoutInflated(View root) {
        progressBar = root.findViewById(R.id.list_entry_progress);
    }

    /**
     * Zeigt den Fortschritt in Prozent; 100 oder mehr blendet den Balken wieder aus. Darf von
     * jedem Thread aufgerufen werden.
     */
    public void setProgress(int percent) {
        if (progressBar == null) {
            return;
        }
        progressBar.post(() -> {
            progressBar.setProgress(percent);
            progressBar.setVisibility(percent > 0 && percent < 100 ? View.VISIBLE : View.GONE);
        });
    }
}
