/*
 * Configuration dialog that shows, for each TableColor value, a label and a color chooser side by
 * side. The value's id serves both as the text key for the label and as the key of the chooser,
 * which starts from the value's default color.
 */
package addload.dlg;

import addload.util.TableColor;

import hgb.gui.HGBaseFrame;
import hgb.gui.HGBaseGuiTools;
import hgb.gui.HGBasePanel;
import hgb.gui.config.HGBaseConfigColorChooser;
import hgb.gui.config.HGBaseConfigDialog;
import hgb.lib.HGBaseText;

import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Dialog that allows to set colors for tables.
 *
 */
public class ColorSettingsDialog extends HGBaseConfigDialog
{
    /**
     * Constructor.
     * @param mainFrame main application frame
     */
	public ColorSettingsDialog(HGBaseFrame mainFrame)
	{
		super(mainFrame,HGBaseText.getText("dialog.colors"));
	}

	@Override
    protected void createComponents(HGBasePanel pnDialog)
	{
        // Zero rows lets the grid grow to one row per color, with two columns for label and
        // chooser.
        JPanel panelColors = new JPanel(new GridLayout(0,2,10,10)); // row number varies
        for (TableColor colorItem : TableColor.values())
        {
            String id = colorItem.getId();
            JLabel lbColor = new JLabel(HGBaseText.getText(id));
            panelColors.add(lbColor);
            HGBaseConfigColorChooser chColor = new HGBaseConfigColorChooser(id, colorItem.getDefaultColor());
            // Width is fixed at 150, and the height follows the standard field height.
            chColor.setPreferredSize(new Dimension(150, HGBaseGuiTools.getFieldHeight()));
            panelColors.add(chColor);
        }
        pnDialog.add(panelColors);
	}
}
