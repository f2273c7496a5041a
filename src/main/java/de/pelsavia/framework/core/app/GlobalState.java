/*
 * Lazily created singleton for app-wide state. The connection flag and network type live only in
 * memory, while the last onPause time is saved as epoch milliseconds through
 * SharedPrefsController. Login state is derived each time from the base-domain cookie.
 */
package de.pelsavia.framework.core.app;

import de.pelsavia.framework.module.session.CookieStateInspector;
import de.pelsavia.framework.module.session.FcmsCookieManager;
import de.pelsavia.framework.utility.BasicClass;
import de.pelsavia.framework.utility.SharedPrefsController;

import java.util.Date;

public class GlobalState extends BasicClass implements GlobalStateRepo {

  private static  GlobalState instance;

  public static GlobalState getInstance() {
    if (instance == null) {
      instance = new GlobalState();
    }
    return instance;
  }

  /**
   * Starts as offline until a caller sets the status and type.
   */
  private boolean isOnline = false;
  private String networkType = "offline";

  @Override
  public long getLastOnPauseTime() {
    String time = SharedPrefsController.getInstance().readValue(SharedPrefsController.GlobalePrefs.TIME_ONPAUSE);
    // No stored value means onPause has never been recorded, reported as 0.
    if (time == null) {
      return 0;
    } else {
      // A stored value that is not a number makes parseLong throw NumberFormatException.
      return Long.parseLong(time);
    }
  }

  @Override public void updateLastOnPauseTime() {
    SharedPrefsController.getInstance().writeValue(SharedPrefsController.GlobalePrefs.TIME_ONPAUSE, String.valueOf((new Date()).getTime()));
  }

  @Override public boolean isLogged() {
      return (new CookieStateInspector()).isLoggedIn(FcmsCookieManager.getBaseDomainCookie());
  }

  @Override
  public void setConnectionStatus(boolean status) {
    isOnline = status;
  }

  @Override public boolean isOnline() {
    return isOnline;
  }

  @Override
  public void setNetworkType(String networkType) {
    getLogger().debug("Der Connectivity-Typ wird auf: " + networkType + " gesetzt.");
    // Writes to the singleton's field through instance, not through this.
    instance.networkType = networkType;
  }

  @Override
  public String getNetworkType() {
    return instance.networkType;
  }
}
