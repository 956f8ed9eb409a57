package addload.util;

import hgb.gui.HGBaseGui;
import hgb.lib.HGBaseText;

import javax.swing.JLabel;

/**
 * Label, which has an identifier for language use.
 * 
 */
public class SimpleLabel extends JLabel implements HGBaseGui
{
	private static final long serialVersionUID = -2161078017313321971L;

	// Members
	private final String id;

	/**
	 * Constructor - creates a label with given language ID.
	 * 
	 * @param id Language ID
	 */
	public SimpleLabel(String id)
	{
		super(HGBaseText.getText(id));
		// The language ID is kept so that actualizeText can reload the text after the language
		// changes.
		this.id = id;
		// The label is not focusable, so keyboard focus skips it.
		setFocusable(false);
	}

	@Override
	public void actualizeText()
	{
		setText(HGBaseText.getText(id));
	}

	@Override
	public void actualizeLaf()
	{
		// nothing to do
	}
}
