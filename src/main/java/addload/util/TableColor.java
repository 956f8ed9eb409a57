package addload.util;

import java.awt.Color;

/**
 * Enumeration class for tables.
 * 
 */
public enum TableColor
{
	/**
	 * Each ID is the configuration key that KalcUtil.getConfigColor looks up, and the color here
	 * applies only when none is set. Active and disabled rows share background defaults and differ
	 * only in foreground, black against gray.
	 */
	BACKGROUND_ACTIVE_EVEN  ("color.back_active_1", new Color(210, 220, 255)),
	BACKGROUND_ACTIVE_ODD   ("color.back_active_2", new Color(240, 240, 255)),
	BACKGROUND_DISABLED_EVEN("color.back_disabled_1", new Color(210, 220, 255)),
	BACKGROUND_DISABLED_ODD ("color.back_disabled_2", new Color(240, 240, 255)),

	FOREGROUND_ACTIVE_EVEN  ("color.fore_active_1", Color.BLACK),
	FOREGROUND_ACTIVE_ODD   ("color.fore_active_2", Color.BLACK),
	FOREGROUND_DISABLED_EVEN("color.fore_disabled_1", Color.GRAY),
	FOREGROUND_DISABLED_ODD ("color.fore_disabled_2", Color.GRAY);

	// Members
	private final String id;
	private final Color defaultColor;

	/**
	 * Constructor.
	 * 
	 * @param id Item ID
	 * @param defaultColor Default color of item
	 */
	private TableColor(String id, Color defaultColor)
	{
		this.id = id;
		this.defaultColor = defaultColor;
	}

	/**
	 * Return ID.
	 * 
	 * @return ID
	 */
	public String getId()
	{
		return id;
	}

	/**
	 * Return default color.
	 * 
	 * @return Default color
	 */
	public Color getDefaultColor()
	{
		return defaultColor;
	}
}
