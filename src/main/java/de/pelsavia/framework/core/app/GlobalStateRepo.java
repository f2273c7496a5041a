package de.pelsavia.framework.core.app;

/**
 * Read and write access to app-wide state; implemented by GlobalState.
 */
public interface GlobalStateRepo {

  /**
   * Liefert die Zeit von der Methode -onPause
   */
  public long getLastOnPauseTime();

  /**
   * Speichert die Zeit von der Methode -onPause
   */
  public void updateLastOnPauseTime();

  /**
   * Ist der Nutzer eingeloggt?
   */
  public boolean isLogged();

  public void setConnectionStatus(boolean onlineStatus);

  /** @return boolean value online */
  public boolean isOnline();

  public void setNetworkType(String networkType);

  public String getNetworkType();
}
