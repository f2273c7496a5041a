package de.pelsavia.framework.module.navigation.view.listentry;

import android.view.View;
import android.widget.CompoundButton;

import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.webapp.mainecho.R;

/**
 * Eintrag mit Schalter. Ein Klick auf die Zeile schaltet um und führt dann die Aktion aus.
 */
public class SwitchListEntry extends BaseListEntry {
    private CompoundButton switchView;

    public SwitchListEntry(IPresenter presenter) {
        super(presenter);
    }

    @Override
    protected void onLayoutInflated(View root) {
        switchView = root.findViewById(R.id.list_entry_switch);
    }

    @Override
    public void onClick(View view) {
        if (switchView != null) {
            switchView.toggle();
        }
        super.onClick(view);
    }
}
