/*
 * Stand-in for the GUI part of the maker's hgb base library, which is not available. The frame
 * loads the settings, the configuration and the texts, and shows itself once its panel is set.
 */
package hgb.gui;

import hgb.gui.menu.HGBaseMenu;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

import java.awt.BorderLayout;
import java.awt.Cursor;

import javax.swing.JFrame;

/** Main frame with menu, panel and status bar. */
public class HGBaseFrame extends JFrame {
  private static final long serialVersionUID = 1L;
  private HGBaseMenu menu;
  private HGBaseStatusBar statusBar;
  private HGBasePanel panel;

  /** @param settingsResource class path of the settings file */
  public HGBaseFrame(final String settingsResource) {
    HGBaseSettings.load(settingsResource);
    HGBaseConfig.load();
    HGBaseText.setLanguage(HGBaseConfig.get("language"));
    setTitle(HGBaseText.getText("title"));
    setDefaultCloseOperation(EXIT_ON_CLOSE);
  }

  /** @param menu menu bar of the frame */
  public void setMenu(final HGBaseMenu menu) {
    this.menu = menu;
    setJMenuBar(menu);
  }

  /** @return menu bar of the frame */
  public HGBaseMenu getMenu() {
    return menu;
  }

  /** @param statusBar status bar of the frame */
  public void setStatusBar(final HGBaseStatusBar statusBar) {
    this.statusBar = statusBar;
    add(statusBar, BorderLayout.SOUTH);
  }

  /** @return status bar of the frame */
  public HGBaseStatusBar getStatusBar() {
    return statusBar;
  }

  /**
   * Sets the panel and shows the frame.
   * @param panel main panel
   */
  public void setPanel(final HGBasePanel panel) {
    this.panel = panel;
    add(panel, BorderLayout.CENTER);
    // wide enough for the panel's labels and table columns
    setSize(Math.max(getPreferredSize().width, 900), getPreferredSize().height);
    setLocationRelativeTo(null);
    setVisible(true);
  }

  /** @return main panel */
  public HGBasePanel getPanel() {
    return panel;
  }

  /** @param text text of the status bar */
  public void setStatusText(final String text) {
    statusBar.setText(text);
  }

  /** @param value progress in the status bar */
  public void setStatusProgress(final int value) {
    statusBar.setProgress(value);
  }

  /** Shows the wait cursor. */
  public void setCursorWait() {
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  /** Shows the default cursor. */
  public void setCursorDefault() {
    setCursor(Cursor.getDefaultCursor());
  }

  /** Sets all texts again after a language change. */
  public void actualizeText() {
    setTitle(HGBaseText.getText("title"));
    menu.actualizeText();
    panel.actualizeText();
  }
}
