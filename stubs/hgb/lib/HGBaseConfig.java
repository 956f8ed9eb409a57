/*
 * Stand-in for the configuration part of the maker's hgb base library, which is not available. The
 * configuration starts from the <config name="..." value="..."/> defaults of the settings resource
 * and is kept in the file that the setting "fileConfig" names.
 */
package hgb.lib;

import hgb.lib.xml.HGBaseXMLTools;

import java.awt.Color;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.w3c.dom.NodeList;

/** User configuration, written at once on every change. */
public final class HGBaseConfig {
  private static Properties config = new Properties();

  private HGBaseConfig() {
  }

  /** Reads the defaults from the settings and the stored configuration over them. */
  public static synchronized void load() {
    Properties defaults = new Properties();
    NodeList nodes = HGBaseSettings.getRoot().getElementsByTagName("config");
    for (int i = 0; i < nodes.getLength(); i++) {
      defaults.setProperty(HGBaseXMLTools.getAttributeValue(nodes.item(i), "name"),
          HGBaseXMLTools.getAttributeValue(nodes.item(i), "value"));
    }
    config = new Properties(defaults);
    try (InputStream in = new FileInputStream(HGBaseSettings.get("fileConfig"))) {
      config.loadFromXML(in);
    }
    catch (IOException e) {
      // no configuration stored yet: the defaults apply
    }
  }

  /**
   * @param key configuration key
   * @return its value, or "" when it is not set
   */
  public static synchronized String get(final String key) {
    return config.getProperty(key, "");
  }

  /**
   * @param key configuration key
   * @return true when the value is "true"
   */
  public static boolean getBoolean(final String key) {
    return Boolean.parseBoolean(get(key));
  }

  /**
   * @param key configuration key
   * @return the colour, or null when none is set
   */
  public static Color getColor(final String key) {
    int rgb = HGBaseTools.toInt(get(key));
    return rgb == HGBaseTools.INVALID_INT ? null : new Color(rgb);
  }

  /**
   * Sets a value and stores the configuration.
   * @param key configuration key
   * @param value new value
   */
  public static synchronized void set(final String key, final String value) {
    config.setProperty(key, value);
    try (OutputStream out = new FileOutputStream(HGBaseSettings.get("fileConfig"))) {
      config.storeToXML(out, null);
    }
    catch (IOException e) {
      System.err.println("Configuration not saved: " + e);
    }
  }

  /**
   * Sets a colour and stores the configuration.
   * @param key configuration key
   * @param color new colour
   */
  public static void setColor(final String key, final Color color) {
    set(key, String.valueOf(color.getRGB()));
  }
}
