/*
 * Shows a numeric badge in a list entry. The count is kept in a field, so a value set before the
 * layout is inflated is applied once the view exists.
 */
package de.pelsavia.framework.module.navigation.view.listentry;

import android.view.View;
import android.widget.TextView;

import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.webapp.mainecho.R;

/**
 * Eintrag mit Zähler-Badge ("Meine Themen"). Ein Zähler von 0 blendet das Badge aus.
 */
public class TaggedCounterListEntry extends BaseListEntry {
    private TextView counterView;
    private int counter;

    public TaggedCounterListEntry(IPresenter presenter) {
        super(presenter);
    }

    @Override
    protected void onLayoutInflated(View root) {
        counterView = root.findViewById(R.id.list_entry_counter);
        setCounter(counter);
    }

    public void setCounter(int counter) {
        this.counter = counter;
        if (counterView != null) {
            counterView.setText(String.valueOf(counter));
            // Negative counts are hidden as well as zero.
            counterView.setVisibility(counter > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
