package de.pelsavia.framework.module.push.epaperupdate;

/**
 * Die Ausgabe, die eine ePaper-Update-Push zuletzt gemeldet hat; gilt nur für den laufenden
 * Prozess und wird beim App-Start geleert.
 */
public class CurrentEpaper {

  private static String epaperId = null;

  public void clear() {
    epaperId = null;
  }
}
