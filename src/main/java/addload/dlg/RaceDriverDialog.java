package addload.dlg;

import addload.KalcMain;
import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;
import addload.util.KalcUtil;
import addload.util.SimpleLabel;

import hgb.gui.HGBaseDialog;
import hgb.lib.HGBaseText;
import hgb.lib.HGBaseTools;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class handles dialog for creation of a new driver and editing an existing driver.
 *
 */
public final class RaceDriverDialog
{
	/** This constant is used for layout and contains the number of editable properties of a driver. */
	private static final int NUM_ROWS = 3;

	/**
	 * Static helper only; no instances.
	 */
	private RaceDriverDialog()
	{
	}

	/**
	 * Shows a dialog that allows to edit a {@link IDriver}.
	 * @param calcMain (parent frame) currently active application instance.
	 * @param initDriver initial {@link IDriver} object, if null a new driver is created.
	 */
	public static void showEditDialog(KalcMain calcMain, IDriver initDriver)
	{
		JPanel dlgMain = new JPanel(new BorderLayout());
			// Labels and fields sit in two parallel grids of NUM_ROWS rows. Name, weight and
			// advantage must add one row to each, in the same order.
			JPanel pnLabels = new JPanel(new GridLayout(NUM_ROWS, 1));
			dlgMain.add(pnLabels, BorderLayout.WEST);
			
			JPanel pnFields = new JPanel(new GridLayout(NUM_ROWS, 1));
			dlgMain.add(pnFields, BorderLayout.CENTER);
			
				JTextField txtName;
				JTextField txtWeight;
				JTextField txtAdvantage;
				
				pnLabels.add(new SimpleLabel("driver.name"));
				{
					JPanel pnName = new JPanel(new FlowLayout(FlowLayout.LEFT));
					pnFields.add(pnName);
					txtName = KalcUtil.createTextField(200);
					pnName.add(txtName);
				}
				txtWeight = createWeightField(pnLabels, pnFields, "driver.weight");
				txtAdvantage = createWeightField(pnLabels, pnFields, "driver.advantage");
		
		if (initDriver != null)
		{
			txtName.setText(initDriver.getName());
			txtWeight.setText(String.valueOf(initDriver.getWeight()));
			txtAdvantage.setText(String.valueOf(initDriver.getWeightAdvantage()));
		}
		
		String title = initDriver == null ? HGBaseText.getText("driver.titlenew") :
						HGBaseText.getText("driver.titleedit");
		HGBaseDialog.setNextDialogResizeable();				
		if (HGBaseDialog.showOkCancelDialog(calcMain, dlgMain, title) == JOptionPane.OK_OPTION)
		{
			processDriverData(calcMain, initDriver, txtName, txtWeight, txtAdvantage);
		}
	}

	/**
	 * Adds the label and the field together so the two grids stay row-aligned.
	 */
	private static JTextField createWeightField(JPanel pnLabels, JPanel pnFields, String labelId)
	{
		pnLabels.add(new SimpleLabel(labelId));
		JPanel pnWeight = new JPanel(new FlowLayout(FlowLayout.LEFT));
		pnFields.add(pnWeight);
		JTextField txtWeight = KalcUtil.createTextField(100);
		pnWeight.add(txtWeight);
		pnWeight.add(new JLabel(KalcUtil.getScaleUnit()));
		return txtWeight;
	}
	
	private static void processDriverData(KalcMain calcMain, IDriver initDriver, JTextField txtName, JTextField txtWeight,
			JTextField txtAdvantage)
	{
		IDriverManager drvMgr = calcMain.getDriverManager();
		String driverName = txtName.getText();
		// A name must be non-empty and unique. While editing, a driver may keep its own name.
		if (driverName.isEmpty() || (drvMgr.getDriver(driverName) != null &&
				(initDriver == null || !initDriver.getName().equals(driverName))))
		{
			HGBaseDialog.printError("driver.errorinvalidname", calcMain);
			return;
		}
			// Negative weights are clamped to 0. The advantage is not clamped and falls back to
			// 0.0.
			Weight driverWeight = Weight.valueOf(Math.max(HGBaseTools.toDouble(txtWeight.getText()), 0.0));
			// Editing replaces the driver with a new object. The old one is removed before the
			// add, so an unchanged name does not collide.
			IDriver newDriver = DefaultFactory.getObjectFactory().createDriver(driverName, driverWeight);
			newDriver.setWeightAdvantage(Weight.valueOf(HGBaseTools.toDouble(txtAdvantage.getText(), 0.0)));
		if (initDriver != null)
		{
			drvMgr.removeDriver(initDriver);
		}
		drvMgr.addDriver(newDriver);
		calcMain.actualizeDrivers(newDriver);
		// Weights are recalculated after the driver list is updated.
		calcMain.calculateWeights();
	}

	/**
	 * Creates and shows a new driver edit dialog.
	 * @param calcMain (parent frame) active application instance.
	 */
	public static void showNewDialog(KalcMain calcMain)
	{
		showEditDialog(calcMain, null);
	}
}
