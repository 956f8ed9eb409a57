/*
 * Stand-in for the settings part of the maker's hgb base library, which is not available. It reads
 * the settings resource that the main frame is given: <setting name="..." value="..."/> elements.
 */
package hgb.lib;

import hgb.lib.xml.HGBaseXMLTools;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Read-only settings of the program. */
public final class HGBaseSettings {
  private static final Map<String, String> SETTINGS = new HashMap<>();
  private static Element root;

  private HGBaseSettings() {
  }

  /**
   * Reads the settings resource.
   * @param resource class path of the settings file
   */
  public static synchronized void load(final String resource) {
    root = HGBaseXMLTools.readXML(HGBaseSettings.class.getResourceAsStream(resource));
    SETTINGS.clear();
    NodeList nodes = root.getElementsByTagName("setting");
    for (int i = 0; i < nodes.getLength(); i++) {
      Node node = nodes.item(i);
      SETTINGS.put(HGBaseXMLTools.getAttributeValue(node, "name"), HGBaseXMLTools.getAttributeValue(node, "value"));
    }
  }

  /** @return the root element of the settings resource (for the menu and the configuration defaults) */
  public static Element getRoot() {
    return root;
  }

  /**
   * @param key setting name
   * @return its value, or "" when it is not set
   */
  public static String get(final String key) {
    return SETTINGS.getOrDefault(key, "");
  }

  /**
   * @param key setting name
   * @return its value as number
   */
  public static int getInt(final String key) {
    return HGBaseTools.toInt(get(key));
  }
}
