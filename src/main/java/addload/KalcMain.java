package addload;

import addload.calc.AddLoadFactory;
import addload.calc.IAddLoadCalcuation;
import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.ITrackManager;
import addload.model.xml.DriversXML;
import addload.model.xml.RaceTracksXML;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;
import hgb.gui.HGBaseStatusBar;

import java.awt.Component;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

/** GUI um Zuladungen für Rennstrecken und Fahrer zu berechnen. */
public class KalcMain extends HGBaseFrame {
  private static final long serialVersionUID = -7171598064060584967L;

  /** Liste mit allen Rennstrecken und Rennwagenversionen. */
  private final ITrackManager trackManager;
  /** Liste mit allen Fahrern. */
  private final IDriverManager driverManager;
  /** Puffer für eine temporär disabled Komponenten um diese wieder zu enablen. */
  private Set<Component> rememberDisabled;

  /** Erzeuge das Hauptfenster. */
  public KalcMain() {
    // The frame's settings are read from this resource path.
    super("/xml/settings.xml");

    // Both data sets are loaded here, before main() attaches the menu and panel that read them.
    trackManager = RaceTracksXML.readFromFile();
    driverManager = DriversXML.readFromFile();
  }

  /** Main.
   * @param args Kommandozeilenparameter
   */
  public static void main(final String[] args) {
    KalcMain mainFrame = new KalcMain();
    mainFrame.setMenu(new KalcMenu(mainFrame));
    // The status bar has two fields, 0 and 100 wide; the second one (index 1) shows the progress.
    mainFrame.setStatusBar(new HGBaseStatusBar(new int[] { 0, 100 }));
    mainFrame.getStatusBar().setProgressPanel(1);
    mainFrame.setPanel(new KalcPanel(mainFrame));

    // This must run after setPanel, because the menu state depends on what the panel has selected.
    mainFrame.getRearWeightMenu().actualizeMenuState();
    }

  /** @return Das Menü des Fensters. */
  public KalcMenu getRearWeightMenu() {
    return (KalcMenu) super.getMenu();
    }

  /** @return Das Panel des Fensters. */
  public KalcPanel getRearWeightPanel() {
    return (KalcPanel) super.getPanel();
    }

  /** @return Die selektierte Rennstrecke. */
  public ITrack getSelectedRaceTrack() {
    return getRearWeightPanel().getSelectedRaceTrack();
    }

  /** @return Der selektierte Rennfahrer. */
  public IDriver getSelectedDriver() {
    return getRearWeightPanel().getSelectedDriver();
    }

  /** @return Liste mit allen Rennstrecken und Rennwagenversionen. */
  public ITrackManager getRaceTrackManager() {
    return trackManager;
    }

  /** @return Liste mit allen Fahrern. */
  public IDriverManager getDriverManager() {
    return driverManager;
    }

  /** Aktualisiere die Menüs. */
  public synchronized void actualizeMenuState() {
    getRearWeightMenu().actualizeMenuState();
    }

  /** @param track Versuche diese Strecke zu selektieren */
  public void actualizeRaceTracks(final ITrack track) {
    getRearWeightPanel().actualizesRaceTracks(track);
    saveData();
    }

  /** @param driver Versuche diesen zu selektieren */
  public void actualizeDrivers(final IDriver driver) {
    getRearWeightPanel().actualizeDrivers(driver);
    saveData();
    }

  /** Aktualisiere die Im Panel angezeigte Waagen-Einheit. */
  public void actualizeScaleUnit() {
    getRearWeightPanel().actualizeScaleUnit();
    }

  /** Starte das Speichern ohne zu warten. */
  public synchronized void saveData() {
    // Each call starts a new thread and returns at once. The writes hold the same lock, so two
    // saves never write the files at the same time.
    Thread saveThread = new Thread() {
      @Override
      public void run() {
        synchronized (KalcMain.this) {
          RaceTracksXML.saveToFile(trackManager);
          DriversXML.saveToFile(driverManager);
          }
        }
      };
    saveThread.start();
    }

  /** Berechne eine neue Zuladungsberechnung für den selektiertet Rennfahrer. */
  public void calculateWeights() {
    new WeightCalculationWorker().execute();
    }

  /**
   * Berechne eine neue Zuladungsberechnung für den selektiertet Rennfahrer.
   * Diese Funktion ist synchron zu dem Editieren von Rennstrecken und Rennfahrern.
   */
  private synchronized void calculateWeightsProcess(final ITrack track) {
    IAddLoadCalcuation calculation = AddLoadFactory.INSTANCE.getCalcuation();
    calculation.calculateWeights(track, driverManager);
    }

  /**
   * Berechne eine neue Zuladungsberechnung für den selektiertet Rennfahrer.
   * Die Berechnung wird im Hintergrund ausgeführt.
   */
  private class WeightCalculationWorker extends SwingWorker<Object, Object> {
    final IDriver driver;
    final ITrack track;

    /**
     * The selection is read when the worker is created, before preprocessing disables the
     * components. Postprocessing then reselects this same driver.
     */
    public WeightCalculationWorker() {
      driver = getSelectedDriver();
      track = getSelectedRaceTrack();

      calculateWeightsPreprocess();
      }

    @Override
    protected Object doInBackground() throws Exception {
      calculateWeightsProcess(track);
      return null;
      }

    @Override
    protected void done() {
      // An error from the calculation is shown, and postprocessing always runs, so the components
      // are always enabled again.
      try {
        get();
        }
      catch (InterruptedException e) {
        // Wird ignoriert
        }
      catch (ExecutionException e) {
        HGBaseDialog.printError("calculation.error", KalcMain.this);
        }

      calculateWeightsPostprocess(track, driver);
      }
    }

  /** Führe Vorbereitungen für ein Berechnung aus. */
  private void calculateWeightsPreprocess() {
    setCursorWait();
    // This set is filled here and emptied again in calculateWeightsPostprocess.
    rememberDisabled = HGBaseGuiTools.getAllCompenentsByState(this, false);
    HGBaseGuiTools.disableAllComponents(this);
    setStatusProgress(1);
    // The data is saved before the background calculation starts.
    saveData();
    actualizeMenuState();
    }

  /**
   * Führe Nacharbeiten nach einer Berechnung aus.
   * @param track Die Strecke für welche die Zuladung berechnet wurde
   * @param selectedDriver Der Fahrer der selektiert werden soll
   */
  private void calculateWeightsPostprocess(final ITrack track, final IDriver selectedDriver) {
    // 0 means nothing was calculated, either because no track is selected or no driver is active.
    // 2 means done. Preprocessing sets 1.
    int progress = track == null || driverManager.getActiveDrivers().length == 0 ? 0 : 2;
    setStatusProgress(progress);
    getRearWeightPanel().actualizeDrivers(selectedDriver);
    HGBaseGuiTools.enableAllComponents(this, rememberDisabled.toArray(new Component[0]));
    rememberDisabled.clear();
    setCursorDefault();
    }
  }
