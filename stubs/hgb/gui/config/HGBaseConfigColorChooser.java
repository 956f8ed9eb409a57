/*
 * Stand-in for the configuration part of the maker's hgb base library, which is not available.
 */
package hgb.gui.config;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseText;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/** Button that shows a configured colour and lets the user pick another. */
public class HGBaseConfigColorChooser extends JButton {
  private static final long serialVersionUID = 1L;
  private final String configId;

  /**
   * @param configId configuration key of the colour
   * @param defaultColor colour while none is configured
   */
  public HGBaseConfigColorChooser(final String configId, final Color defaultColor) {
    this.configId = configId;
    Color color = HGBaseConfig.getColor(configId);
    setBackground(color == null ? defaultColor : color);
    addActionListener(e -> {
      Color picked = JColorChooser.showDialog(this, HGBaseText.getText(configId), getBackground());
      if (picked != null) {
        setBackground(picked);
      }
    });
  }

  /** Stores the shown colour in the configuration. */
  void store() {
    HGBaseConfig.setColor(configId, getBackground());
  }
}
