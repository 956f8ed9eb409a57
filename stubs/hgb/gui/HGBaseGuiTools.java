/*
 * Stand-in for the GUI part of the maker's hgb base library, which is not available.
 */
package hgb.gui;

import hgb.lib.HGBaseSettings;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;

/** GUI helpers. */
public final class HGBaseGuiTools {
  private HGBaseGuiTools() {
  }

  /**
   * @param container container to search
   * @param enabled the state looked for
   * @return all components below the container in that state
   */
  public static Set<Component> getAllCompenentsByState(final Container container, final boolean enabled) {
    Set<Component> result = getAllComponents(container);
    result.removeIf(c -> c.isEnabled() != enabled);
    return result;
  }

  /** @param container container whose components are all disabled */
  public static void disableAllComponents(final Container container) {
    for (Component c : getAllComponents(container)) {
      c.setEnabled(false);
    }
  }

  /**
   * @param container container whose components are all enabled
   * @param except components left as they are
   */
  public static void enableAllComponents(final Container container, final Component[] except) {
    List<Component> keep = Arrays.asList(except);
    for (Component c : getAllComponents(container)) {
      if (!keep.contains(c)) {
        c.setEnabled(true);
      }
    }
  }

  private static Set<Component> getAllComponents(final Container container) {
    Set<Component> result = new HashSet<>();
    for (Component c : container.getComponents()) {
      result.add(c);
      if (c instanceof Container) {
        result.addAll(getAllComponents((Container) c));
      }
    }
    return result;
  }

  /** @return height of input fields */
  public static int getFieldHeight() {
    return HGBaseSettings.getInt("fieldHeight");
  }

  /**
   * @param from first number
   * @param to last number
   * @param step step between the numbers
   * @param width width of the box
   * @param height height of the box
   * @return combo box with the numbers
   */
  public static JComboBox<Integer> createRangeComboBox(final int from, final int to, final int step, final int width,
      final int height) {
    JComboBox<Integer> box = new JComboBox<>();
    for (int i = from; i <= to; i += step) {
      box.addItem(i);
    }
    box.setPreferredSize(new Dimension(width, height));
    return box;
  }

  /**
   * @param resource class path of the image
   * @return the image, or null when it is missing
   */
  public static ImageIcon loadImage(final String resource) {
    URL url = HGBaseGuiTools.class.getResource(resource);
    return url == null ? null : new ImageIcon(url);
  }
}
