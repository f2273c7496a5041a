/*
 * Feeds the entries of an FcmsMenu to an Android list view, inflating one row per entry. getCount
 * and getItem read the menu's integer-keyed map, treating list position p as key p + 1. getView
 * picks a layout through getLayoutResource from the entry's class and the menu's type and
 * location, fills the title text and starts the icon downloads. It then remembers the entry, so
 * later calls for the same entry return the row built the first time. Combinations with no layout
 * are logged through Logger.panic, and getView then returns null.
 */
package de.pelsavia.framework.module.navigation.menu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.SwitchListEntry;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.web.ImageDownloader;
import de.pelsavia.webapp.mainecho.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {
    /**
     * Holds the entries whose row has already been inflated. getView checks it with contains,
     * which uses equals, and nothing in this class removes from it, so each entry's first row is
     * reused for the adapter's lifetime.
     */
    private List<BaseListEntry> alreadyInsert = new ArrayList<>();

    /**
     * The same menu that getMenu returns. Count, items and layout choice are all read from it on
     * every call, so changes to its map show on the next query.
     */
    public FcmsMenu menu;

    public MenuAdapter(FcmsMenu fcmsMenu) {
        this.menu = fcmsMenu;
    }

    @Override
    public int getCount() {
        // Correct only when the map's keys run from 1 to size; with keys 1, 2 and 3, getCount
        // gives 3 and positions 0 to 2 map onto them.
        return menu.getListEntries().size();
    }

    @Override
    public Object getItem(int position) {
        // Position von 0 - n ||indexOf ist 1 - x
        return menu.getListEntries().get(position + 1);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position whose key is missing from the map yields null. That null is not dereferenced
        // before getLayoutResource, which routes it to the fallback panic, so getView returns
        // null.
        final BaseListEntry adaptEntry = (BaseListEntry) getItem(position);

        // Cached rows are returned as-is and convertView is ignored, so the row, its text and its
        // icons stay as first built.
        if(alreadyInsert.contains(adaptEntry))
            return adaptEntry.getRoot();

        // When the entry is already known, calling getItem again avoids nothing, but it returns
        // the same object as adaptEntry.
        Integer resourceId = getLayoutResource(getItem(position));

        if (resourceId != null) {
            // The entry inflates and owns its own root view, which getRoot returns on later calls.
            View root = adaptEntry.inflateLayout(parent.getContext(), resourceId);
            // Every layout that getLayoutResource can return must contain list_entry_text;
            // otherwise findViewById returns null and setText throws.
            TextView text = root.findViewById(R.id.list_entry_text);
            text.setText(adaptEntry.getTitle());

            // Lade die normale Variante.
            ImageDownloader download = new ImageDownloader();
            // Both icon URLs go through buildBaseUrlHttps. load places the normal icon into the
            // entry's icon view, while fetch below is given only the active URL and no target
            // view.
            download.load(parent.getContext(), BaseClass.getInstance().buildBaseUrlHttps(adaptEntry.getIconUrl()), adaptEntry.getIconView(), null);
            // Lade nun Dynamisch die aktive Variante.
            download.fetch(parent.getContext(), BaseClass.getInstance().buildBaseUrlHttps(adaptEntry.getIconUrlActive()));
            // The tag lets code that holds only the row view get back its entry.
            root.setTag(adaptEntry);

            // Added only after the row is fully set up, so a throw above leaves the entry uncached
            // and it is retried on the next call.
            alreadyInsert.add(adaptEntry);

            return root;
        } else {
            return null;
        }
    }

    /**
     * Ermittelt das Layout des Eintrags basierend auf Location und Typ.
     *
     * @param object Objekt von dem das Layout geholt werden soll.
     * @return Integer Id des Layouts.
     */
    private Integer getLayoutResource(Object object) {
        // The layout is the product of three entry classes, three menu types and two locations,
        // giving 18 layouts. For example, a SwitchListEntry in a menuBottom menu at EREADER gets
        // switch_list_entry_ereader_bottom.
        MenuLocation currentLocation = menu.getLocation();
        MenuType currentType = menu.getType();

        // ProgressListEntry
        if (object instanceof ProgressListEntry) {
            if (MenuType.menuSideways == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.progress_list_entry_mainbrowser_sideways;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.progress_list_entry_ereader_sideways;
                } else {
                    // Once triggerPanic returns, control falls out of the whole if-chain to the
                    // final return null.
                    triggerPanic(object, currentLocation, currentType);
                }
            } else if (MenuType.menuBottom == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.progress_list_entry_mainbrowser_bottom;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.progress_list_entry_ereader_bottom;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else if (MenuType.overflow == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.progress_list_entry_mainbrowser_overflow;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.progress_list_entry_ereader_overflow;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else {
                triggerPanic(object, currentLocation, currentType);
            }
        } // SwitchListEntry
        else if (object instanceof SwitchListEntry) {
            if (MenuType.menuSideways == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.switch_list_entry_mainbrowser_sideways;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.switch_list_entry_ereader_sideways;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else if (MenuType.menuBottom == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.switch_list_entry_mainbrowser_bottom;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.switch_list_entry_ereader_bottom;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else if (MenuType.overflow == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.switch_list_entry_mainbrowser_overflow;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.switch_list_entry_ereader_overflow;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else {
                triggerPanic(object, currentLocation, currentType);
            }
        } // BaseListEntry (sollte immer ganz am ende sein, da Oberklasse)
        else if (object instanceof BaseListEntry) {
            if (MenuType.menuSideways == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.base_list_entry_mainbrowser_sideways;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.base_list_entry_ereader_sideways;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else if (MenuType.menuBottom == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.base_list_entry_mainbrowser_bottom;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.base_list_entry_ereader_bottom;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else if (MenuType.overflow == currentType) {
                if (MenuLocation.MAINBRROWSER == currentLocation) {
                    return R.layout.base_list_entry_mainbrowser_overflow;
                } else if(MenuLocation.EREADER == currentLocation) {
                    return R.layout.base_list_entry_ereader_overflow;
                } else {
                    triggerPanic(object, currentLocation, currentType);
                }
            } else {
                triggerPanic(object, currentLocation, currentType);
            }
        } // Fallback. Sollte nie erreicht werden.
        else {
            // Reached for null, which fails every instanceof test, and for objects of any other
            // class.
            triggerPanic(object, currentLocation, currentType);
        }

        // Sollte nie erreicht werden, bzw. Panic()
        return null;
    }

    private void triggerPanic(Object object, MenuLocation currentLocation, MenuType type) {
        // Passes the entry, location and type in the message, relying on their toString output.
        Logger.getLogger(this).panic("Konnte " + object + " nicht mit der Location " + currentLocation + " und dem Type " + type + " verbinden.");
    }

    public FcmsMenu getMenu() {
        // Returns the same FcmsMenu as the public menu field.
        return menu;
    }
}
