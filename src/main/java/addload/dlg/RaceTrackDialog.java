package addload.dlg;

import addload.KalcMain;
import addload.model.ITrack;
import addload.model.ITrackManager;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;
import addload.util.AbstractTableCellEditor;
import addload.util.KalcUtil;
import addload.util.SimpleLabel;
import addload.util.WeightColorPanel;

import hgb.gui.HGBaseDialog;
import hgb.gui.HGBaseGuiTools;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * Dialog to create or edit a racetrack. Each racetrack has the following
 * properties:<br>
 * <ul>
 * <li>Name of the track</li>
 * <li>Number of slots</li>
 * <li>Colors of the weights</li>
 * <li>Weights on the racetrack (for every weight the number of cars available
 * and the reserved slot for every car)</li>
 * </ul>
 *
 */
public class RaceTrackDialog {

    // ---------- Constants ----------
    /** IDs for the columns */
    private static final String[] COLUMN_IDS = { "column.rearweigth", "column.maxtrack", "column.color", "column.slot" };
    /** Index of the weight column */
    private static final int COLUMN_WEIGHT = 0;
    /** Index of the track number column */
    private static final int COLUMN_TRACK = 1;
    /** Index of the color column */
    private static final int COLUMN_COLOR = 2;
    /** Index of the first slot column */
    private static final int COLUMN_SLOT = 3;

    // ---------- Constructors ----------
    /**
     * Hidden constructor
     */
    private RaceTrackDialog() {
    }

    /**
     * Shows the dialog to edit the track data. If no track is given it will
     * start a new dialog to generate a new track.
     *
     * @param mainFrame
     *            Mainframe for the dialog
     * @param track
     *            Track to be edited, null for a new track
     */
    public static void showEditDialog(final KalcMain mainFrame, final ITrack track) {
        JPanel dlgMain = new JPanel(new BorderLayout());
        // Title panel
        JPanel pnTitle = new JPanel(KalcUtil.createFlowLayout());
        dlgMain.add(pnTitle, BorderLayout.NORTH);
        // Track name
        JTextField txtName = createNameField(pnTitle, track);
        // Number of slots
        JComboBox cbSlots = createSlotsField(pnTitle, track);
        // Table with all the weights
        JTable table = createWeightsTable(dlgMain, track);
        // Some special handling for the table
        table.setDefaultRenderer(Integer.class, new TrackNumberCellRenderer());
        // Renderers are chosen by the column class reported by
        // RearWeightTableModel.getColumnClass, so these three registrations cover every column.
        table.setDefaultRenderer(Weight.getGuiDisplayClass(), new TrackNumberCellRenderer());
        table.setDefaultRenderer(Color.class, new SingleColorCellRenderer());
        table.setDefaultEditor(Color.class, new ColorSelectionEditor(mainFrame, table));
        // The listener is added only after createSlotsField has set the initial selection, so
        // selecting the edited track's slot count does not trigger a table rebuild.
        cbSlots.addActionListener(new SlotsComboboxListener(table));
        // Title
        String title = track == null ? HGBaseText.getText("track.titlenew") : HGBaseText.getText("track.titleedit");
        // Show dialog
        HGBaseDialog.setNextDialogResizeable();
        // Only OK applies the entered data; any other result discards it.
        int res = HGBaseDialog.showOkCancelDialog(mainFrame, dlgMain, title);
        // Interpret the result
        if (res == JOptionPane.OK_OPTION) {
            // Transform the data from the dialog to a track
            processTrackData(mainFrame, track, txtName, cbSlots, table);
        }
    }

    /**
     * Creates the text field for the name
     *
     * @param parent
     *            Parent panel for the field
     * @param initTrack
     *            Edited track, null for a new track
     * @return Text field for the name
     */
    private static JTextField createNameField(final JPanel parent, final ITrack initTrack) {
        parent.add(new SimpleLabel("track.name"));
        JTextField txtName = KalcUtil.createTextField(200);
        if (initTrack != null) {
            txtName.setText(initTrack.getName());
        }
        parent.add(txtName);
        // Transfer the focus
        txtName.transferFocus();
        return txtName;
    }

