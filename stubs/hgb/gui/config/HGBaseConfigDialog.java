/*
 * Stand-in for the configuration part of the maker's hgb base library, which is not available.
 */
package hgb.gui.config;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBasePanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JOptionPane;

/** OK/Cancel dialog whose configuration choosers are stored on OK. */
public abstract class HGBaseConfigDialog {
  private final HGBaseFrame mainFrame;
  private final String title;

  /**
   * @param mainFrame parent frame
   * @param title title of the dialog
   */
  public HGBaseConfigDialog(final HGBaseFrame mainFrame, final String title) {
    this.mainFrame = mainFrame;
    this.title = title;
  }

  /** @param pnDialog the dialog's panel, to be filled */
  protected abstract void createComponents(HGBasePanel pnDialog);

  /**
   * Shows the dialog.
   * @return true on OK, when the choices are stored
   */
  public boolean show() {
    HGBasePanel pnDialog = new HGBasePanel(new BorderLayout());
    createComponents(pnDialog);
    if (HGBaseDialog.showOkCancelDialog(mainFrame, pnDialog, title) != JOptionPane.OK_OPTION) {
      return false;
    }
    store(pnDialog);
    return true;
  }

  private static void store(final Container container) {
    for (Component c : container.getComponents()) {
      if (c instanceof HGBaseConfigColorChooser) {
        ((HGBaseConfigColorChooser) c).store();
      }
      else if (c instanceof Container) {
        store((Container) c);
      }
    }
  }
}
