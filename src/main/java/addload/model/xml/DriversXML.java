package addload.model.xml;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;

import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseTools;
import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class for reading/writing drivers from/to a XML file.
 * 
 */
public final class DriversXML
{
	// XML tags/attributes
	public static final String FILE_DRIVERS  = HGBaseSettings.get ("fileDrivers");

	public static final String XML_DRIVERS = "drivers";
	public static final String XML_DRIVER  = "driver";
	public static final String XML_NAME    = "name";
	public static final String XML_WEIGHT  = "weight";
	public static final String XML_ACTIVE  = "active";
	public static final String XML_ADVANTAGE  = "advantage";

	/**
	 * Constructor - Forbidden.
	 */
	private DriversXML()
	{
		// nothing to do
	}

	/**
	 * Save drivers to xml file.
	 * 
	 * @param drvMgr Driver manager
	 * @return True, if saving was successful
	 */
	public static boolean saveToFile(IDriverManager drvMgr)
	{
		Document newDoc = HGBaseXMLTools.createDocument();
		Element root = newDoc.createElement(XML_DRIVERS);
		newDoc.appendChild(root);

		for (IDriver driver : drvMgr.getDrivers())
			saveDriver(newDoc, root, driver);

		return HGBaseXMLTools.writeXML(newDoc, FILE_DRIVERS);
	}

	/**
	 * Save a driver to xml file.
	 * 
	 * @param newDoc Document
	 * @param parent Parent node
	 * @param driver Driver to save
	 */
	private static void saveDriver(Document newDoc, Element parent, IDriver driver)
	{
		Element driverNode = newDoc.createElement(XML_DRIVER);
		// These attribute names and text forms must match what readDriver parses. Weight and
		// advantage are written with String.valueOf and read back as doubles.
		driverNode.setAttribute(XML_NAME    , driver.getName());
		driverNode.setAttribute(XML_WEIGHT  , String.valueOf(driver.getWeight()));
		driverNode.setAttribute(XML_ADVANTAGE, String.valueOf(driver.getWeightAdvantage()));
		driverNode.setAttribute(XML_ACTIVE  , String.valueOf(driver.isActive()));
		parent.appendChild(driverNode);
	}

	/**
	 * Read drivers from xml file.
	 * 
	 * @return Driver list from xml file
	 */
	public static IDriverManager readFromFile()
	{
		IDriverManager drvMgr = DefaultFactory.getManagerFactory().createDriverManager();

		// read file
		Element root = HGBaseXMLTools.readXML(FILE_DRIVERS);
		// When readXML returns null, an empty manager is returned instead of failing.
		if (root != null)
		{
			ChildNodeIterator.run(new ChildNodeIterator(root, XML_DRIVERS, drvMgr)
			{
				// Only child nodes named "driver" are read, and any other node under the root is
				// ignored.
				@Override
				public void performNode(Node node, int nodeIndex, Object userData)
				{
					// check tag name
	                if (node.getNodeName().equals(XML_DRIVER))
	                	readDriver(node, (IDriverManager) userData);
				}
			});
		}

		return drvMgr;
	}

	/**
	 * Read one driver from XML.
	 * 
	 * @param node XML node to parse
	 * @param drvMgr Manager to add drivers
	 */
	private static void readDriver(Node node, IDriverManager drvMgr)
	{
		String name = HGBaseXMLTools.getAttributeValue(node, XML_NAME);
		// A driver node with an empty name is skipped, so its weight, advantage and active flag
		// are lost.
		if (name.length() > 0)
		{
			double weight = HGBaseTools.toDouble(HGBaseXMLTools.getAttributeValue(node, XML_WEIGHT), 0D);
			double advantage = HGBaseTools.toDouble(HGBaseXMLTools.getAttributeValue(node, XML_ADVANTAGE), 0D);
			// Boolean.parseBoolean gives true only for "true" in any case, so any other value,
			// including null, reads as an inactive driver.
			boolean active = Boolean.parseBoolean(HGBaseXMLTools.getAttributeValue(node, XML_ACTIVE));

			IDriver driver = DefaultFactory.getObjectFactory().createDriver(name, Weight.valueOf(weight), active);
			// The factory takes no advantage, so it is set on the created driver before the driver
			// is added to the manager.
			driver.setWeightAdvantage(Weight.valueOf(advantage));
			drvMgr.addDriver(driver);
		}
	}
}
