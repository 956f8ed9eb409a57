package addload.util;

import addload.model.Weight;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Panel for views of weights and corresponding color.
 * 
 */
public class WeightColorPanel extends JPanel
{
	// Constants
	private static final int BORDER_X = 5;
	private static final int BORDER_Y = 3;
	private static final int DISTANCE = 3;
	private static final int DEFAULT_WEIGHT = 10;
	private static final int FACTOR = 2;
	
	// Attributes
	private Color[] colors = new Color[0];
	private Weight[] weights = new Weight[0];
	
	/**
	 * Constructor with center component.
	 * 
	 * @param c Center component
	 */
	public WeightColorPanel(Component c)
	{
		super(new BorderLayout());
		if (c != null)
			add(c, BorderLayout.CENTER);
	}
	
	/**
	 * Set colors of weight.
	 * 
	 * @param color Colors
	 */
	public void setColor(Color... color)
	{
		this.colors = color;
	}
	
	/**
	 * Set weights for view.
	 * 
	 * @param weight Weights
	 */
	public void setWeight(Weight... weight)
	{
		this.weights = weight;
	}
	
	/**
	 * Get component size of weight.
	 * 
	 * @param nr Index of weight
	 * @return Size
	 */
	private int getWeightSize(int nr)
	{
		// An index with no weight gives width 10, so more colors than weights still paint.
		return nr < 0 || weights.length <= nr ? DEFAULT_WEIGHT : weights[nr].intValue();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#paint(java.awt.Graphics)
	 */
	@Override
	public void paint(Graphics g)
	{
		// The parent is painted first so the fields appear over the child component.
		super.paint(g);
		
		// The fields fill the height minus 3 pixels at the top and the bottom.
		int fieldHeight = getHeight() - 2 * BORDER_Y;

		int x = BORDER_X;
		for (int i=0; i<colors.length; i++)
		{
			g.setColor(colors[i]);
			// Each field is the weight's intValue times 2 pixels wide, with 3 pixels between
			// fields. Example: weights 10 and 25 draw fields 20 and 50 pixels wide, and the second
			// starts at x = 28.
			int fieldSize = getWeightSize(i) * FACTOR;
			g.fillRect(x, BORDER_Y, fieldSize, fieldHeight);
			x += fieldSize + DISTANCE;
		}
	}
}
