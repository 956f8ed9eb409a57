/*
 * Stand-in for the menu part of the maker's hgb base library, which is not available. The menu bar
 * is built from the <menubar> definition of the settings resource:
 * <menu id>, <item id>, <separator/>, <check id config> (a configuration flag) and
 * <radio id config [value]> (the configuration holds the value, or else the id).
 * A radio item of the configuration "language" switches the texts.
 */
package hgb.gui.menu;

import hgb.gui.HGBaseFrame;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Menu bar whose items call onAction with their id. */
public class HGBaseMenu extends JMenuBar {
  private static final long serialVersionUID = 1L;
  private final HGBaseFrame mainFrame;
  private final Map<String, JMenuItem> items = new HashMap<>();
  private final Map<String, Element> definitions = new HashMap<>();

  /** @param frame the frame of the menu */
  public HGBaseMenu(final HGBaseFrame frame) {
    mainFrame = frame;
    addItems(this, (Element) HGBaseSettings.getRoot().getElementsByTagName("menubar").item(0));
  }

  private void addItems(final JComponent parent, final Element definition) {
    ButtonGroup group = new ButtonGroup();
    for (Node node = definition.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (!(node instanceof Element)) {
        continue;
      }
      Element element = (Element) node;
      String id = element.getAttribute("id");
      String config = element.getAttribute("config");
      JMenuItem item;
      switch (element.getTagName()) {
        case "separator":
          ((JMenu) parent).addSeparator();
          continue;
        case "menu":
          item = new JMenu();
          addItems(item, element);
          break;
        case "check":
          item = new JCheckBoxMenuItem("", HGBaseConfig.getBoolean(config));
          break;
        case "radio":
          item = new JRadioButtonMenuItem("", HGBaseConfig.get(config).equals(getValue(element)));
          group.add(item);
          break;
        default:
          item = new JMenuItem();
      }
      item.setText(HGBaseText.getText(id));
      items.put(id, item);
      definitions.put(id, element);
      if (!(item instanceof JMenu)) {
        item.addActionListener(e -> onAction(id, e));
      }
      parent.add(item);
    }
  }

  private static String getValue(final Element definition) {
    return definition.hasAttribute("value") ? definition.getAttribute("value") : definition.getAttribute("id");
  }

  /** @return the frame of the menu */
  public HGBaseFrame getMainFrame() {
    return mainFrame;
  }

  /**
   * @param id item id
   * @param enabled new state
   */
  public void setItemEnabled(final String id, final boolean enabled) {
    items.get(id).setEnabled(enabled);
  }

  /**
   * Called for each item that is chosen; sets the configuration of check and radio items.
   * @param id item id
   * @param e the event of the item
   */
  public void onAction(final String id, final ActionEvent e) {
    Element definition = definitions.get(id);
    String config = definition.getAttribute("config");
    if ("check".equals(definition.getTagName())) {
      HGBaseConfig.set(config, String.valueOf(items.get(id).isSelected()));
    }
    else if ("radio".equals(definition.getTagName())) {
      HGBaseConfig.set(config, getValue(definition));
      if ("language".equals(config)) {
        HGBaseText.setLanguage(getValue(definition));
        mainFrame.actualizeText();
      }
    }
  }

  /** Sets the item texts again in the current language. */
  public void actualizeText() {
    for (Map.Entry<String, JMenuItem> item : items.entrySet()) {
      item.getValue().setText(HGBaseText.getText(item.getKey()));
    }
  }
}
