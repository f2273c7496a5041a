/*
 * Hosts the main web-view screen. It wires the web view, the pull-to-refresh container, the
 * toolbar buttons and the menus to a menu presenter and a browser presenter. Most URL loads go
 * through loadContent, which checks online state and offers offline alternatives. The activity
 * registers itself as the app's event distributor in onCreate and clears that in onDestroy.
 * triggerEvent passes each event to every helper that exists so far and then handles a few
 * web-view events itself. Lifecycle callbacks start and stop the menu's topic refresher,
 * re-inspect cookie state and refresh network status, which drives the offline button. Back
 * presses unwind fullscreen video, menus, the login layer and web history before leaving the
 * screen.
 */
package de.pelsavia.framework.module.mainbrowser.view;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

import de.pelsavia.framework.core.acitivity.BaseActivity;
import de.pelsavia.framework.core.app.GlobalState;
import de.pelsavia.framework.core.app.IEventDistributor;
import de.pelsavia.framework.core.config.FcmsProperties;
import de.pelsavia.framework.module.billing.Service;
import de.pelsavia.framework.module.ereader.nativeApi.Poster;
import de.pelsavia.framework.module.login.WebLoginHandler;
import de.pelsavia.framework.module.mainbrowser.MainBrowserMvp;
import de.pelsavia.framework.module.mainbrowser.MainbrowserIntentHandler;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebView;
import de.pelsavia.framework.module.mainbrowser.layout.MainWebViewClient;
import de.pelsavia.framework.module.mainbrowser.presenter.MainBrowserPresenter;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebChromeClient;
import de.pelsavia.framework.module.mainbrowser.skeleton.BaseWebView;
import de.pelsavia.framework.module.mainbrowser.utilities.MainBrowserJavaScriptInterface;
import de.pelsavia.framework.module.mainbrowser.utilities.QdsStarter;
import de.pelsavia.framework.module.navigation.menu.MenuLocation;
import de.pelsavia.framework.module.navigation.menu.MenuType;
import de.pelsavia.framework.module.navigation.presenter.browser.MainBrowserMenuPresenterImpl;
import de.pelsavia.framework.module.navigation.view.browser.IMainBrowserView;
import de.pelsavia.framework.module.navigation.view.browser.MainBrowserMenuViewImpl;
import de.pelsavia.framework.module.push.counting.PushCountingWebService;
import de.pelsavia.framework.module.push.pushedarticle.PushNotificationDialog;
import de.pelsavia.framework.module.session.CookieStateInspector;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.module.session.SessionManager;
import de.pelsavia.framework.module.tracking.oewa.OewaTracker;
import de.pelsavia.framework.utility.BaseClass;
import de.pelsavia.framework.utility.SpaceClearanceHandler;
import de.pelsavia.framework.utility.SystemInterface;
import de.pelsavia.framework.utility.device.Device;
import de.pelsavia.framework.utility.ui.BadgeChanger;
import de.pelsavia.framework.utility.ui.OfflineUserFeedback;
import de.pelsavia.framework.utility.web.JavaScriptInvoke;
import de.pelsavia.framework.utility.web.NetworkStatus;
import de.pelsavia.framework.utility.web.UrlLoader;
import de.pelsavia.webapp.mainecho.R;

import java.util.List;

import needle.Needle;

public class MainBrowserActivity extends BaseActivity implements IEventDistributor, MainBrowserMvp.View, IMainBrowserView, SwipeRefreshLayout.OnRefreshListener, NetworkStatus.RefreshCallback {

	@BindView(R.id.mainWebView)
	MainWebView webView;

	@BindView(R.id.webView_pull)
	FcmsSwipeRefreshLayout pull;

	@BindView(R.id.toolbar)
	FcmsToolbar toolbar;

	@BindView(R.id.offlineButton)
	ImageButton offlineButton;
	
	@BindView(R.id.toolbar_login)
	AppCompatImageView login;
	@BindView(R.id.toolbar_logout)
	AppCompatImageView logout;
	protected MainBrowserMvp.Presenter mainbrowserPresenter;
	protected MainBrowserMenuPresenterImpl pres;
	private MainBrowserMenuViewImpl menu;
	private SessionManager sessionManager;
	private PushNotificationDialog pushNotificationDialog = null;

	@OnClick(R.id.transparentLayerMoreMenu)
	public void onToolbarClick() {
		this.pres.hide(MenuType.overflow);
	}

	@SuppressLint("WrongViewCast")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate; bound fields such as toolbar are used right
		// after that call, so the content view must already exist by then.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);

