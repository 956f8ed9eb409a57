/*
 * Drives the whole program through its real windows: each test writes tracks.xml and drivers.xml
 * into the working directory, calls KalcMain.main, keeps the showing main frame, and then clicks
 * menu items, fills dialogs and reads the rear-weight table, status bar and saved files. Every
 * Swing read or write goes through edt, which runs a callable on the event dispatch thread and
 * hands back its value. waitFor polls such a condition every 50 ms for up to 10 s, because clicks
 * are posted with invokeLater and calculations and saves finish later. clean runs before each test
 * and stop after it, so each test starts with only the files it writes itself.
 */
package addload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import addload.model.Weight;

import hgb.gui.config.HGBaseConfigColorChooser;
import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseText;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** One test a job of the program, driven through the running main window and its dialogs. */
class JobsTest {
  /**
   * Three slots and three weights. maxtrack is the stock that getNumTrack reports, and each slotN
   * attribute is the pieces that slot takes: 5.00 has 4 in stock and one per slot, 2.50 has 6 and
   * two per slot, 1.00 has 10 and five per slot. The 1.00 weight carries no colour attribute.
   * newTrack types the same rows in by hand.
   */
  static final String MONZA = "<tracks><track name=\"Monza\" slots=\"3\">"
      + "<weight extent=\"5.00\" maxtrack=\"4\" color=\"-65536\" slot0=\"1\" slot1=\"1\" slot2=\"1\"/>"
      + "<weight extent=\"2.50\" maxtrack=\"6\" color=\"-16711936\" slot0=\"2\" slot1=\"2\" slot2=\"2\"/>"
      + "<weight extent=\"1.00\" maxtrack=\"10\" slot0=\"5\" slot1=\"5\" slot2=\"5\"/></track></tracks>";
  /**
   * Five active drivers from 70 to 90 kg in steps of 5. With MONZA the calculation gives them
   * 15.00, 10.00, 5.00, 0.00 and 0.00, so the first three all reach 85.00.
   */
  static final String FIVE = drivers("Anna", 70, "Bert", 75, "Carl", 80, "Dora", 85, "Emil", 90);

  /**
   * The showing main frame that start finds and stop disposes again.
   */
  private KalcMain main;

  /**
   * Takes alternating name and weight arguments. For example, drivers("Anna", 70) yields one
   * driver element with name "Anna", weight "70" and active "true" inside a drivers element.
   */
  static String drivers(Object... nameWeight) {
    StringBuilder xml = new StringBuilder("<drivers>");
    for (int i = 0; i < nameWeight.length; i += 2) {
      xml.append("<driver name=\"" + nameWeight[i] + "\" weight=\"" + nameWeight[i + 1] + "\" active=\"true\"/>");
    }
    return xml.append("</drivers>").toString();
  }

  /**
   * All three files go, the settings file included, so no earlier run's data is on disk when start
   * writes its own files.
   */
  @BeforeEach
  void clean() throws Exception {
    for (String file : new String[] { "tracks.xml", "drivers.xml", "config.xml" }) {
      Files.deleteIfExists(Path.of(file));
    }
  }

  @AfterEach
  void stop() throws Exception {
    // let started calculations and saves end before the next test lays its files
    Thread.sleep(400);
    // The frame must not be disposed while the progress value is 1. The 10 s limit of waitFor also
    // bounds this wait.
    waitFor(() -> progress() != 1);
    Thread.sleep(200);
    // In keepData, stop runs once inside the test and again here. This second run disposes the
    // frame that the second start found.
    edt(() -> { main.dispose(); return null; });
  }

  void start(String tracks, String drivers) throws Exception {
    // A null argument writes nothing. The file then stays absent after clean or, in keepData,
    // stays as the first run saved it.
    if (tracks != null) {
      Files.writeString(Path.of("tracks.xml"), tracks);
    }
    if (drivers != null) {
      Files.writeString(Path.of("drivers.xml"), drivers);
    }
    KalcMain.main(new String[0]);
    // Frames disposed by earlier tests in the same JVM are passed over because they are no longer
    // showing. If more than one frame is showing, the last in getFrames order wins.
    for (Frame frame : Frame.getFrames()) {
      if (frame instanceof KalcMain && frame.isShowing()) {
        main = (KalcMain) frame;
      }
    }
  }

