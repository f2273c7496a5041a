package de.pelsavia.framework.core.analytics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Dieser Logger loggt den Speicherverbrauch und bietet verschiedene Abfragen
 * wie
 * <ul>
 * <li>maximaler Speicher
 * <li>empfohlener maximaler Speicher für das Gerät
 * <li>verwendeter Speicher
 * <li>freier Speicher
 * <li>Speicherplatz im DataDirectory
 * </ul>
 */
public class MemoryLogger {

  private static de.pelsavia.framework.core.analytics.Logger logger = de.pelsavia.framework.core.analytics.Logger
      .getLogger(MemoryLogger.class);

  /**
   * Logge die Speichermaxima
   */
  public static void logLimits(Context context) {
    // getMaxMemory() is in bytes and goes through format(), while getMemoryClass() already returns
    // whole megabytes, so only the second value gets a fixed " MB".
    logger.verbose("Maximum memory:" + format(MemoryLogger.getMaxMemory()));
    logger.verbose("Recommended maximum memory:"
        + Integer.toString(MemoryLogger.getRecommendedMaximumMemory(context))
        + " MB");
  }

  /**
   * benutzten Speicher loggen
   */
  public static void logUsage() {
    logger.debug("Allocated memory: " + getUsedMemory() + " MB");
    logger.debug("Available memory: " + getAvailableMemory() + " MB");
    logger.debug("Available internal memory: "
        + getAvailableInternalMemorySize());
    logger.debug("Total internal memory: " + getTotalInternalMemorySize());
    double nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
    double nativeHeapSize = Debug.getNativeHeapSize();
    double nativeHeapFreeSize = Debug.getNativeHeapFreeSize();

    // The two fraction-digit settings force exactly two decimals. Grouping and decimal separators
    // follow the default locale.
    DecimalFormat df = new DecimalFormat();
    df.setMaximumFractionDigits(2);
    df.setMinimumFractionDigits(2);
    // 1048576.0 is 1024 * 1024 bytes per MB, divided as double so fractions survive: 3670016 bytes
    // gives 3.50 MB.
    String s = "Heap: Allocated " + df.format(nativeHeapAllocatedSize / 1048576.0D)
        + " MB of " + df.format(nativeHeapSize / 1048576.0D)
        + " MB (" + df.format(nativeHeapFreeSize / 1048576.0D) + " MB free)";

    logger.debug(s);
  }

  /**
   * Diese Methode gibt den vom System empfohlenen maximal verfügbaren
   * Speicher für das Gerät in MB zurück.
   *
   * @return maximal verwendbarer Speicher
   */
  private static int getRecommendedMaximumMemory(Context context) {
    ActivityManager activityManager = (ActivityManager) context
        .getSystemService(Context.ACTIVITY_SERVICE);
    return activityManager.getMemoryClass();
  }

  /**
   * Diese Methode gibt den Speicher, den diese JVM-Instanz zu verwenden
   * versucht, zurück. Die JVM ruft den Garbage Collector auf, wenn sie
   * versucht, über diesen Maximalspeicher hinauszukommen.
   *
   * @return maximaler Speicher
   */
  private static long getMaxMemory() {
    return Runtime.getRuntime().maxMemory();
  }

  /**
   * Liefert die ungefähre Größe des verfügbaren Speichers
   *
   * @return verfügbarer Speicher
   */
  private static long getAvailableMemory() {
    Runtime runtime = Runtime.getRuntime();
    // Both operands are whole megabytes truncated separately, so the result is approximate: max
    // 256 MB minus 100 MB in use gives 156.
    long used = getUsedMemory();
    return runtime.maxMemory() / (1024 * 1024) - used;
  }

  /**
   * Liefert die ungefähre Größe des verwendeten Speichers
   *
   * @return verwendeter Speicher
   */
  private static long getUsedMemory() {
    Runtime runtime = Runtime.getRuntime();
    // totalMemory minus freeMemory is the heap currently occupied. Integer division drops the
    // remainder, so 1.9 MB in use reports as 1.
    return (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
  }

  /**
   * Liefert die Speichergröße für den allgemeinen Android-DataDirectory-Pfad
   *
   * @return verfügbarer Speicher
   */
  private static String getAvailableInternalMemorySize() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    long availableBlocks = stat.getAvailableBlocks();
    // The product is taken in long bytes before formatting, so large partitions do not overflow
    // int.
    return format(availableBlocks * blockSize);
  }

  private static String getTotalInternalMemorySize() {
    File path = Environment.getDataDirectory();
    StatFs stat = new StatFs(path.getPath());
    long blockSize = stat.getBlockSize();
    long totalBlocks = stat.getBlockCount();
    return format(totalBlocks * blockSize);
  }

  /**
   * Formatiert eine Byte-Anzahl als KB oder MB, mit einem Punkt '.' als
   * Tausendertrennzeichen.
   *
   * @param size
   *          Wert in Bytes
   * @return menschenlesbare Speicherzahl wie 100.000 MB
   */
  private static String format(long size) {
    // suffix stays null below 1024, so plain byte counts are printed without a unit.
    String suffix = null;
    if (size >= 1024) {
      suffix = " KB";
      // Each step truncates: 1572864 bytes becomes 1536 KB, then 1 MB.
      size /= 1024;
      if (size >= 1024) {
        suffix = " MB";
        size /= 1024;
      }
    }
    StringBuilder resultBuffer = new StringBuilder(Long.toString(size));
    // Separators are inserted from the right so earlier insertions never shift positions still to
    // be processed: 123456 becomes "123.456".
    int commaOffset = resultBuffer.length() - 3;
    while (commaOffset > 0) {
      resultBuffer.insert(commaOffset, '.');
      commaOffset -= 3;
    }
    if (suffix != null)
      resultBuffer.append(suffix);
    return resultBuffer.toString();
  }
}
