/*
 * Stand-in for the GUI part of the maker's hgb base library, which is not available.
 */
package hgb.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/** Panel that hands a language change on to its HGBaseGui children. */
public class HGBasePanel extends JPanel implements HGBaseGui {
  private static final long serialVersionUID = 1L;

  /** @param layout layout of the panel */
  public HGBasePanel(final LayoutManager layout) {
    super(layout);
  }

  @Override
  public void actualizeText() {
    actualizeText(this);
  }

  private static void actualizeText(final Container container) {
    for (Component child : container.getComponents()) {
      if (child instanceof HGBaseGui) {
        ((HGBaseGui) child).actualizeText();
      }
      else if (child instanceof Container) {
        actualizeText((Container) child);
      }
    }
  }

  @Override
  public void actualizeLaf() {
    SwingUtilities.updateComponentTreeUI(this);
  }
}