    /**
     * Creates the combobox for the number of slots
     *
     * @param parent
     *            Parent panel for the box
     * @param initTrack
     *            Edited track, null for a new track
     * @return Combobox for the number of slots
     */
    private static JComboBox createSlotsField(final JPanel parent, final ITrack initTrack) {
        parent.add(new SimpleLabel("track.numslots"));
        JComboBox cbSlots = HGBaseGuiTools.createRangeComboBox(1, 10, 1, 70,
                KalcUtil.FIELD_HEIGHT);
        if (initTrack != null) {
            // The index is the slot count minus one, so this relies on the combobox items starting
            // at 1 in steps of 1. For example, 4 slots selects index 3.
            cbSlots.setSelectedIndex(initTrack.getNumSlots() - 1);
        }
        parent.add(cbSlots);
        return cbSlots;
    }

    /**
     * Creates the table for all the weights
     *
     * @param parent
     *            Parent field for the table
     * @param track
     *            Edited track, null for a new track
     * @return Table for the weights
     */
    private static JTable createWeightsTable(final JPanel parent, final ITrack track) {
        // Create the table model
        String[] columnNames = buildWeightTableColumnNames(track);
        Object[][] data = buildWeightData(track);
        JTable table = new JTable(new RearWeightTableModel(data, columnNames));
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setPreferredSize(new Dimension(300, 120));
        table.setFillsViewportHeight(true);
        // Single selection ensures the delete button removes exactly one row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Create the table
        parent.add(scrollPane, BorderLayout.CENTER);

        // Buttons on the side
        JPanel sidePane = new JPanel(new BorderLayout());
        JPanel buttonPane = new JPanel(new GridLayout(2, 1));
        sidePane.add(buttonPane, BorderLayout.NORTH);
        // New weight
        JButton btNewWeight = new JButton(HGBaseGuiTools.loadImage(HGBaseSettings.get("iconNewWeight")));
        btNewWeight.setToolTipText(HGBaseText.getText("track.newweight"));
        btNewWeight.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ev) {
                createNewWeight(table);
            }

        });
        buttonPane.add(btNewWeight);
        // Delete weight
        JButton btDeleteWeight = new JButton(HGBaseGuiTools.loadImage(HGBaseSettings.get("iconDeleteWeight")));
        btDeleteWeight.setToolTipText(HGBaseText.getText("track.deleteweight"));
        btDeleteWeight.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent ev) {
                deleteSelectedWeight(table);
            }
        });
        buttonPane.add(btDeleteWeight);
        parent.add(sidePane, BorderLayout.EAST);

        return table;
    }

    /**
     * Builds the data for the names of the columns in the weight table.
     *
     * @param track
     *            Track to be regarded, null for an empty track
     * @return Data for the columns
     */
    private static String[] buildWeightTableColumnNames(final ITrack track) {
        String[] names = new String[calculateNumberTableColumns(track)];
        for (int i = 0; i < names.length; i++) {
            // Column 0 is the weight column; its header includes the scale unit.
            if (i == COLUMN_WEIGHT) {
                // Weight
                names[i] = HGBaseText.getText(COLUMN_IDS[i], KalcUtil.getScaleUnit());
            } else if (i == COLUMN_TRACK || i == COLUMN_COLOR) {
                // Number of cars for this weight or its color
                names[i] = HGBaseText.getText(COLUMN_IDS[i]);
            } else {
                // Name of the slot
                names[i] = HGBaseText.getText(COLUMN_IDS[COLUMN_SLOT]) + (i - COLUMN_SLOT + 1);
            }
        }
        return names;
    }

    /**
     * Calculates the number of columns.
     *
     * @param track
     *            Track to be regarded, null for an empty track
     * @return Number of columns
     */
    private static int calculateNumberTableColumns(final ITrack track) {
        int numSlots = track == null ? 1 : track.getNumSlots();
        // Three fixed columns (weight, car count, color) plus one column per slot, since the last
        // entry of COLUMN_IDS is only the slot header text. A track with 4 slots gives 3 + 4 = 7
        // columns; a null track counts as 1 slot and gives 4.
        return COLUMN_IDS.length - 1 + numSlots;
    }

    /**
     * Builds the data for all the weights in the track.
     *
     * @param track
     *            Track to regard, null for an empty track
     * @return Data for all the weights on the track
     */
    private static Object[][] buildWeightData(final ITrack track) {
        Collection<Object[]> dataList = new ArrayList<Object[]>();
        int numCols = calculateNumberTableColumns(track);
        if (track != null) {
            for (Weight weight : track.getWeights()) {
                Object[] values = new Object[numCols];
                values[COLUMN_WEIGHT] = weight;
                values[COLUMN_TRACK] = track.getNumTrack(weight);
                values[COLUMN_COLOR] = track.getColor(weight);
                for (int col = COLUMN_SLOT; col < values.length; col++) {
                    // Slot indexes are zero-based, so table column COLUMN_SLOT holds slot 0.
                    values[col] = track.getNumForSlot(weight, col - COLUMN_SLOT);
                }
                dataList.add(values);
            }
        }
        // Create at least one empty line
        return dataList.isEmpty() ? new Object[][] { getEmptyLine(numCols) } : dataList
                .toArray(new Object[dataList.size()][numCols]);
    }

    /**
     * Creates a new weight by adding a new empty line
     *
     * @param table
     *            Weight table
     */
    private static void createNewWeight(final JTable table) {
        RearWeightTableModel tModel = (RearWeightTableModel) table.getModel();
        // The row width follows the current column count, which changes whenever the slot count is
        // changed.
        tModel.addRow(getEmptyLine(tModel.getColumnCount()));
    }

    /**
     * Gets an empty line for the weight table
     *
     * @param numCols
     *            Number of columns in the line
     * @return New empty line
     */
    private static String[] getEmptyLine(final int numCols) {
        String[] line = new String[numCols];
        Arrays.fill(line, "");
        // The colour stays unset (null), since the colour column holds Color values only.
        line[COLUMN_COLOR] = null;
        return line;
    }

    /**
     * Deletes the selected row from the table
     *
     * @param table
     *            Table to have a row deleted
     */
    private static void deleteSelectedWeight(final JTable table) {
        int selRow = table.getSelectedRow();
        // getSelectedRow returns -1 when no row is selected. No row sorter is set, so the view row
        // equals the model row.
        if (selRow >= 0) {
            RearWeightTableModel tModel = (RearWeightTableModel) table.getModel();
            tModel.removeRow(selRow);
        }
    }

    /**
     * Processes the data of the race track and generates a new track. The old
     * track won't be changed, but replaced.
     *
     * @param mainFrame
     *            Mainframe
     * @param initTrack
     *            Track for the data (can be null for a new one)
     * @param txtName
     *            Field with the name
     * @param cbSlots
     *            Combobox for the number of slots
     * @param tableWeights
     *            Table with all the weights for the track
     */
    private static void processTrackData(final KalcMain mainFrame, final ITrack initTrack,
            final JTextField txtName, final JComboBox cbSlots, final JTable tableWeights) {
        ITrackManager rtMgr = mainFrame.getRaceTrackManager();
        String trackName = txtName.getText();
        // Rejects an empty name, and any name already used by another track. An edited track may
        // keep its own name. Returning here leaves the track manager unchanged.
        if ((trackName.length() == 0)
                || ((rtMgr.getRaceTrack(trackName) != null) && ((initTrack == null) || !initTrack
                        .getName().equals(trackName)))) {
            HGBaseDialog.printError("track.errorinvalidname", mainFrame);
            return;
        }
        // Get basic data
        int numSlots = HGBaseTools.toInt(cbSlots.getSelectedItem().toString());
        // A new track is always built from the dialog contents, whether the track is new or
        // edited.
        ITrack newTrack = DefaultFactory.getObjectFactory().createTrack(trackName, numSlots);
        TableModel tModel = tableWeights.getModel();
        // Go through the weight information
        int rows = tModel.getRowCount();
        for (int i = 0; i < rows; i++) {
            // Get the weight; a cleared cell (null) counts as 0, like a cleared car count below
            Weight weight = Weight.valueOf(HGBaseTools.toDouble(Objects.toString(tModel.getValueAt(i,
                    COLUMN_WEIGHT), "0")));
            // Only rows with a weight above zero become part of the new track; all other rows are
            // ignored.
            if (weight.compareTo(Weight.ZERO) > 0) {
                // Get the number of cars for the weight
                int numTrack = HGBaseTools.toInt(Objects.toString(tModel.getValueAt(i, COLUMN_TRACK), "0"));
                // Get the number of cars for each slot of the weight
                int[] slots = new int[numSlots];
                for (int slot = 0; slot < numSlots; slot++) {
                    Object value = tModel.getValueAt(i, COLUMN_SLOT + slot);
                    // A missing slot cell counts as 0 cars.
                    int intValue = HGBaseTools.toInt(value == null ? "0" : value.toString());
                    slots[slot] = KalcUtil.clearUnsingned(intValue);
                }
                Color weightColor = (Color) tModel.getValueAt(i, COLUMN_COLOR);
                newTrack.setWeightInfo(weight, numTrack, slots);
                newTrack.setColor(weight, weightColor);
            }
        }
        // Replace the track (if we edit an existing track)
        if (initTrack != null) {
            // The edited track is not modified. It is removed and the freshly built track is added
            // in its place.
            rtMgr.removeRaceTrack(initTrack);
        }
        // Add the new or changed race track
        rtMgr.addRaceTrack(newTrack);
        // Actualize the dependencies
        mainFrame.actualizeRaceTracks(newTrack);
        // Dependents are refreshed with the new track before the weights are recalculated.
        mainFrame.calculateWeights();
    }

    /**
     * Shows a new race track dialog
     *
     * @param mainFrame
     *            Mainframe for the dialog
     */
    public static void showNewDialog(final KalcMain mainFrame) {
        RaceTrackDialog.showEditDialog(mainFrame, null);
    }

    // ---------- Inner classes ----------
    /**
     * Listener for the slots combobox to update the table with the correct
     * number of slots
     *
     */
    private static class SlotsComboboxListener implements ActionListener {

        // ---------- Attributes ----------
        private JTable tableWeights;

        // ---------- Constructors ----------
        /**
         * Constructor
         *
         * @param tableWeights
         *            Table with all the weights
         */
        public SlotsComboboxListener(final JTable tableWeights) {
            this.tableWeights = tableWeights;
        }

        // ---------- Public methods ----------
        @Override
        public void actionPerformed(final ActionEvent ev) {
            // Get the new number of slots
            JComboBox cbSlots = (JComboBox) ev.getSource();
            int numSlots = HGBaseTools.toInt(cbSlots.getSelectedItem().toString());
            // Change the table
            ITrack dummyTrack = DefaultFactory.getObjectFactory().createTrack("", numSlots);
            String[] columnNames = buildWeightTableColumnNames(dummyTrack);
            RearWeightTableModel tModel = (RearWeightTableModel) tableWeights.getModel();
            int rows = tModel.getRowCount();
            int cols = columnNames.length;
            int oldCols = tModel.getColumnCount();
            Object[][] data = new Object[rows][cols];
            for (int x = 0; x < cols; x++) {
                for (int y = 0; y < rows; y++) {
                    // Existing cells are copied by column index; new slot columns are filled with
                    // empty text, and columns past the new width are dropped with their values.
                    // Going from 2 to 3 slots (5 to 6 columns) fills column 5 with empty text;
                    // going from 3 to 1 slot discards columns 4 and 5.
                    data[y][x] = (x < oldCols ? tModel.getValueAt(y, x) : "");
                }
            }
            // Replaces both the data and the headers, so the table rebuilds its columns for the
            // new slot count.
            tModel.setDataVector(data, columnNames);
        }

    }

    /**
     * Model for the table with all rear weights
     *
     */
    private static class RearWeightTableModel extends DefaultTableModel {

        // ---------- Constants ----------
        private static final long serialVersionUID = -3613942285265434701L;
        /**
         * Maps column indexes to their classes. It is filled once in the static block and only
         * read afterwards.
         */
        private static final Map<Integer, Class<?>> columnClasses = new HashMap<Integer, Class<?>>();

        static {
            // Setup map with column classes
            columnClasses.put(COLUMN_WEIGHT, Weight.getGuiDisplayClass());
            columnClasses.put(COLUMN_COLOR, Color.class);
        }

        // ---------- Constructors ----------
        /**
         * Constructor
         *
         * @param data
         *            Data for the model
         * @param columns
         *            Columns for the model
         */
        public RearWeightTableModel(final Object[][] data, final Object[] columns) {
            super(data, columns);
        }

        // ---------- Public methods ----------
        @Override
        public Class<?> getColumnClass(final int column) {
            // Columns without an entry, meaning the car count and every slot column, report
            // Integer. JTable then picks its Integer renderer and editor for them, and the
            // registered TrackNumberCellRenderer overrides the renderer.
            Class<?> columnClass = columnClasses.get(column);
            return (columnClass == null) ? Integer.class : columnClass;
        }

    }

    /**
     * Renderer for the table cells in the race track table
     *
     */
    private static class TrackNumberCellRenderer extends DefaultTableCellRenderer {

        // ---------- Constructors ----------
        /**
         * Constructor
         */
        public TrackNumberCellRenderer() {
            setHorizontalAlignment(SwingConstants.RIGHT);
        }

        // ---------- Public methods ----------
        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                    row, column);
            setBackground(KalcUtil.getTableBackground(row, true));
            return c;
        }

    }

    /**
     * Renderer for a single color cell in the table.
     *
     */
    private static class SingleColorCellRenderer extends DefaultTableCellRenderer {

        // ---------- Public methods ----------
        @Override
        public String getText() {
            // Returning no text keeps the default renderer from printing the color value; the
            // color is shown by the panel instead.
            return "";
        }

        @Override
        public Component getTableCellRendererComponent(final JTable table, final Object value,
                final boolean isSelected, final boolean hasFocus, final int row, final int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,
                    row, column);
            // The panel wraps the already configured renderer component and draws the cell's
            // color.
            WeightColorPanel panel = new WeightColorPanel(c);
            panel.setColor((Color) value);
            setBackground(KalcUtil.getTableBackground(row, true));
            return panel;
        }

    }

    /**
     * Editor for a color in a table cell.
     *
     */
    private static class ColorSelectionEditor extends AbstractTableCellEditor {

        // ---------- Attributes ----------
        /** Mainframe of the application */
        private final KalcMain mainFrame;
        /** The selected color */
        private Color color;
        /** Table with the cells */
        private JTable tableWeights;

        // ---------- Constructors ----------
        /**
         * Constructor
         *
         * @param mainFrame
         *            Mainframe of the application
         * @param tableWeights
         *            Table with the color field
         */
        public ColorSelectionEditor(final KalcMain mainFrame, final JTable tableWeights) {
            this.mainFrame = mainFrame;
            this.tableWeights = tableWeights;
        }

        // ---------- Public methods ----------
        @Override
        public Component getTableCellEditorComponent(final JTable table, final Object value,
                final boolean isSelected, final int row, final int column) {
            // JColorChooser.showDialog blocks until the chooser is closed. It returns null when
            // the chooser is cancelled, and then the cell keeps its colour.
            color = JColorChooser.showDialog(mainFrame, HGBaseText.getText("dialog.color"), (Color) value);
            if (color != null) {
                tableWeights.getModel().setValueAt(color, row, column);
            }
            // No in-cell editor component is returned, because the chosen value has already been
            // written straight into the model.
            return null;
        }

    }

}
