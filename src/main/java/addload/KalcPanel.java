/*
 * Shows a track chooser above a table of drivers and keeps both in step with the driver and track
 * managers of the main frame. Choosing a track fills the labels for the track's maximum rear cart
 * weight and for the reference weight of the active drivers. Edits to a row's active, weight or
 * advantage cell are written back into that driver, and then a delayed weight calculation starts
 * on the main frame. The table rows are rebuilt from the driver manager on demand, and custom
 * renderers colour every row by its position and active state. The column indexes below tie the
 * model, the listeners and the renderers together.
 */
package addload;

import addload.dlg.RaceDriverDialog;
import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.Weight;
import addload.util.KalcUtil;
import addload.util.SimpleLabel;
import addload.util.WeightColorPanel;

import hgb.gui.HGBasePanel;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class KalcPanel extends HGBasePanel {
    private static final long serialVersionUID = 1L;

    /**
     * Text keys for the headers. Their order must match the COLUMN_* indexes, the entries of
     * COLUMN_WIDTH and the field order of each row built in buildDriverData.
     */
    private static final String[] COLUMN_IDS = { "column.name", "column.weigth", "column.advantage", "column.active", "column.rearweight", "column.colorweight", "column.totalweight" };
    private static final int[] COLUMN_WIDTH = { 150, 75, 100, 50, 200, 100, 100 };
    /**
     * Shared indexes used by the model for column classes and editability, by the change listener
     * to tell which cell was edited, and by the renderers.
     */
    private static final int COLUMN_NAME = 0, COLUMN_WEIGHT = 1, COLUMN_ADVANTAGE = 2, COLUMN_ACTIVE = 3;
    private static final int COLUMN_REARWEIGHT = 4;
    private static final int COLUMN_COLORWEIGHT = 5;
    private static final int COLUMN_TOTALWEIGHT = 6;

    /**
     * Built once when the class loads: the plain cell font is the font of a new JTextField, and
     * the name column uses a bold copy of it.
     */
    private static final Font FONT_DEFAULT = new JTextField().getFont();
    private static final Font FONT_BOLD = FONT_DEFAULT.deriveFont(Font.BOLD);

    private KalcMain mainFrame;

    private JComboBox cbTrack;
    private JLabel lbMaxRearWeight, lbReferenceWeight;
    private JTable tableDriver;

    /**
     * mainFrame must be set first, because both groups and the status bar read its managers. The
     * track group must come first too, because the driver group's renderers query cbTrack.
     */
    public KalcPanel(KalcMain frame)
    {
        super(new BorderLayout());
        mainFrame = frame;
        add(addTracksGroup(), BorderLayout.NORTH);
        add(addDriversGroup(), BorderLayout.CENTER);
        actualizeStatusBar();
    }

    private Component addTracksGroup()
    {
        BorderPanel trackPanel = new BorderPanel("track", KalcUtil.createFlowLayout());
        trackPanel.add(new SimpleLabel("track.select"));
        // The listener is added after the combo is filled, so the initial items do not trigger a
        // calculation.
        cbTrack = new JComboBox<String>(buildRaceTrackList());
        cbTrack.addActionListener(new TrackComboListener());
        trackPanel.add(cbTrack);
        trackPanel.add(new SimpleLabel("track.maxweight"));
        lbMaxRearWeight = new JLabel();
        trackPanel.add(lbMaxRearWeight);
        trackPanel.add(new JLabel("   "));
        trackPanel.add(new SimpleLabel("track.referenceweight"));
        lbReferenceWeight = new JLabel();
        trackPanel.add(lbReferenceWeight);

        return trackPanel;
    }

    /**
     * Index 0 is the localised "no track" text, followed by the manager's track names in the order
     * it returns them.
     */
    private String[] buildRaceTrackList()
    {
        Collection<String> trackList = new ArrayList<>();
        trackList.add(HGBaseText.getText("track.none"));
        trackList.addAll(Arrays.asList(mainFrame.getRaceTrackManager().getRaceTrackNames()));

        return trackList.toArray(new String[trackList.size()]);
    }

    /**
     * The list is rebuilt so that its first entry follows the current language. A non-null track
     * is selected again by its name, and the reference weight label is then refreshed for whatever
     * is selected.
     */
    public void actualizesRaceTracks(ITrack track)
    {
        cbTrack.removeAllItems();
        for (String item : buildRaceTrackList())
            cbTrack.addItem(item);

        if (track != null)
            cbTrack.setSelectedItem(track.getName());

        actualizeReferenceWeight();
    }

    /**
     * The model object stays the same, so its listeners survive. Its whole data vector is
     * replaced, though, which clears the selection; the given driver is found again by name and
     * reselected. The structure change recreates the columns, which is why the widths are set
     * again.
     */
    public void actualizeDrivers(IDriver driver)
    {
        String columnNames[] = buildDriverTableColumnNames();
        Object data[][] = buildDriverData(mainFrame.getDriverManager());
        DriverTableModel tModel = (DriverTableModel) tableDriver.getModel();
        tModel.setDataVector(data, columnNames);
        // -1 for a null driver or a name not in the table, and then no row is selected.
        int driverIndex = tModel.getRowForDriver(driver);
        if (driverIndex >= 0)
            tableDriver.setRowSelectionInterval(driverIndex, driverIndex);

        setPreferredColumnWidth();
        actualizeReferenceWeight();
    }

    /**
     * The singular text is used only for exactly one active driver, so 0 and 2 both take the
     * plural key.
     */
    private void actualizeStatusBar()
    {
        int numDrivers = mainFrame.getDriverManager().getActiveDrivers().length;
        String statusMsg = (numDrivers == 1)
            ? HGBaseText.getText("status.activedriver", String.valueOf(numDrivers))
            : HGBaseText.getText("status.activedrivers", String.valueOf(numDrivers));
        mainFrame.setStatusText(statusMsg);
    }

    /**
     * A reference weight is shown only when a track resolves and at least one driver is active;
     * otherwise the label is cleared.
     */
    private void actualizeReferenceWeight()
    {
        ITrack track = getSelectedRaceTrack();
        List<IDriver> drivers = Arrays.asList(mainFrame.getDriverManager().getActiveDrivers());
        if (track != null && !drivers.isEmpty()) {
            Weight reference = KalcUtil.calculateReferenceWeight(track, drivers);
            String unit = KalcUtil.getScaleUnit();
            lbReferenceWeight.setText("" + reference + " " + unit);
        }
        else
            lbReferenceWeight.setText("");
    }

    private Component addDriversGroup()
    {
        BorderPanel driversPanel = new BorderPanel("drivers", new BorderLayout());

        String columnNames[] = buildDriverTableColumnNames();
        Object data[][] = buildDriverData(mainFrame.getDriverManager());
        // The table is built from a snapshot of the drivers. Later changes show only after
        // actualizeDrivers rebuilds the rows.
        tableDriver = new JTable(new DriverTableModel(data, columnNames));
        setPreferredColumnWidth();

        JScrollPane scrollPane = new JScrollPane(tableDriver);
        tableDriver.setFillsViewportHeight(true);
        tableDriver.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        DriverTableListener listener = new DriverTableListener();
        // One listener object handles selection, model edits and mouse clicks.
        tableDriver.getSelectionModel().addListSelectionListener(listener);
        tableDriver.getModel().addTableModelListener(listener);
        tableDriver.addMouseListener(listener);
        // The renderers are chosen through the classes that DriverTableModel.getColumnClass
        // reports per column.
        setTableCellRenderer();

        driversPanel.add(scrollPane, BorderLayout.CENTER);

        return driversPanel;
    }

    private void setTableCellRenderer()
    {
        // JTable keeps one default renderer per class, so if two of these calls name the same
        // class, the later one wins.
        tableDriver.setDefaultRenderer(String.class, new DriverDefaultCellRenderer());
        tableDriver.setDefaultRenderer(Weight.getGuiDisplayClass(), new DriverNumberCellRenderer());
        tableDriver.setDefaultRenderer(Boolean.class, new DriverBooleanCellRenderer());
        tableDriver.setDefaultRenderer(Color.class, new WeightColorCellRenderer());
    }

    /**
     * Requires the column model to hold at least COLUMN_WIDTH.length columns, or getColumn throws.
     */
    private void setPreferredColumnWidth()
    {
        TableColumnModel colModel = tableDriver.getColumnModel();
        for (int i = 0; i < COLUMN_WIDTH.length; i++)
            colModel.getColumn(i).setPreferredWidth(COLUMN_WIDTH[i]);
    }

    private String[] buildDriverTableColumnNames()
    {
        String[] names = new String[COLUMN_IDS.length];
        for (int i = 0; i < COLUMN_IDS.length; i++) {
            // Weight, advantage and every column after active (rear weight, colour weight and
            // total) get the current scale unit as a parameter to their header text. Name and
            // active do not.
            names[i] = (i == COLUMN_WEIGHT || i == COLUMN_ADVANTAGE || i > COLUMN_ACTIVE)
                ? HGBaseText.getText(COLUMN_IDS[i], KalcUtil.getScaleUnit())
                : HGBaseText.getText(COLUMN_IDS[i]);
        }
        return names;
    }

    /**
     * Each row holds text for the name, weight, advantage, rear weight and total, a Boolean for
     * active, and the IDriver itself in the colour column, which WeightColorCellRenderer reads
     * back.
     */
    private static Object[][] buildDriverData(IDriverManager drvMgr)
    {
        Collection<Object[]> dataList = new ArrayList<>();
        for (IDriver driver : drvMgr.getDrivers()) {
            dataList.add(new Object[] { driver.getName(), String.valueOf(driver.getWeight()),
                String.valueOf(driver.getWeightAdvantage()), Boolean.valueOf(driver.isActive()),
                driver.getRearWeightText(), driver, String.valueOf(driver.getTotalWeight()) });
        }
        // toArray copies the row arrays in over the preallocated inner arrays, so each row keeps
        // its own length.
        return dataList.toArray(new Object[dataList.size()][COLUMN_IDS.length]);
    }

    /**
     * Resolves the shown combo text by name in the track manager, including the "no track" entry.
     * Returns null only when nothing is selected or the manager finds no such track.
     */
    public ITrack getSelectedRaceTrack()
    {
        Object selItem = cbTrack.getSelectedItem();
        if (selItem != null) {
            String trackName = selItem.toString();
            return mainFrame.getRaceTrackManager().getRaceTrack(trackName);
        }
        return null;
    }

    /**
     * The driver is found by the name in the selected row. Returns null when no row is selected.
     */
    public IDriver getSelectedDriver()
    {
        int selRow = tableDriver.getSelectedRow();
        if (selRow >= 0) {
            DriverTableModel tModel = (DriverTableModel) tableDriver.getModel();
            String name = getValueAt(tModel, selRow, COLUMN_NAME);
            return mainFrame.getDriverManager().getDriver(name);
        }
        return null;
    }

    /**
     * Refreshes both track labels and the headers for the new unit.
     */
    public void actualizeScaleUnit()
    {
        showRaceTrackMaxCartWeight();
        actualizeReferenceWeight();
        DriverTableModel tModel = (DriverTableModel) tableDriver.getModel();
        // Only the header texts change, so they pick up the new unit. The row data stay as they
        // are. The structure change recreates the columns, so their widths are set again.
        tModel.setColumnIdentifiers(buildDriverTableColumnNames());
        setPreferredColumnWidth();
    }

    private void showRaceTrackMaxCartWeight()
    {
        ITrack track = getSelectedRaceTrack();
        if (track == null)
            lbMaxRearWeight.setText("");
        else {
            String unit = KalcUtil.getScaleUnit();
            lbMaxRearWeight.setText("" + track.getMaxRearWeightCart() + " " + unit);
        }
    }

    /**
     * A null cell becomes an empty string, so callers can look up or parse the value without null
     * checks.
     */
    private String getValueAt(TableModel tModel, int row, int column)
    {
        Object value = tModel.getValueAt(row, column);
        return (value == null) ? "" : value.toString();
    }

    @Override
    public void actualizeText()
    {
        // The base refresh runs first, then the status text, the track list and finally the table
        // rows and headers, each keeping its current selection.
        super.actualizeText();
        actualizeStatusBar();
        // The track list is rebuilt for the "no track" entry in the new language.
        actualizesRaceTracks(getSelectedRaceTrack());
        actualizeDrivers(getSelectedDriver());
    }

    /**
     * Keeps the text key so the titled border can be retitled on a language change. updateUI makes
     * the new title show.
     */
    private class BorderPanel extends HGBasePanel {
        private static final long serialVersionUID = -5684179891605163931L;

        private String id;
        private TitledBorder border;

        public BorderPanel(String id, LayoutManager layout)
        {
            super(layout);
            this.id = id;
            border = BorderFactory.createTitledBorder(HGBaseText.getText(id));
            setBorder(border);
        }

        @Override
        public void actualizeText()
        {
            super.actualizeText();
            border.setTitle(HGBaseText.getText(id));
            updateUI();
        }
    }

    /**
     * Runs for every action from the track combo: both track labels are refreshed before the
     * calculation starts.
     */
    private class TrackComboListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent ev)
        {
            showRaceTrackMaxCartWeight();
            actualizeReferenceWeight();
            calculateWeights();
        }
    }

    /**
     * A separate thread pauses 100 ms and then starts the calculation on the event thread, so the
     * Swing handler returns at once. synchronized covers only starting the thread. Several quick
     * edits each start their own calculation.
     */
    protected synchronized void calculateWeights()
    {
        new Thread() {
            @Override
			public void run()
            {
                HGBaseTools.delay(100);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        mainFrame.calculateWeights();
                    }
                });
            }
        }.start();
    }

    /**
     * Selection changes only refresh the menu state and the status bar. Model changes write the
     * edited cell back into its driver.
     */
    private class DriverTableListener implements ListSelectionListener, TableModelListener, MouseListener {
        @Override
        public void valueChanged(ListSelectionEvent ev)
        {
            mainFrame.actualizeMenuState();
            actualizeStatusBar();
        }

        @Override
        public void tableChanged(TableModelEvent ev)
        {
            // Header-row events from setDataVector carry the column index -1, so none of these
            // branches run when the rows are rebuilt.
            if (ev.getColumn() == COLUMN_ACTIVE) {
                IDriver driver = getCurrentDriver(ev);
                if (driver != null) {
                    // The driver's flag is inverted rather than read from the cell. Driver and
                    // checkbox therefore stay equal only while each event stands for one click.
                    driver.setActive(!driver.isActive());
                    calculateWeights();
                }
            }
            else if (ev.getColumn() == COLUMN_WEIGHT) {
                IDriver driver = getCurrentDriver(ev);
                if (driver != null) {
                    DriverTableModel tModel = (DriverTableModel) tableDriver.getModel();
                    // The weight is parsed from the edited cell's text and wrapped as a Weight
                    // before it is stored in the driver.
                    Weight weight = Weight.valueOf(HGBaseTools.toDouble(getValueAt(tModel, ev.getFirstRow(), COLUMN_WEIGHT)));
                    driver.setWeight(weight);
                    calculateWeights();
                }
            }
            else if (ev.getColumn() == COLUMN_ADVANTAGE) {
                IDriver driver = getCurrentDriver(ev);
                if (driver != null) {
                    DriverTableModel tModel = (DriverTableModel) tableDriver.getModel();
                    Weight advantage = Weight.valueOf(HGBaseTools.toDouble(getValueAt(tModel, ev.getFirstRow(), COLUMN_ADVANTAGE), 0));
                    driver.setWeightAdvantage(advantage);
                    calculateWeights();
                }
            }
        }

        /**
         * Table edits change a single cell, so the event's first row is the edited row; the driver
         * is looked up by that row's name.
         */
        private IDriver getCurrentDriver(TableModelEvent ev)
        {
            DriverTableModel tModel = (DriverTableModel) tableDriver.getModel();
            String driverName = getValueAt(tModel, ev.getFirstRow(), COLUMN_NAME);
            return mainFrame.getDriverManager().getDriver(driverName);
        }

        @Override
        public void mouseClicked(MouseEvent ev)
        {
            // The first click of a double click has already selected the row, so the dialog edits
            // the driver under the mouse.
            if (ev.getClickCount() == 2) {
                IDriver driver = getSelectedDriver();
                if (driver != null) {
                    RaceDriverDialog.showEditDialog(mainFrame, driver);
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent ev)
        {
        }

        @Override
        public void mouseExited(MouseEvent ev)
        {
        }

        @Override
        public void mousePressed(MouseEvent ev)
        {
        }

        @Override
        public void mouseReleased(MouseEvent ev)
        {
        }
    }

    /**
     * DefaultTableModel that reports a type per column, for renderer lookup, and allows editing
     * only of the input columns.
     */
    private class DriverTableModel extends DefaultTableModel {
        private static final long serialVersionUID = -3613942285265434702L;

        public DriverTableModel(Object[][] data, Object[] columns)
        {
            super(data, columns);
        }

        /**
         * Linear search by name that returns the first matching row, or -1 when the driver is null
         * or not found.
         */
        public int getRowForDriver(IDriver driver)
        {
            if (driver != null) {
                String name = driver.getName();
                int rows = getRowCount();
                for (int i = 0; i < rows; i++) {
                    if (name.equals(getValueAt(i, COLUMN_NAME))) {
                        return i;
                    }
                }
                return -1;
            }
            return -1;
        }

        @Override
        public Class<?> getColumnClass(int column)
        {
            switch (column) {
                case COLUMN_NAME: return String.class;
                case COLUMN_WEIGHT: return Weight.getGuiDisplayClass();
                case COLUMN_ADVANTAGE: return Weight.getGuiDisplayClass();
                case COLUMN_ACTIVE: return Boolean.class;
                case COLUMN_REARWEIGHT: return String.class;
                case COLUMN_COLORWEIGHT: return Color.class;
                case COLUMN_TOTALWEIGHT: return Weight.getGuiDisplayClass();
                default: return super.getColumnClass(column);
            }
        }

        @Override
        public boolean isCellEditable(int row, int column)
        {
            // Only active, weight and advantage are inputs; the other columns are results shown
            // for reading.
            if (column == COLUMN_ACTIVE || column == COLUMN_WEIGHT || column == COLUMN_ADVANTAGE)
                return true;
            else
                return false;
        }
    }

    private Color getBackgroundColor(int row)
    {
        return KalcUtil.getTableBackground(row, isActiveRow(row));
    }

    private Color getForegroundColor(int row)
    {
        return KalcUtil.getTableForeground(row, isActiveRow(row));
    }

    /**
     * Reads the Boolean of the active column, which both colour helpers pass on to KalcUtil
     * together with the row.
     */
    private Boolean isActiveRow(int row)
    {
        return (Boolean) tableDriver.getModel().getValueAt(row, COLUMN_ACTIVE);
    }

    /**
     * The colours are set after the default setup, so the row's active state and position replace
     * the usual selection highlight.
     */
    private class DriverDefaultCellRenderer extends DefaultTableCellRenderer {
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            setBackground(getBackgroundColor(row));
            setForeground(getForegroundColor(row));
            // Only the name column is bold.
            Font textFont = (column == COLUMN_NAME) ? FONT_BOLD : FONT_DEFAULT;
            setFont(textFont);
            return c;
        }
    }

    private class DriverNumberCellRenderer extends DriverDefaultCellRenderer {
        public DriverNumberCellRenderer()
        {
            super();
            setHorizontalAlignment(RIGHT);
        }
    }

    /**
     * Draws the active column as a centred checkbox that takes the same row colours as the text
     * cells.
     */
    private class DriverBooleanCellRenderer extends JCheckBox implements TableCellRenderer, UIResource {
        private final Border NO_FOCUS_BORDER = new EmptyBorder(1, 1, 1, 1);

        public DriverBooleanCellRenderer()
        {
            setHorizontalAlignment(CENTER);
            setBorderPainted(true);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            if (isSelected) {
                setForeground(getForegroundColor(row));
                super.setBackground(getBackgroundColor(row));
            } else {
                setForeground(getForegroundColor(row));
                setBackground(getBackgroundColor(row));
            }
            // A null value shows as unchecked.
            setSelected((value != null && ((Boolean) value).booleanValue()));

            // The standard table focus border marks the focused cell; otherwise an empty one-pixel
            // border keeps the size unchanged.
            if (hasFocus) {
                setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
            } else {
                setBorder(NO_FOCUS_BORDER);
            }

            return this;
        }
    }

    /**
     * Draws the weights a driver carries as coloured pieces. The cell value is the IDriver stored
     * in the colour column.
     */
    private class WeightColorCellRenderer extends DefaultTableCellRenderer {
        @Override
        public String getText()
        {
            // Returns an empty text so the label shows no driver text under the colours.
            return "";
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The panel wraps the label set up by super. Without a selected track it gets no
            // colours or weights.
            WeightColorPanel panel = new WeightColorPanel(c);
            IDriver driver = (IDriver) value;
            ITrack track = getSelectedRaceTrack();
            if (track != null) {
                List<Color> colors = new ArrayList<>();
                List<Weight> weights = new ArrayList<>();
                for (Weight weight : track.getWeights()) {
                    // Adds one entry per piece of each track weight. For example, with track
                    // weights A and B, where the driver needs two of A and one of B, the colours
                    // become [colour A, colour A, colour B].
                    for (int rearIndex = 0; rearIndex < driver.getNumRearWeights(weight); rearIndex++) {
                        colors.add(track.getColor(weight));
                        weights.add(weight);
                    }
                }
                panel.setColor(colors.toArray(new Color[colors.size()]));
                panel.setWeight(weights.toArray(new Weight[weights.size()]));
            }
            // This sets the row background on the label that the panel wraps.
            setBackground(getBackgroundColor(row));
            return panel;
        }
    }
}
