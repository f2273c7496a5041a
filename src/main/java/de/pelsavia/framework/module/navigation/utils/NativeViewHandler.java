/*
 * Carries out native menu actions chosen by a value string, matched without regard to case.
 * General values start activities (settings, bookmarks), open the Play Store rating, share the
 * browser URL, show the login layer or compose a feedback mail. Only when none of these match and
 * the target is an IEreaderView are e-reader commands tried. The context always comes from the
 * entry's root view. Network-dependent actions first ask the presenter whether the device is
 * online.
 */
package de.pelsavia.framework.module.navigation.utils;

import android.app.Activity;
import android.content.Context;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.acitivity.BasePreferenceActivity;
import de.pelsavia.framework.core.analytics.Logger;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.browser.MainBrowserMenuPresenter;
import de.pelsavia.framework.module.navigation.presenter.general.IPresenter;
import de.pelsavia.framework.module.navigation.view.ereader.IEreaderView;
import de.pelsavia.framework.module.navigation.view.listentry.BaseListEntry;
import de.pelsavia.framework.module.navigation.view.listentry.ProgressListEntry;
import de.pelsavia.framework.module.rating.Rating;
import de.pelsavia.framework.module.reminder.ReminderController;
import de.pelsavia.framework.module.settings.SettingsHelper;
import de.pelsavia.framework.module.settings.util.MailFeedback;
import de.pelsavia.framework.utility.ResultCode;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;

import java.util.HashMap;

public class NativeViewHandler {

    /**
     * target may be any object. The general values are checked first, so an e-reader receiving
     * "settings" opens settings and never reaches eReaderHandling.
     */
    public void handle(BaseListEntry entry, IPresenter presenter, Object target, String value) {

        // Without an entry, root view or context there is nothing to start activities from, so the
        // call is ignored.
        if (entry == null || entry.getRoot() == null || entry.getRoot().getContext() == null) {
            return;
        }

        Context context = entry.getRoot().getContext();

        if ("settings".equalsIgnoreCase(value)) {
            // An Activity context takes its request code from ResultCode; any other context uses
            // 2000. Settings passes 2001 with an empty extras map, bookmarks 2004 with null.
            if (context instanceof Activity) {
                int requestCode = ResultCode.getInstance().getResultCode((Activity) context);
                BaseActivity.startActivity(context, requestCode, 2001, new HashMap<>());
            } else {
                BaseActivity.startActivity(context, 2000, 2001, new HashMap<>());

            }
        } else if ("showBookmarks".equalsIgnoreCase(value)) {
            if (context instanceof Activity) {
                int requestCode = ResultCode.getInstance().getResultCode((Activity) context);
                BaseActivity.startActivity(context, requestCode, 2004, null);
            } else {
                BaseActivity.startActivity(context, 2000, 2004, null);
            }

        } else if ("rating".equalsIgnoreCase(value)) {
            // Rating only happens online. It opens the Play Store page and switches the reminder
            // off.
            if (!showOfflineMessage(presenter, context)) {
                Rating.openGooglePlayToRate(context);
                ReminderController.toogleReminder(false);
            }
        } else if ("share".equalsIgnoreCase(value)) {
            // Sharing needs the browser presenter for the current URL; with any other presenter
            // the action does nothing.
            if (presenter instanceof MainBrowserMenuPresenter) {
                String sharedUrl = ((MainBrowserMenuPresenter)presenter).getCurrentBrowserUrl();
                BaseActivity.shareUrl(context, sharedUrl);
            }
        } else if ("openLogin".equalsIgnoreCase(value)) {
            try {

                // Only these two activity types have a login layer. With any other context nothing
                // is shown, and any exception thrown while showing is logged.
                if (context instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.getLoginLayerHandler().show();
                } else if (context instanceof  BasePreferenceActivity) {
                    BasePreferenceActivity basePreferenceActivity = (BasePreferenceActivity) context;
                    basePreferenceActivity.getLoginLayerHandler().show();
                }
            } catch (Exception exception) {
                Logger.getLogger(this).error(exception);
            }
        } else if ("feedbackByMail".equalsIgnoreCase(value)) {
            SettingsHelper settingsHelper = new SettingsHelper();

            FcmsProperties fcmsProperties = FcmsProperties.getInstance();
            String propertyEmailAddress = fcmsProperties.getString("feedback.mailingAddress");

            // The address from the "feedback.mailingAddress" property is passed through
            // SettingsHelper before the mail is set up and created.
            String targetEmailAddress = settingsHelper.getMailingAddress(propertyEmailAddress);

            MailFeedback mailFeedback = new MailFeedback();
            mailFeedback
                    .setup(context)
                    .setEmailAddress(targetEmailAddress)
                    .create(context);
        } else if (isIEreader(target)) {
            eReaderHandling(entry, presenter, (IEreaderView) target, value);
        }
    }

    /**
     * pdfDownload and search stop early when offline, after the offline notice. The sideways menu
     * then stays open. pdfDownload from a ProgressListEntry starts the download and also returns
     * early; from any other entry it only falls through to hiding the menu. The interactive-layer
     * toggles return without hiding. Every other value, recognised or not, ends by hiding the
     * sideways menu.
     */
    private void eReaderHandling(BaseListEntry entry, IPresenter presenter, IEreaderView ereaderView, String value) {
        Context context = entry.getRoot().getContext();
        if ("pdfDownload".equalsIgnoreCase(value)) {
            if (showOfflineMessage(presenter, context)) return;
            if (entry instanceof ProgressListEntry) {
                ereaderView.startFullPdfDownload((ProgressListEntry) entry);
                return;
            }
        } else if ("reloadPage".equalsIgnoreCase(value)) {
            ereaderView.reloadPdfPage();
        } else if ("search".equalsIgnoreCase(value)) {
            if (showOfflineMessage(presenter, context)) return;
            ereaderView.search();
        } else if ("showIndex".equalsIgnoreCase(value)) {
            ereaderView.showIndex();
        } else if ("showSlider".equalsIgnoreCase(value)) {
            ereaderView.showSlider();
        } else if ("bookmarks".equalsIgnoreCase(value)) {
            ereaderView.goToBookmarks();
        } else if ("goToOfflineLib".equalsIgnoreCase(value)) {
            ereaderView.goToOfflineLib();
        } else if ("close".equalsIgnoreCase(value)) {
            ereaderView.close();
        } else if ("close".equalsIgnoreCase(value)) {
            ereaderView.close();
        } else if ("enableInteractiveLayer".equalsIgnoreCase(value)) {
            ereaderView.enableInteractiveLayer();
            return;
        } else if ("disableInteractiveLayer".equalsIgnoreCase(value)) {
            ereaderView.disableInteractiveLayer();
            return;
        }

        // Close the sideways menu after the action was handled.
        presenter.hide(MenuType.menuSideways);
    }

    private boolean isIEreader(Object target) {
        // instanceof is already false for null.
        return target != null &&  target instanceof IEreaderView;
    }

    /**
     * Returns true after showing the offline notice, which tells callers to abort their action.
     */
    private boolean showOfflineMessage(IPresenter presenter, Context context) {
        if (!presenter.isOnline()) {
            OfflineUserFeedback.show(context);
            return true;
        }

        return false;
    }
}
