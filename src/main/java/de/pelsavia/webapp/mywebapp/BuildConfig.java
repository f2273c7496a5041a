package de.pelsavia.webapp.mywebapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;


  public static final String APPLICATION_ID = "de.pelsavia.webapp.mainecho";


  public static final String BUILD_TYPE = "release";


  public static final String FLAVOR = "me_epaper";


  public static final int VERSION_CODE = 1800014;


  public static final String VERSION_NAME = "4.0";


  public static final boolean ORIENTATION_PORTRAIT_ONLY = false;


  public static final boolean SHOW_RATE_APP_IN_SETTINGS = true;


  public static final boolean HAS_MENU_ACTIVITY = false;


  public static final boolean PULL_TO_REFRESH = false;


  public static final boolean HIDE_ACTION_BAR = false;


  public static final boolean BOTTOM_NAVI_CUSTOM_FONT_IS_ENABLED = false;


  public static final boolean HIDE_BOTTOM_MENU_ON_SCROLL_UP = false;


  public static final boolean ORIENTATION_LANDSCAPE_ONLY = false;


  public static final boolean SECTION_NAME_ENABLED = false;


  public static final boolean HIDE_EREADER_SEARCH_HEADER = true;


  public static final boolean OPEN_LOGIN_IN_WEBVIEW = false;


  public static final String OEWA_APPLICATION = "YOUR_OEWA_APPLICATION";


  public static final String OEWA_SITE_TABLET = "YOUR_OEWA_SITE_TABLET";


  public static final boolean OEWA = false;


  public static final String TARGET_API = "live";


  public static final String URL_PREFIX_ADMIN = "admin.";


  public static final String URL_PREFIX_BETA = "beta.";


  public static final String URL_MAIN = "www.publisher.example/";


  public static final String URL_PHONE = "android-epaper.publisher.example/";


  public static final String URL_TABLET = "android-epaper.publisher.example/";


  public static final String URL_SCHEME = "https://";


  public static final String COUNTRY_CODE = "de";


  public static final boolean IS_CHANGING_PUBLISHER_BADGE_ENABLED = false;


  public static final boolean HAS_DIFFERENT_BADGE_PER_DEVICETYPE = false;


  public static final String PRIVACY_POLICY = "";


  public static final boolean SECTION_NAME_FONT_IS_ENABLED = false;


  public static final boolean IOL_DEBUG = true;


  public static final String IOL_OFFER_IDENTIFIER = "OfferIdentifier";


  public static final String OEWA_SITE_SMARTPHONE = "YOUR_OEWA_SITE_SMARTPHONE";


  public static final String PUBLIC_LICENCE_KEY = "MIIBIjANBgkqhkiG9w0ZSTPVUZWAZX4CUKHMMeGUATOIfx4ihBC2J7oU7RbOz/DROPJ9KTq4mulDlOQn/Z8z8GZR33XNcCYqjs0f+dlBhzvFTFFpAQXKPKFYO3VDucxMfFgt6MRihmM++UyHQJ5A+W1+ETZ5lidzOIYO0GDpCy0sGujECB6VQPVFB596zn3hiFtRpr+viUhm9znmCCZDSy8VN6jOpukgn/IFV4Le28R5QxllMZFoKp5uv8cA86bI54FTpzCkscn9oM+XWUEK1gPImAbjgToj0QBaKyO9GACgSeaV6N+e79bgTq3TunpFA4buGtH9WQt16qORAMXzLUs50z86Btie5iCmqJJt/595Fyg5rm0pXHycR2XC0Suz7TBHRAOE";


  public static final boolean PUSH_NOTIFICATION = false;


  public static final boolean PUSH_NOTIFICATION_SOUND = false;


  public static final boolean SZM = false;
}