  /**
   * On the event thread the call runs straight through, since invokeAndWait throws an Error there.
   * Elsewhere the FutureTask carries the result back, and get rethrows a failure of the callable
   * wrapped in an ExecutionException.
   */
  static <T> T edt(Callable<T> call) throws Exception {
    if (SwingUtilities.isEventDispatchThread()) {
      return call.call();
    }
    FutureTask<T> task = new FutureTask<>(call);
    SwingUtilities.invokeAndWait(task);
    return task.get();
  }

  /**
   * The condition is checked before sleeping, so one that is already true returns at once. Past
   * the deadline the assertion fails with "timed out".
   */
  static void waitFor(Callable<Boolean> condition) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    while (!edt(condition)) {
      assertTrue(System.currentTimeMillis() < end, "timed out");
      Thread.sleep(50);
    }
  }

  /**
   * Searches depth first in component order and descends into every nested container. So get(0)
   * and get(1) in the tests mean the first and second match in that order.
   */
  static <T extends Component> List<T> all(Container container, Class<T> type) {
    List<T> result = new ArrayList<>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        result.add(type.cast(c));
      }
      if (c instanceof Container) {
        result.addAll(all((Container) c, type));
      }
    }
    return result;
  }

  /** @return the showing dialog that holds a component of this type */
  static JDialog dialog(Class<? extends Component> holding) throws Exception {
    JDialog[] found = new JDialog[1];
    waitFor(() -> {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && !all((Container) w, holding).isEmpty()) {
          found[0] = (JDialog) w;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  static void press(JDialog dialog, String key) throws Exception {
    // The caption comes from UIManager for the dialog's locale, the same keys JOptionPane and
    // JColorChooser use for their buttons, so OK and Cancel are matched in the current look and
    // feel.
    String text = UIManager.getString(key, dialog.getLocale());
    for (JButton button : all(dialog, JButton.class)) {
      if (text.equals(button.getText())) {
        // The click is posted rather than awaited. A handler that opens a modal dialog, such as
        // the error after a refused name, would otherwise block the test thread until that dialog
        // closed.
        SwingUtilities.invokeLater(button::doClick);
      }
    }
    // If no button carries the text, nothing closes the dialog and this wait fails after 10 s.
    waitFor(() -> !dialog.isShowing());
  }

  static void ok(JDialog dialog) throws Exception {
    press(dialog, "OptionPane.okButtonText");
  }

  /** @return the message of the error dialog that is showing, which is closed */
  static String error() throws Exception {
    JDialog dialog = dialog(JOptionPane.class);
    // The message is read on the event thread before OK closes the pane.
    String message = edt(() -> all(dialog, JOptionPane.class).get(0).getMessage().toString());
    ok(dialog);
    return message;
  }

  JMenuItem item(String id) throws Exception {
    // The id is turned into the menu text of the current language, so the same ids still find
    // items after the switch to German.
    return edt(() -> findItem(main.getJMenuBar().getComponents(), HGBaseText.getText(id)));
  }

  /**
   * JMenu is itself a JMenuItem, so a menu can be returned for its own text when none of its
   * children match. A null result makes menu throw a NullPointerException at once for an id
   * without an item.
   */
  static JMenuItem findItem(Component[] items, String text) {
    for (Component c : items) {
      if (c instanceof JMenu && findItem(((JMenu) c).getMenuComponents(), text) != null) {
        return findItem(((JMenu) c).getMenuComponents(), text);
      }
      if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
        return (JMenuItem) c;
      }
    }
    return null;
  }

  void menu(String id) throws Exception {
    // Posted, not awaited, because most items open a modal dialog that the test then reaches with
    // dialog.
    SwingUtilities.invokeLater(item(id)::doClick);
  }

  /**
   * The first table of the rear-weight panel lists the drivers, and in these tests the rows keep
   * name order. Column 1 is the weight, 2 the advantage, 3 the active flag, 4 the rear-weight
   * text, 5 the coloured bars and 6 the total weight.
   */
  JTable table() {
    return all(main.getRearWeightPanel(), JTable.class).get(0);
  }

  @SuppressWarnings("unchecked")
  JComboBox<String> trackBox() {
    // Item 0 is the "(no track)" entry, and track names follow from index 1.
    return all(main.getRearWeightPanel(), JComboBox.class).get(0);
  }

  void selectTrack(String name) throws Exception {
    edt(() -> { trackBox().setSelectedItem(name); return null; });
  }

  int progress() throws Exception {
    // In these tests the value is 0 with no track selected and 2 once a calculation has ended.
    return all(main.getStatusBar(), JProgressBar.class).get(0).getValue();
  }

  void waitCell(int row, int column, String expected) throws Exception {
    long end = System.currentTimeMillis() + 10000;
    String actual;
    // A missing row reads as "", so the loop keeps polling while the table fills.
    while (!expected.equals(actual = edt(() -> table().getRowCount() > row ? table().getValueAt(row, column) : "")
        .toString())) {
      if (System.currentTimeMillis() > end) {
        // After the deadline, assertEquals fails with both texts, which says more than waitFor's
        // "timed out".
        assertEquals(expected, actual);
      }
      Thread.sleep(50);
    }
  }

  String labels(Container container) {
    StringBuilder text = new StringBuilder();
    for (JLabel label : all(container, JLabel.class)) {
      // Each label text is followed by '|'. Neighbouring labels therefore read as "Max. rear
      // weight:|15.00 kg|", and a test can check a caption together with its value.
      text.append(label.getText()).append('|');
    }
    return text.toString();
  }

  static String file(String name) throws Exception {
    // An absent file reads as "", so a waitFor on its content keeps polling until the save has
    // happened.
    return Files.exists(Path.of(name)) ? Files.readString(Path.of(name)) : "";
  }

  /** Picks a colour in the chooser that is showing, or cancels it when colour is null. */
  static void chooseColor(Color color, String title) throws Exception {
    JDialog chooser = dialog(JColorChooser.class);
    // The title names what the colour is for, so checking it confirms that the expected chooser
    // opened.
    assertEquals(title, chooser.getTitle());
    if (color == null) {
      press(chooser, "ColorChooser.cancelText");
      return;
    }
    edt(() -> { all(chooser, JColorChooser.class).get(0).setColor(color); return null; });
    press(chooser, "ColorChooser.okText");
  }

  @Test
  void start() throws Exception {
    // With no files the program shows its empty state: three menus, only "(no track)" in the box,
    // seven columns without rows, track editing off and progress 0.
    start(null, null);
    assertTrue(main.isShowing());
    assertEquals(3, main.getJMenuBar().getMenuCount());
    assertNotNull(item("file.newtrack"));
    assertEquals("(no track)", edt(() -> trackBox().getItemAt(0)));
    assertEquals(1, trackBox().getItemCount());
    assertEquals(7, table().getColumnCount());
    assertEquals(0, table().getRowCount());
    assertTrue(labels(main).contains("0 active drivers"));
    assertTrue(labels(main).contains("Max. rear weight:|"));
    assertTrue(labels(main).contains("Reference weight:|"));
    assertFalse(item("file.edittrack").isEnabled());
    assertEquals(0, progress());
  }

  @Test
  void newTrack() throws Exception {
    start(null, drivers("Anna", 70, "Bert", 75));
    menu("file.newtrack");
    // OK on the untouched dialog submits an empty name, which is refused and adds no track.
    ok(dialog(JTable.class));
    assertEquals("The track name is empty or already used.", error());
    assertEquals(1, trackBox().getItemCount());

    menu("file.newtrack");
    JDialog dialog = dialog(JTable.class);
    JTable weights = all(dialog, JTable.class).get(0);
    List<JButton> buttons = all(dialog, JButton.class);
    // Only the buttons with a tooltip remain, which are the add and delete buttons of the weight
    // table.
    buttons.removeIf(button -> button.getToolTipText() == null);
    assertEquals("Add a weight", buttons.get(0).getToolTipText());
    assertEquals("Delete the selected weight", buttons.get(1).getToolTipText());
    assertNotNull(buttons.get(0).getIcon());
    edt(() -> {
      all(dialog, JTextField.class).get(0).setText("Monza");
      // Selects 3 slots, which gives the weight table its three slot columns.
      all(dialog, JComboBox.class).get(0).setSelectedItem(3);
      buttons.get(0).doClick();
      buttons.get(0).doClick();
      buttons.get(0).doClick();
      // Row 3 must exist here, and deleting it leaves the three rows filled below.
      weights.setRowSelectionInterval(3, 3);
      buttons.get(1).doClick();
      Object[][] rows = { { "5", "4", "1", "1", "1" }, { "2.5", "6", "2", "2", "2" }, { "1", "10", "5", "5", "5" } };
      for (int row = 0; row < rows.length; row++) {
        for (int col = 0; col < 5; col++) {
          // Column 2 holds the colour, so the five values go to columns 0, 1, 3, 4 and 5: weight,
          // stock and one count per slot.
          weights.setValueAt(rows[row][col], row, col < 2 ? col : col + 1);
        }
      }
      return null;
    });
    assertEquals(6, weights.getColumnCount());
    assertEquals(3, weights.getRowCount());
    // Editing the colour cell opens a modal chooser, so the edit is posted and the chooser is
    // served from the test thread.
    SwingUtilities.invokeLater(() -> weights.editCellAt(0, 2));
    chooseColor(Color.RED, "Colour of the weight");
    assertEquals(Color.RED, weights.getValueAt(0, 2));
    // the row without a chosen colour is painted
    edt(() -> weights.prepareRenderer(weights.getCellRenderer(1, 2), 1, 2));
    ok(dialog);

    waitFor(() -> "Monza".equals(trackBox().getSelectedItem()));
    waitFor(() -> file("tracks.xml").contains("name=\"Monza\" slots=\"3\""));
    // No colour was chosen for 2.50, so the track reports gray for it.
    assertEquals(Color.GRAY, main.getRaceTrackManager().getRaceTrack("Monza").getColor(Weight.valueOf(2.5)));
    // With drivers of 70 and 75, one 5.00 brings Anna up to 75.
    waitCell(0, 4, "5.00 (1x5.00)");
  }

  @Test
  void editTrack() throws Exception {
    start(MONZA, null);
    selectTrack("Monza");
    waitFor(() -> item("file.edittrack").isEnabled());
    menu("file.edittrack");
    JDialog dialog = dialog(JTable.class);
    JTable weights = all(dialog, JTable.class).get(0);
    assertEquals("Monza", all(dialog, JTextField.class).get(0).getText());
    assertEquals(3, weights.getRowCount());
    assertEquals(6, weights.getColumnCount());
    // Weights are shown with two decimals, 2.50 and not 2.5.
    assertEquals("2.50", weights.getValueAt(1, 0).toString());
    // Cancel in the colour chooser keeps the colour
    SwingUtilities.invokeLater(() -> weights.editCellAt(0, 2));
    chooseColor(null, "Colour of the weight");
    assertEquals(Color.RED, weights.getValueAt(0, 2));
    // a cleared stock cell counts as 0, a cleared weight drops its row
    edt(() -> {
      weights.setValueAt("2", 0, 1);
      weights.setValueAt(null, 1, 1);
      weights.setValueAt(null, 2, 0);
      return null;
    });
    ok(dialog);
    // The track changes after the dialog closes, so the new stock of 2 is polled for before the
    // other values are read.
    waitFor(() -> main.getRaceTrackManager().getRaceTrack("Monza").getNumTrack(Weight.valueOf(5)) == 2);
    assertEquals(0, main.getRaceTrackManager().getRaceTrack("Monza").getNumTrack(Weight.valueOf(2.5)));
    assertEquals(2, main.getRaceTrackManager().getRaceTrack("Monza").getWeights().length);
    assertEquals(Color.RED, main.getRaceTrackManager().getRaceTrack("Monza").getColor(Weight.valueOf(5)));
    assertEquals(3, main.getRaceTrackManager().getRaceTrack("Monza").getNumSlots());
  }

  @Test
  void deleteTrack() throws Exception {
    start(MONZA, null);
    selectTrack("Monza");
    waitFor(() -> item("file.deletetrack").isEnabled());
    menu("file.deletetrack");
    JDialog confirm = dialog(JOptionPane.class);
    assertEquals("Delete the track \"Monza\"?", all(confirm, JOptionPane.class).get(0).getMessage());
    // Cancel in the confirmation keeps the track.
    press(confirm, "OptionPane.cancelButtonText");
    assertNotNull(main.getRaceTrackManager().getRaceTrack("Monza"));

    menu("file.deletetrack");
    ok(dialog(JOptionPane.class));
    // OK removes the track from the manager and leaves only "(no track)" in the box. The saved
    // file then holds an empty tracks element.
    waitFor(() -> main.getRaceTrackManager().getRaceTrack("Monza") == null && trackBox().getItemCount() == 1);
    waitFor(() -> file("tracks.xml").contains("<tracks/>"));
  }

  @Test
  void newDriver() throws Exception {
    start(null, null);
    // Enters the same name twice: the first dialog adds Anna, and the second is refused with the
    // error that is read after the loop.
    for (String name : new String[] { "Anna", "Anna" }) {
      menu("file.newdriver");
      JDialog dialog = dialog(JTextField.class);
      // The labels list both captions before their two kg units.
      assertTrue(labels(dialog).contains("Weight:|Advantage:|kg|kg|"));
      List<JTextField> fields = all(dialog, JTextField.class);
      edt(() -> {
        fields.get(0).setText(name);
        fields.get(1).setText("70");
        fields.get(2).setText("1.5");
        return null;
      });
      ok(dialog);
    }
    assertEquals("The driver name is empty or already used.", error());
    // The advantage 1.5 shows as "1.50" in column 2, and the new driver is also selected.
    waitCell(0, 2, "1.50");
    assertEquals(1, table().getRowCount());
    assertEquals("70.00", table().getValueAt(0, 1));
    assertEquals(0, table().getSelectedRow());
    waitFor(() -> file("drivers.xml").contains("name=\"Anna\""));
  }

  @Test
  void editDriver() throws Exception {
    start(null, drivers("Anna", 70, "Bert", 75));
    edt(() -> {
      table().setRowSelectionInterval(1, 1);
      return null;
    });
    // A MOUSE_CLICKED event with a click count of 2 on the selected second row opens the edit
    // dialog for Bert.
    SwingUtilities.invokeLater(() -> table().dispatchEvent(new MouseEvent(table(), MouseEvent.MOUSE_CLICKED,
        System.currentTimeMillis(), 0, 5, 20, 2, false)));
    JDialog dialog = dialog(JTextField.class);
    List<JTextField> fields = all(dialog, JTextField.class);
    assertEquals("Bert", fields.get(0).getText());
    // The weight field shows two decimals.
    assertEquals("75.00", fields.get(1).getText());
    edt(() -> { fields.get(1).setText("72"); return null; });
    ok(dialog);
    waitCell(1, 1, "72.00");
    assertEquals(2, table().getRowCount());
    waitFor(() -> file("drivers.xml").contains("weight=\"72.00\""));
  }

  @Test
  void deleteDriver() throws Exception {
    start(null, drivers("Anna", 70, "Bert", 75));
    edt(() -> {
      table().setRowSelectionInterval(1, 1);
      return null;
    });
    menu("file.deletedriver");
    JDialog confirm = dialog(JOptionPane.class);
    assertEquals("Delete the driver \"Bert\"?", all(confirm, JOptionPane.class).get(0).getMessage());
    ok(confirm);
    // Bert leaves the table, the manager and, once saved, the file.
    waitFor(() -> table().getRowCount() == 1);
    assertNull(main.getDriverManager().getDriver("Bert"));
    waitFor(() -> !file("drivers.xml").contains("Bert"));
  }

  @Test
  void calculateRearWeights() throws Exception {
    start(MONZA, FIVE);
    // the calculation touches the components on the event thread only
    AtomicInteger offThread = new AtomicInteger();
    // Every repaint request passes addDirtyRegion, so this counter catches any component change
    // made outside the event thread. Setting null afterwards puts the default manager back before
    // the count is checked.
    RepaintManager.setCurrentManager(new RepaintManager() {
      @Override
      public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
        offThread.addAndGet(SwingUtilities.isEventDispatchThread() ? 0 : 1);
        super.addDirtyRegion(c, x, y, w, h);
      }
    });
    selectTrack("Monza");
    // Anna at 70 gets 15.00, Bert at 75 gets 10.00 and Carl at 80 gets 5.00, so all three reach
    // the 85.00 shown in column 6. This spends all four 5.00 and four of the six 2.50.
    waitCell(0, 4, "15.00 (2x5.00 + 2x2.50)");
    waitFor(() -> progress() == 2);
    RepaintManager.setCurrentManager(null);
    assertEquals(0, offThread.get());
    assertEquals("10.00 (2x5.00)", table().getValueAt(1, 4));
    assertEquals("5.00 (2x2.50)", table().getValueAt(2, 4));
    assertEquals("0.00", table().getValueAt(3, 4));
    assertEquals("85.00", table().getValueAt(0, 6));
    assertTrue(labels(main).contains("Max. rear weight:|15.00 kg|"));
    assertTrue(labels(main).contains("Reference weight:|85.00 kg|"));
    // the coloured bars: red for 5.00, then green for 2.50
    BufferedImage image = edt(() -> {
      // The renderer component is sized and painted into an image so that single pixels can be
      // checked.
      JComponent bars = (JComponent) table().prepareRenderer(table().getCellRenderer(0, 5), 0, 5);
      bars.setSize(100, 16);
      BufferedImage img = new BufferedImage(100, 16, BufferedImage.TYPE_INT_RGB);
      bars.paint(img.getGraphics());
      return img;
    });
    assertEquals(Color.RED.getRGB(), image.getRGB(6, 8));
    // The sample points assume bars that start 5 pixels in and are 13 pixels per piece. So x 32
    // lies in the first 2.50 piece, after the two 5.00 pieces.
    assertEquals(Color.GREEN.getRGB(), image.getRGB(5 + 2 * 13 + 1, 8));

    // Choosing no track clears the rear weights and sets progress back to 0.
    selectTrack("(no track)");
    waitCell(0, 4, "0.00");
    waitFor(() -> progress() == 0);
  }

  @Test
  void editInTable() throws Exception {
    start(MONZA, FIVE);
    selectTrack("Monza");
    waitCell(0, 4, "15.00 (2x5.00 + 2x2.50)");
    // Each table edit changes the driver in the manager and runs the calculation again. The rows
    // keep their order, so row 0 stays Anna, now at 95.
    edt(() -> { table().setValueAt("95", 0, 1); return null; });
    waitCell(0, 4, "0.00");
    assertEquals(Weight.valueOf(95), main.getDriverManager().getDriver("Anna").getWeight());
    waitCell(1, 4, "15.00 (2x5.00 + 2x2.50)");
    // An advantage of 2 for Bert cuts his rear weight to 10.00.
    edt(() -> { table().setValueAt("2", 1, 2); return null; });
    waitCell(1, 4, "10.00 (2x5.00)");
    // Unticking active gives Bert 0.00, and Carl in row 2 then gets 15.00.
    edt(() -> { table().setValueAt(false, 1, 3); return null; });
    waitCell(1, 4, "0.00");
    assertFalse(main.getDriverManager().getDriver("Bert").isActive());
    waitCell(2, 4, "15.00 (2x5.00 + 2x2.50)");
  }

  @Test
  void calculationOptions() throws Exception {
    // Track S has one slot, which takes one 2.00 (stock 1) or two 1.00 (stock 4). The drivers
    // weigh 60 and 61.
    start("<tracks><track name=\"S\" slots=\"1\"><weight extent=\"2\" maxtrack=\"1\" slot0=\"1\"/>"
        + "<weight extent=\"1\" maxtrack=\"4\" slot0=\"2\"/></track></tracks>", drivers("A", 60, "B", 61));
    selectTrack("S");
    waitFor(() -> progress() == 2);
    // Either filling adds 2 and would lift A to 62, past B at 61, so A gets nothing while slots
    // must be full.
    assertEquals("0.00", table().getValueAt(0, 4));
    menu("calculation.slotsnotfull");
    // With slotsnotfull set, a single 1.00 in a part-filled slot brings A level with B.
    waitCell(0, 4, "1.00 (1x1.00)");
    assertTrue(HGBaseConfig.getBoolean("slotsnotfull"));
    menu("calculation.allowtolerance");
    waitFor(() -> HGBaseConfig.getBoolean("allowtolerance"));
    menu("calculation.improvedcalculation");
    waitFor(() -> HGBaseConfig.getBoolean("improvedcalculation"));
    // The improvedcalculation option makes the factory hand out the genetic calculation.
    assertEquals("GeneticAddLoadCalculation",
        addload.calc.AddLoadFactory.INSTANCE.getCalcuation().getClass().getSimpleName());
    // The item toggles, so a second click turns slotsnotfull off and A drops back to 0.00.
    menu("calculation.slotsnotfull");
    waitCell(0, 4, "0.00");
  }

  @Test
  void scaleUnit() throws Exception {
    start(MONZA, null);
    selectTrack("Monza");
    // The unit menu stores unit.lb under scaleunit and renames the weight column, the units in
    // labels and the unit in the driver dialog.
    menu("unit.lb");
    waitFor(() -> "unit.lb".equals(HGBaseConfig.get("scaleunit")));
    waitFor(() -> "Weight (lb)".equals(table().getColumnName(1)));
    assertTrue(labels(main).contains("15.00 lb"));
    menu("file.newdriver");
    JDialog dialog = dialog(JTextField.class);
    assertTrue(labels(dialog).contains("|lb|"));
    press(dialog, "OptionPane.cancelButtonText");
  }

  @Test
  void tableColours() throws Exception {
    start(null, drivers("Anna", 70));
    menu("settings.colors");
    JDialog dialog = dialog(HGBaseConfigColorChooser.class);
    // Eight colour choosers are shown, and the first is the background of active even rows.
    assertEquals(8, all(dialog, HGBaseConfigColorChooser.class).size());
    assertTrue(labels(dialog).startsWith("Background, active, even rows|"));
    press(dialog, "OptionPane.cancelButtonText");
    // Cancel stores nothing, so the key stays unset.
    assertNull(HGBaseConfig.getColor("color.back_active_1"));

    menu("settings.colors");
    JDialog again = dialog(HGBaseConfigColorChooser.class);
    // Clicking a chooser button opens a JColorChooser titled with its label.
    SwingUtilities.invokeLater(all(again, HGBaseConfigColorChooser.class).get(0)::doClick);
    chooseColor(Color.GREEN, "Background, active, even rows");
    ok(again);
    assertEquals(Color.GREEN, HGBaseConfig.getColor("color.back_active_1"));
    // Anna's row 0 is active and even, so the chosen background paints her name cell.
    assertEquals(Color.GREEN, edt(() -> table().prepareRenderer(table().getCellRenderer(0, 0), 0, 0).getBackground()));
  }

  @Test
  void keepData() throws Exception {
    // The first run stores lb, tolerance and a new driver. The second run gets no files from start
    // and must bring all of them back from what was saved.
    start(MONZA, null);
    menu("unit.lb");
    menu("calculation.allowtolerance");
    menu("file.newdriver");
    JDialog dialog = dialog(JTextField.class);
    edt(() -> {
      all(dialog, JTextField.class).get(0).setText("Anna");
      all(dialog, JTextField.class).get(1).setText("70.5");
      return null;
    });
    ok(dialog);
    waitFor(() -> file("drivers.xml").contains("Anna"));
    // stop is called directly to end the first run, and start then finds the new frame.
    stop();

    start(null, null);
    assertEquals("Anna", table().getValueAt(0, 0));
    assertEquals("70.50", table().getValueAt(0, 1));
    assertEquals("Weight (lb)", table().getColumnName(1));
    assertTrue(item("unit.lb").isSelected());
    assertTrue(item("calculation.allowtolerance").isSelected());
    assertEquals("Monza", trackBox().getItemAt(1));
    // The track written by the first run is read back with its data, including stock 6 for 2.50.
    assertEquals(6, main.getRaceTrackManager().getRaceTrack("Monza").getNumTrack(Weight.valueOf(2.5)));
  }

  @Test
  void language() throws Exception {
    start(MONZA, drivers("Anna", 70));
    menu("language.de");
    // The language switch takes effect without a restart. item translates ids with the new
    // language, so the menus are still found.
    waitFor(() -> "Gewicht (kg)".equals(table().getColumnName(1)));
    assertEquals("de", HGBaseConfig.get("language"));
    assertTrue(labels(main).contains("Strecke:|"));
    assertTrue(labels(main).contains("1 aktiver Fahrer"));
    assertEquals("(keine Strecke)", trackBox().getItemAt(0));
    assertEquals("Datei", main.getJMenuBar().getMenu(0).getText());
    List<String> titles = new ArrayList<>();
    // Collects the titled borders of the rear-weight panel in component order.
    for (JComponent c : all(main.getRearWeightPanel(), JComponent.class)) {
      if (c.getBorder() instanceof TitledBorder) {
        titles.add(((TitledBorder) c.getBorder()).getTitle());
      }
    }
    assertEquals(List.of("Strecke", "Fahrer"), titles);
    menu("file.newdriver");
    JDialog dialog = dialog(JTextField.class);
    assertTrue(labels(dialog).startsWith("Name:|Gewicht:|"));
    press(dialog, "OptionPane.cancelButtonText");
  }
}
