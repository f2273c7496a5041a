/*
 * Opens one e-paper edition and shows it in the Ereader view. onCreate reads InitValues from the
 * intent, and loadEpaper turns them into a loaded Epaper. The reader is then opened at the start
 * page, and EreaderMenuPresenterImpl builds the sideways menu around it. If loading fails, a toast
 * appears and the activity finishes before ereader and menuPresenter are assigned, so goBack,
 * onActivityResult and onDestroy all check them for null. A chosen bookmark either jumps within
 * the open edition or starts a new activity for the other edition and closes this one.
 */
package de.pelsavia.framework.module.ereader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.module.brochure.presenter.InitValues;
import de.pelsavia.framework.module.ereader.data.Epaper;
import de.pelsavia.framework.module.ereader.data.EpaperDirFactory;
import de.pelsavia.framework.module.ereader.data.EpaperDownloader;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.view.browser.MainBrowserMenuViewImpl;
import de.pelsavia.framework.module.tracking.core.BaseTracker;
import de.pelsavia.framework.module.tracking.core.TrackerManager;
import de.pelsavia.framework.utility.FileSystemHelper;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.webapp.mainecho.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Der E-Reader (Start-Code 2003). Das Extra {@code initValues} nennt Ausgabe und Startseite und
 * bringt die Ausgabe-Daten mit; fehlen sie, werden die gespeicherten gelesen.
 */
public class EreaderActivity extends BaseActivity {
    private Ereader ereader;
    private EreaderMenuPresenterImpl menuPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ereader_activity);
        super.onCreate(savedInstanceState);

        InitValues initValues = InitValues.fromJsonString(getIntent().getStringExtra(InitValues.EXTRA));
        Epaper epaper = loadEpaper(initValues);
        // Null covers three cases: an id that does not parse, no JSON from either the extra or the
        // file, and a failed load(). Returning right after finish() stops the view and menu setup.
        if (epaper == null) {
            SystemInterface.showToast(this, getString(R.string.ereader_open_error), Toast.LENGTH_LONG);
            finish();
            return;
        }

        ereader = findViewById(R.id.ereader);
        // The reader gets this activity, the edition and the start page from InitValues.
        ereader.open(this, epaper, initValues.getInitPageNumber());

        MainBrowserMenuViewImpl menuView = new MainBrowserMenuViewImpl(findViewById(R.id.ereader_menu_frame));
        menuPresenter = new EreaderMenuPresenterImpl(ereader, menuView);
        menuPresenter.buildMenus(EreaderMenuPresenterImpl.MENU_PROPERTIES, MenuLocation.EREADER);
        // The button toggles the same MenuType that goBack checks, so Back closes a menu opened
        // here before it leaves the activity.
        findViewById(R.id.ereader_menu_button).setOnClickListener(v -> menuPresenter.toogle(MenuType.menuSideways));

        // The tracking event carries the edition's ext pixel from its data.
        TrackerManager.logNativeEvent(BaseTracker.NativeEvent.EreaderViewAppeared, epaper.getEpaperData().getExtPixel(), null);
    }

    /**
     * Liest die Ausgabe aus den mitgegebenen Daten (und speichert sie) oder vom Gerät; null, wenn
     * sie sich nicht laden lässt.
     */
    private Epaper loadEpaper(InitValues initValues) {
        int id;
        try {
            // The id must be a decimal integer. For example, "12a" or a null id throws
            // NumberFormatException, and the method returns null.
            id = Integer.parseInt(initValues.getePaperId());
        } catch (NumberFormatException e) {
            getLogger().error("Ungültige Ausgabe: " + initValues.getePaperId());
            return null;
        }
        File jsonFile = new EpaperDirFactory(this).getEpaperJson(id);
        String json = initValues.getAndroidConfigString();
        // Supplied config always wins and is written to the edition's JSON file. A later start
        // without data can then read it, because the file is read only when the extra is empty.
        if (!TextUtils.isEmpty(json)) {
            EpaperDownloader.store(jsonFile, json);
        } else if (jsonFile.exists()) {
            json = new FileSystemHelper().readStringFromFile(jsonFile);
        }
        Epaper epaper = new Epaper(id, json);
        // json is still null when nothing was supplied and no file exists. The && then skips
        // load(), and the method returns null.
        return json != null && epaper.load() ? epaper : null;
    }

    /** Ein gewähltes Lesezeichen: dieselbe Ausgabe blättert zur Seite, eine andere wird geöffnet. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK bookmark result with data is handled, and only after the reader was opened.
        if (requestCode != Ereader.REQUEST_BOOKMARK || resultCode != Activity.RESULT_OK || data == null || ereader == null) {
            return;
        }
        String epaperId = data.getStringExtra("ePaperId");
        String page = data.getStringExtra("ePaperPage");
        getLogger().debug("Lesezeichen gewählt: " + epaperId + ", Seite " + page);
        // The open edition's numeric id is compared as text. For example, id 17 matches the extra
        // "17", while a missing extra never matches and takes the else branch.
        if (String.valueOf(ereader.getEpaperCreator().getEpaper().getId()).equals(epaperId)) {
            try {
                // An unparsable page is only logged, and the reader stays on its current page.
                ereader.showPage(Integer.parseInt(page));
            } catch (NumberFormatException e) {
                getLogger().error("Ungültige Seite im Lesezeichen: " + page);
            }
        } else {
            Map<String, String> extras = new HashMap<>();
            extras.put("ePaperId", epaperId);
            extras.put("ePaperPage", page);
            // The bookmark's edition and page are passed as string extras with start code 2000.
            // This activity then finishes, so only the new reader remains.
            startActivity(this, Ereader.REQUEST_BOOKMARK, 2000, extras);
            finish();
        }
    }

    @Override
    public void goBack() {
        if (menuPresenter != null && menuPresenter.isShown(MenuType.menuSideways)) {
            menuPresenter.hide(MenuType.menuSideways);
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (ereader != null) {
            ereader.release();
        }
        super.onDestroy();
    }
}