		pushNotificationDialog = new PushNotificationDialog().show(this);

		// From here on, events can arrive even though the presenters below are not yet built,
		// which is why triggerEvent null-checks them.
		application.getManager().setEventDistributor(this);

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);

		sessionManager = new SessionManager();

		// The web view and pull layout are configured before the presenters are built and the
		// first URL is loaded.
		initWebView();
		initPullToRefresh();

		menu = new MainBrowserMenuViewImpl(findViewById(R.id.frame));
		pres = new MainBrowserMenuPresenterImpl(this, menu);
		menu.setPresenter(pres);
		// The three property keys select which menus to build for this screen.
		pres.buildMenus(new String[]{"navigation.mainBrowserMenuSideways.id", "navigation.mainBrowserMenuBottom.id", "navigation.overflow.id"}, MenuLocation.MAINBRROWSER);

		OewaTracker.getInstance().initSurvey(this);
		
		mainbrowserPresenter = new MainBrowserPresenter(this, FcmsProperties.getInstance(), GlobalState.getInstance());
		// The browser presenter is created last, after the menu, and immediately loads the first
		// URL.
		mainbrowserPresenter.loadStartingUrl();

		new BadgeChanger(this).saveId(0).changeBadge();

		SpaceClearanceHandler.getInstance().initialize(this);

	}

	private void initWebView() {
		// Page scripts reach this interface under the global name "Android".
		webView.addJavascriptInterface(new MainBrowserJavaScriptInterface(this, webView), "Android");
		BaseWebView.setDefaultSettings(webView.getSettings(), this);
		webView.setBrowserView(this);
	}

	private void initPullToRefresh() {
		// This activity is the refresh listener, so a pull ends in onRefresh.
		pull.configureSwipe(this, FcmsProperties.getInstance(), Device.getInstance().isPhone());
	}

	public void loadOfflineBib(String epaperUrl) {
		// The URL goes through loadContent, so the usual online and offline handling applies.
		loadContent("url", BaseClass.getInstance().buildBaseUrl(epaperUrl));
	}

	public void loadStaticOfflinePage() {
		// Loads directly, skipping loadContent's online check, because this page is meant for the
		// offline state.
		webView.loadUrl(new MainWebViewClient().getOfflinePageUrl());
	}

	@Override
	public void onStartUp() {
		loadContent("url", new MainbrowserIntentHandler().onStartUp(getIntent()));
	}

	@Override
	public void loadMainUrl() {
		loadContent("url", BaseClass.getInstance().getBaseDomainWithScheme());
	}

	@Override
	public void loadHomeUrl() {
		loadContent("url", BaseClass.getInstance().getHomeUrl());
	}

	public void onStart() {
		QdsStarter.start(this);

		getLogger().debug("onStart");
		super.onStart();
		// Glide requires disk-cache clearing off the main thread and memory clearing on it, so the
		// two calls are sent to different threads.
		Needle.onBackgroundThread().execute(() -> Glide.get(getApplicationContext()).clearDiskCache());
		Needle.onMainThread().execute(() -> Glide.get(getApplicationContext()).clearMemory());

		if (isFinished()) {
			getLogger().debug("Steige in onStart aus da finished");
			return;
		}
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Cookie state is re-inspected after every configuration change, before the menu adapts to
		// the new orientation.
		new CookieStateInspector().inspect(this, FcmsCookieManager.getBaseDomainCookie());
		
		menu.onOrientationChange();
	}

	public void onResume() {
		// Any open overflow menu is hidden before the activity resumes.
		pres.hide(MenuType.overflow);
		super.onResume();
		
		triggerEvent(Event.InspectCookieState);
		pres.startCustomerTopicRefresher(menu.getMenuList());

		Intent intent = getIntent();
		// Both extras must be present; ePaperPage must be a decimal integer string, or parseInt
		// throws.
		if (intent.getStringExtra("ePaperId") != null && intent.getStringExtra("ePaperPage") != null) {
			getLogger().debug("::onResume -> openEpaper");
			mainbrowserPresenter.openEpaper(intent.getStringExtra("ePaperId"), Integer.parseInt(intent.getStringExtra("ePaperPage")));
			// Eine E-Paper-Push mit Seite erreicht den MainbrowserIntentHandler nicht: hier zaehlen.
			if (intent.getStringExtra("type") != null) new PushCountingWebService().setOpened(getApplicationContext(), intent.getStringExtra("pushId"));
			// Replacing the intent stops the same e-paper from opening again on the next resume.
			setIntent(new Intent());
		} else {
			OewaTracker.getInstance().checkSurvey();

			if (isFinished()) {
				return;
			}

			// The intent handler runs 20 ms later on this thread's looper, after onResume has
			// returned.
			new Handler().postDelayed(() -> {new MainbrowserIntentHandler().onResume(this);}, 20);
			// Registering this activity routes the refresh result to onNetworkStatusReceived,
			// which updates the offline button.
			NetworkStatus.setRefreshCallback(MainBrowserActivity.this);
			NetworkStatus.refresh(this);
		}
	}

	@Override
	public void onNetworkStatusReceived() {
		setOfflineButtonVisibility();
	}

	private void setOfflineButtonVisibility() {
		Poster.post(() -> {
			getLogger().debug("setOfflineButtonVisibility: " + GlobalState.getInstance().isOnline());
			
			// Looks the button up again if the bound field is null.
			if (offlineButton == null)
				offlineButton = findViewById(R.id.offlineButton);

			// The old visibility is read first so a toast appears only on a real change. Going
			// from VISIBLE to online shows "reestablished"; going from GONE to offline shows the
			// offline message; a button already in the target state shows nothing.
			int currentVisibility = offlineButton.getVisibility();

			if (GlobalState.getInstance().isOnline()) {
				offlineButton.setVisibility(View.GONE);
				if (currentVisibility == View.VISIBLE && !isInBackground())
					Toast.makeText(this, R.string.internet_connection_reestablished, Toast.LENGTH_SHORT).show();
			} else {
				offlineButton.setVisibility(View.VISIBLE);
				if (currentVisibility == View.GONE && !isInBackground())
					Toast.makeText(this, R.string.app_start_offline_titel_dialog, Toast.LENGTH_SHORT).show();
			} 
		});
	}

	@OnClick(R.id.offlineButton)
	public void offlineButtonClicked(View view) {
		MainBrowserActivity activity = this;
		// The state is captured before the refresh, so the toast appears only if the app was
		// offline both before and after the check.
		final boolean currentIsOnline = GlobalState.getInstance().isOnline();
		NetworkStatus.refresh(this, new NetworkStatus.RefreshCallback() {

			@Override
			public void onNetworkStatusReceived() {
				if (!currentIsOnline && !GlobalState.getInstance().isOnline() && !isInBackground()) {
					Toast.makeText(activity, R.string.app_start_offline_titel_dialog, Toast.LENGTH_SHORT).show();
				}
			}

		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		getLogger().debug("onRequestPermissionsResult ( " + requestCode + " )");
		switch (requestCode) {

			// Empty results, such as after a cancelled dialog, count as not granted.
			case BaseWebChromeClient.LOCATION_PERMISSION_REQUEST: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// triggerEvent handles this event by calling the chrome client's geolocation
					// callback on the main looper.
					triggerEvent(Event.LocationPermissionGranted);
				}
				break;
			}
			default:
				// All other request codes are handled by the base activity.
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public void onPause() {
		super.onPause();
		doOnPause();
	}

	/**
	 * A protected hook, so subclasses can add to or replace the pause work.
	 */
	protected void doOnPause() {
		pres.stopCustomerTopicRefresher();
		mainbrowserPresenter.updateLastOnPauseTime();
	}

	public void onDestroy() {
		getLogger().debug("onDestroy called - " + getClass().getSimpleName());

		// The dialog created in onCreate is dismissed before the base activity is torn down.
		pushNotificationDialog.dismiss();

		super.onDestroy();
		pres.stopCustomerTopicRefresher();
		// Unregistering keeps the manager from sending events to a destroyed activity.
		application.getManager().setEventDistributor(null);
		if (isFinished()) {
			getLogger().debug("Steige in onDestroy aus da finished");
			return;
		}
		// The billing service is torn down only when Google Play is installed.
		if (Service.isGooglePlayInstalled(this))
			Service.destroy();

		SystemInterface.deleteAllNotifications(this);

	}

	public void onStop() {
		getLogger().debug("onStop called - " + getClass().getSimpleName());

		super.onStop();
		if (isFinished()) {
			getLogger().debug("Steige in onStop aus da finished");
			return;
		}

		application.getManager().sync();
	}

	public void onRestart() {
		super.onRestart();
		doOnRestart();
	}

	@SuppressLint("LongLogTag")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data return here, so the base activity never receives them.
		if (data == null) {
			getLogger().debug("onActivityResult: data -> " + data);
			return;
		}

		getLogger().debug("onActivityResult(" + requestCode + ", " + resultCode + ", " + data.toString() + ")");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void closeNavi() {
		pres.hide(MenuType.menuSideways);
	}

	@Override
	public void closeMore() {
		pres.hide(MenuType.overflow);
	}

	@Override
	public void reload() {
		// "reload" is a marker that loadContent recognises, not a real URL.
		loadContent("url", "reload");
	}

	@Override
	public void showToast(String message) {
		SystemInterface.showToast(this, message, Toast.LENGTH_LONG);
	}

	public void showLoginLayer() {
		if (WebLoginHandler.shouldUseWebview()) {
			loadContent("url", WebLoginHandler.url());
		} else {
			loadContent("view", "loginlayer");
		}
	}

	/**
	 * The option counts as a URL load when it is a substring of "url", such as "url" or "rl"; any
	 * other option is passed to the login layer handler. Matching "reload" ignores case and
	 * reloads the current page. When offline, other URLs open the offline dialog if the offline
	 * cache is enabled, or show a toast otherwise. Exceptions are logged, and the method returns
	 * true on every path.
	 */
	public boolean loadContent(String option, String url) {
		try {
			if ("url".contains(option)) {
				if("reload".equalsIgnoreCase(url)) {
					if (!GlobalState.getInstance().isOnline()) {
						OfflineUserFeedback.show(webView.getContext());
					} else {
						// The current URL goes back through UrlLoader instead of a plain
						// webView.reload.
						new UrlLoader().handleUrl(webView, webView.getUrl());
					}
					return true;
				}

				else if (!GlobalState.getInstance().isOnline()) {
					getLogger().debug("loadContent: offline, " + url);
					
					if (FcmsProperties.getInstance().getBool("offlineCache")) {
						// The retry action calls loadContent again with the same arguments, so the
						// online check runs again.
						new OfflineDialog().show(this, webView, FcmsProperties.getInstance().getString("offlineCache.urls.epaper"), () -> loadContent(option, url));
					} else {
						Toast.makeText(this, R.string.app_start_offline_titel_dialog, Toast.LENGTH_SHORT).show();
					}
				} else {
					new UrlLoader().handleUrl(webView, url);
				}
			} else {
				loginLayerHandler.loadContent(option, url);
			}
		} catch (Exception e) {
			getLogger().panic(e);
		}
		return true;
	}

	/**
	 * The checks run in order: fullscreen video first, then open menus, the login layer and web
	 * history. The || stops at the first handler that consumes the press, and only when none does
	 * is the home screen started.
	 */
	public void goBack() {
        MainWebChromeClient client = webView.getWebChromeClient();
        if (client != null && client.isFullScreen()) {
            client.onHideCustomView();
        } else if (closeAllNavis() || loginLayerHandler.toggleLogin() || mainBrowserGoBack()) {
            getLogger().debug("Bei Zurück-Button-Klick war Navi offen, LoginLayer oder die Webview konnte zurück.");
        } else {
            doLastOperationOnBack();
        }
    }

	private boolean mainBrowserGoBack() {
		if (webView == null || !webView.canGoBack()) {
			return false;
		}
		webView.goBack();
		return true;
	}

	protected boolean closeAllNavis() {
		// Both menus are hidden if either one is shown, and true is returned to consume the back
		// press.
		if (this.pres.isShown(MenuType.menuSideways) || this.pres.isShown(MenuType.overflow)) {
			this.pres.hide(MenuType.menuSideways);
			this.pres.hide(MenuType.overflow);
			return true;
		}
		return false;
	}

	public void loadUrl(String url) {
		loadContent("url", url);
	}

	@Override
	public String getUrl() {
		return this.webView.getUrl();
	}

	public void onScrollChanged(int l, int t) {
		pres.onScrollChanged(l, t);
	}

	@Override
	public void toogleMore() {
		pres.toogle(MenuType.overflow);
	}

	public void hideBigLogo() {
	}

	public void showSmallLogo() {
	}

	public void setCustomFontOnSectionName() {
	}

	@Override
	public void showSectionName(String section, boolean loading) {
	}

	public void showSectionDescription() {
	}

	public void showLoginState() {
		// The swap happens only when the logout icon is INVISIBLE, so a GONE icon leaves both
		// views unchanged.
		if (logout.getVisibility() == View.INVISIBLE) {
			getUiHelper().hide(login);
			getUiHelper().showView(logout);
		}
	}

	public void showLogoutState() {
		if (login.getVisibility() == View.INVISIBLE) {
			getUiHelper().showView(login);
			getUiHelper().hide(logout);
		}
	}

	protected void doLastOperationOnBack() {
		// The final back step when nothing else handled the press; subclasses may override it.
		BaseActivity.startHomeScreenActivity(this);
	}

	public void doOnRestart() {
		// The badge is updated even when the activity is finished, but the presenter refresh is
		// not.
		new BadgeChanger(this).changeBadge();
		if (isFinished()) {
			return;
		}
		mainbrowserPresenter.refresh();
	}

	@OnClick({R.id.logo, R.id.section})
	public void toolbarMenuClicked() {
		mainbrowserPresenter.toolbarMenuClicked();
	}

	@OnClick(R.id.more)
	public void toolbarLogoClicked() {
		// Passes the current online state and the offline message, so the presenter can give
		// feedback without network access.
		mainbrowserPresenter.toolbarLogoClicked(GlobalState.getInstance().isOnline(), getString(R.string.feedback_user_offline));
	}

	@OnClick(R.id.toolbar_more)
	public void toolbarMoreClicked() {
		mainbrowserPresenter.toolbarMoreClicked();
	}

	@OnClick({R.id.loginLogoSmall, R.id.toolbar_login})
	public void toolbarLoginClicked() {
		mainbrowserPresenter.toolbarLoginClicked();
	}

	@OnClick(R.id.toolbar_reload)
	public void toolbarRefreshClicked() {
		mainbrowserPresenter.toolbarRefreshClicked();
	}

	@OnClick(R.id.toolbar_search)
	public void toolbarSearchClicked() {
		mainbrowserPresenter.toolbarSearchClicked();
	}

	public void toogleNavi() {
		pres.toogle(MenuType.menuSideways);
	}

	@Override
	public void notify(Object... data) {
		try {
			// data[0] must be a Boolean; a wrong type, a missing element or a null value throws
			// and is logged below.
			Boolean isLoggedIn = (Boolean) data[0];
			pres.adjustCostumerType(menu.getMenuList());
			triggerEvent(Event.InspectCookieState);

			if (!isLoggedIn) {
				// Only a logout reloads the page, and the reload is run on the UI thread.
				runOnUiThread(() -> reload());
			}
		} catch (Exception e) {
			getLogger().panic(e);
		}
	}

	@Override
	public void triggerEvent(Event event) {
		
		try {
			// Every target is null-checked because events can arrive between registration in
			// onCreate and the creation of these objects.
			if (pres != null)
				pres.triggerMenuEvent(event);

			if(sessionManager != null)
				sessionManager.onSessionManagerEvent(event, this);

			if(mainbrowserPresenter != null)
				mainbrowserPresenter.onEvent(event);

			if(loginLayerHandler != null)
				loginLayerHandler.onLoginLayerEvent(event);
			
			if(pull != null)
				pull.onPullEvent(event);

			// Apart from the dispatches above, only these three events touch the web view.
			if (webView == null) {
				getLogger().debug("Es ist keine WebView innerhalb der MainBrowser-View vorhanden");

			} else if (event == Event.OpenLocateSelector) {
				pres.hide(MenuType.overflow);
				webView.loadUrl(JavaScriptInvoke.locate());
			} else if (event == Event.TriggerHtmlNavigation) {

				// The JavaScript URL is posted to the main looper instead of loaded inline.
				new Handler(Looper.getMainLooper()).post(() -> {
					webView.loadUrl(JavaScriptInvoke.triggerHtmlNavigation());
				});
			} else if (event == Event.LocationPermissionGranted) {
				getLogger().debug("LocationPermissionGranted");

				new Handler(Looper.getMainLooper()).post(() -> {
					MainWebChromeClient client = webView.getWebChromeClient();
					if(client != null) {
						client.triggerGeolocationCallback();
					}
				});
			}
		} catch(Exception e) {
			getLogger().panic(e);
		}
	}

	public MainBrowserMvp.Presenter getMainBrowserPresenter() {
		return this.mainbrowserPresenter;
	}

	public void onRefresh() {
		// The web view reloads directly, and the spinner is stopped 300 ms later.
		webView.reload();
		pull.organizeAnim();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On finger lift with the overflow shown, the menu is hidden after a 100 ms pause.
		// Meanwhile super dispatches the UP event immediately, so the touched view gets the event
		// while the menu is still visible.
		if(ev.getAction() == MotionEvent.ACTION_UP){
			if(pres.isShown(MenuType.overflow)){
				Needle.onBackgroundThread().execute(() -> {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						getLogger().error(e);
					}

					Needle.onMainThread().execute(() -> {
						pres.hide(MenuType.overflow);
					});
				});
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isInBackground() {
		ActivityManager activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
		// Returns true if any listed process has background importance; an empty list gives false.
		if (!processes.isEmpty()) {
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
					return true;
				}
			}
		}
		return false;
	}

}
