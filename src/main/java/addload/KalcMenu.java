/*
 * Holds the main window's menu and handles each menu command by its id string, opening dialogs or
 * calling the main frame. actualizeMenuState enables the edit and delete commands only while a
 * track or driver is selected in the panel. A confirmed delete removes the item from its manager,
 * refreshes the panel list, which also starts a background save, and then starts a new weight
 * calculation.
 */
package addload;

import addload.dlg.ColorSettingsDialog;
import addload.dlg.RaceDriverDialog;
import addload.dlg.RaceTrackDialog;
import addload.model.IDriver;
import addload.model.ITrack;

import hgb.gui.HGBaseDialog;
import hgb.gui.menu.HGBaseMenu;
import hgb.lib.HGBaseText;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/** Menü vom Hauptfenster. */
public class KalcMenu extends HGBaseMenu {
  private static final long serialVersionUID = -3255549203300026888L;

  /** Erzeuge das Menü. */
  public KalcMenu(final KalcMain frame) {
    super(frame);
    }

  /** @return Das Hauptfenster. */
  public KalcMain getRearWeightMain() {
    return (KalcMain) super.getMainFrame();
    }

  /** Aktualisiere den Enabled-Zustand der Menükommandos. */
  public void actualizeMenuState() {
    KalcMain main = getRearWeightMain();
    // Track and driver commands are switched separately, so one can be enabled while the other is
    // disabled.
    boolean enableTrackCmds = main.getSelectedRaceTrack() != null;
    setItemEnabled("file.edittrack", enableTrackCmds);
    setItemEnabled("file.deletetrack", enableTrackCmds);

    boolean enableDriverCmds = main.getSelectedDriver() != null;
    setItemEnabled("file.editdriver", enableDriverCmds);
    setItemEnabled("file.deletedriver", enableDriverCmds);
    }

  @Override
  public void onAction(final String id, final ActionEvent e) {
    // The base menu handles every id first, before any branch below runs.
    super.onAction(id, e);

    if ("file.newtrack".equals(id)) {
      RaceTrackDialog.showNewDialog(getRearWeightMain());
      }
    else if ("file.edittrack".equals(id)) {
      ITrack track = getRearWeightMain().getSelectedRaceTrack();
      RaceTrackDialog.showEditDialog(getRearWeightMain(), track);
      }
    else if ("file.deletetrack".equals(id)) {
      KalcMain main = getRearWeightMain();
      ITrack track = main.getSelectedRaceTrack();

      // Reads the name of the selected track, relying on this command being disabled when no track
      // is selected.
      String message = HGBaseText.getText("track.askdelete", track.getName());
      int res = HGBaseDialog.showConfirmDialog(main, message, HGBaseText.getText("file.deletetrack"));

      if (res == JOptionPane.OK_OPTION) {
        main.getRaceTrackManager().removeRaceTrack(track);
        // Passes null because the removed track can no longer be selected.
        main.actualizeRaceTracks(null);
        main.calculateWeights();
        }
      }
    else if ("file.newdriver".equals(id)) {
      RaceDriverDialog.showNewDialog(getRearWeightMain());
      }
    else if ("file.editdriver".equals(id)) {
      IDriver driver = getRearWeightMain().getSelectedDriver();
      RaceDriverDialog.showEditDialog(getRearWeightMain(), driver);
      }
    else if ("file.deletedriver".equals(id)) {
      KalcMain main = getRearWeightMain();
      IDriver driver = getRearWeightMain().getSelectedDriver();

      String message = HGBaseText.getText("driver.askdelete", driver.getName());
      int res = HGBaseDialog.showConfirmDialog(main, message, HGBaseText.getText("file.deletedriver"));

      if (res == JOptionPane.OK_OPTION) {
        // As with tracks, the driver is removed before the panel list is refreshed, and the
        // calculation runs only after that.
        main.getDriverManager().removeDriver(driver);
        main.actualizeDrivers(null);
        main.calculateWeights();
        }
      }
    else if ("settings.colors".equals(id)) {
      ColorSettingsDialog dlg = new ColorSettingsDialog(getMainFrame());

      // Repaints only when show returns true.
      if (dlg.show()) {
        getMainFrame().repaint();
        }
      }
   else if ("unit.kg".equals(id) || "unit.lb".equals(id)) {
     getRearWeightMain().actualizeScaleUnit();
     }
    else if (id.startsWith("calculation.")) {
      getRearWeightMain().calculateWeights();
      }
    }
  }
