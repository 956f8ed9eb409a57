/*
 * Stand-in for the GUI part of the maker's hgb base library, which is not available. It hands on
 * to JOptionPane.
 */
package hgb.gui;

import hgb.lib.HGBaseText;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/** Modal standard dialogs. */
public final class HGBaseDialog {
  private static boolean nextResizeable;

  private HGBaseDialog() {
  }

  /** The next dialog can be resized. */
  public static void setNextDialogResizeable() {
    nextResizeable = true;
  }

  /**
   * @param parent parent component
   * @param content content of the dialog
   * @param title title of the dialog
   * @return JOptionPane.OK_OPTION on OK
   */
  public static int showOkCancelDialog(final Component parent, final Object content, final String title) {
    return show(parent, content, title, JOptionPane.PLAIN_MESSAGE);
  }

  /**
   * @param parent parent component
   * @param message question
   * @param title title of the dialog
   * @return JOptionPane.OK_OPTION on OK
   */
  public static int showConfirmDialog(final Component parent, final String message, final String title) {
    return show(parent, message, title, JOptionPane.QUESTION_MESSAGE);
  }

  /**
   * Shows an error.
   * @param textId text id of the error
   * @param parent parent component
   */
  public static void printError(final String textId, final Component parent) {
    JOptionPane.showMessageDialog(parent, HGBaseText.getText(textId), HGBaseText.getText("dialog.error"),
        JOptionPane.ERROR_MESSAGE);
  }

  private static int show(final Component parent, final Object content, final String title, final int type) {
    JOptionPane pane = new JOptionPane(content, type, JOptionPane.OK_CANCEL_OPTION);
    JDialog dialog = pane.createDialog(parent, title);
    dialog.setResizable(nextResizeable);
    nextResizeable = false;
    dialog.setVisible(true);
    dialog.dispose();
    Object value = pane.getValue();
    return value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
  }
}
