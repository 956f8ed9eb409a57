/*
 * Stand-in for the tool part of the maker's hgb base library, which is not available: number
 * conversions and a delay, as the program calls them.
 */
package hgb.lib;

import java.util.Collection;
import java.util.Iterator;

/** Small conversion helpers. */
public final class HGBaseTools {
  /** Result of toInt for a text that is no number. */
  static final int INVALID_INT = Integer.MIN_VALUE + 17;

  private HGBaseTools() {
  }

  /**
   * @param text number text
   * @return the number, or INVALID_INT when the text is no whole number
   */
  public static int toInt(final String text) {
    try {
      return Integer.parseInt(text.trim());
    }
    catch (NumberFormatException | NullPointerException e) {
      return INVALID_INT;
    }
  }

  /**
   * @param text number text
   * @return the number, or 0 when the text is no number
   */
  public static double toDouble(final String text) {
    return toDouble(text, 0);
  }

  /**
   * @param text number text
   * @param defaultValue value for a text that is no finite number
   * @return the number or the default value
   */
  public static double toDouble(final String text, final double defaultValue) {
    try {
      double value = Double.parseDouble(text.trim());
      return Double.isFinite(value) ? value : defaultValue;
    }
    catch (NumberFormatException | NullPointerException e) {
      return defaultValue;
    }
  }

  /**
   * @param values numbers
   * @return the numbers as array, in the same order
   */
  public static int[] toIntArray(final Collection<Integer> values) {
    int[] result = new int[values.size()];
    Iterator<Integer> iter = values.iterator();
    for (int i = 0; i < result.length; i++) {
      result[i] = iter.next();
    }
    return result;
  }

  /**
   * @param values numbers
   * @return the numbers as array, in the same order
   */
  public static int[] toIntArray(final Integer[] values) {
    return toIntArray(java.util.Arrays.asList(values));
  }

  /**
   * Waits.
   * @param millis milliseconds to wait
   */
  public static void delay(final long millis) {
    try {
      Thread.sleep(millis);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }
}
