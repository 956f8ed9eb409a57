package addload.model.xml;

import addload.model.ITrack;
import addload.model.ITrackManager;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;
import addload.util.KalcUtil;

import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseTools;
import hgb.lib.xml.ChildNodeIterator;
import hgb.lib.xml.HGBaseXMLTools;

import java.awt.Color;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class for reading/writing tracks to/from xml file.
 * 
 */
public final class RaceTracksXML
{
	// XML tags/attributes
	public static final String FILE_TRACKS          = HGBaseSettings.get("fileTracks");
	
	public static final String XML_TRACKS           = "tracks";
	public static final String XML_TRACK            = "track";
	public static final String XML_NAME             = "name";
	public static final String XML_SLOTS            = "slots";
	public static final String XML_WEIGHT           = "weight";
	public static final String XML_EXTENT           = "extent";
	public static final String XML_MAXTRACK         = "maxtrack";
	public static final String XML_COLOR            = "color";
	public static final String XML_SLOT             = "slot";

	/**
	 * Constructor - Forbidden.
	 */
	private RaceTracksXML()
	{
		// nothing to do
	}

	/**
	 * Save tracks to xml file.
	 * 
	 * @param rtMgr Track manager
	 * @return True, if saving was successful
	 */
	public static boolean saveToFile(ITrackManager rtMgr)
	{
		Document newDoc = HGBaseXMLTools.createDocument();
		Element root = newDoc.createElement(XML_TRACKS);
		newDoc.appendChild(root);

		for (String trackName : rtMgr.getRaceTrackNames())
		{
			ITrack track = rtMgr.getRaceTrack(trackName);
			saveRaceTrack(newDoc, root, track);
		}

		return HGBaseXMLTools.writeXML(newDoc, FILE_TRACKS);
	}

	/**
	 * Save a race track to xml file.
	 * 
	 * @param newDoc Document
	 * @param parent Parent node
	 * @param track Race track to save
	 */
	private static void saveRaceTrack(Document newDoc, Element parent, ITrack track)
	{
		Element trackNode = newDoc.createElement(XML_TRACK);
		trackNode.setAttribute(XML_NAME, track.getName());
		trackNode.setAttribute(XML_SLOTS, String.valueOf(track.getNumSlots()));
		parent.appendChild(trackNode);
		
		for (Weight extent : track.getWeights())
		{
			Element extentNode = newDoc.createElement(XML_WEIGHT);
			extentNode.setAttribute(XML_EXTENT, String.valueOf(extent));
			extentNode.setAttribute(XML_MAXTRACK, String.valueOf(track.getNumTrack(extent)));
			extentNode.setAttribute(XML_COLOR, colorToString(track.getColor(extent)));
			
			int maxSlots = track.getNumSlots();
			for (int slotIndex=0; slotIndex<maxSlots; slotIndex++)
			{
				int numForSlotAndExtent = track.getNumForSlot(extent, slotIndex);
				// Only slots with a positive count get an attribute, named slot0, slot1 and so on.
				// The reader still visits every index up to the slot count.
				if (numForSlotAndExtent > 0)
					extentNode.setAttribute(XML_SLOT+slotIndex, String.valueOf(numForSlotAndExtent));
			}
			trackNode.appendChild(extentNode);
		}
	}

	/**
	 * Read tracks from xml file.
	 * 
	 * @return Track manager with read tracks
	 */
	public static ITrackManager readFromFile()
	{
		ITrackManager rtMgr = DefaultFactory.getManagerFactory().createTrackManager();

		// read file
		Element root = HGBaseXMLTools.readXML(FILE_TRACKS);
		if (root != null)
		{
			ChildNodeIterator.run(new ChildNodeIterator(root, XML_TRACKS, rtMgr)
			{
				@Override
				public void performNode(Node node, int nodeIndex, Object userData)
				{
					// check tag name
	                if (node.getNodeName().equals(XML_TRACK))
	                	readRaceTrack(node, (ITrackManager)userData);
				}
			});
		}

		return rtMgr;
	}

	/**
	 * Read one race track from XML.
	 * 
	 * @param trackNode XML node to parse
	 * @param rtMgr Manager to add track to
	 */
	private static void readRaceTrack(Node trackNode, final ITrackManager rtMgr)
	{
		String name = HGBaseXMLTools.getAttributeValue(trackNode, XML_NAME);
		// A track with an empty name is skipped together with all its weight entries.
		if (name.length() > 0)
		{
			int slots = HGBaseTools.toInt(HGBaseXMLTools.getAttributeValue(trackNode, XML_SLOTS));
			// The track is created with its slot count before its children are read, because the
			// weight loop sizes its slot array from it.
			final ITrack track = DefaultFactory.getObjectFactory().createTrack(name, slots);

			ChildNodeIterator.run(new ChildNodeIterator(trackNode, XML_TRACK, track)
			{
				@Override
				public void performNode(Node node, int nodeIndex, Object userData)
				{
					// check tag name
	                if (node.getNodeName().equals(XML_WEIGHT))
	                {
	                	ITrack track  = (ITrack) userData;
	                	Weight extent = Weight.valueOf(HGBaseTools.toDouble(HGBaseXMLTools.getAttributeValue(node, XML_EXTENT)));
	                	int maxTrack  = HGBaseTools.toInt(HGBaseXMLTools.getAttributeValue(node, XML_MAXTRACK));

	                	Color color = stringToColor(HGBaseXMLTools.getAttributeValue(node, XML_COLOR));
	                	if (color != null)
	                		track.setColor(extent, color);

	            		// The array length comes from the track's slots attribute, not from how
	            		// many slotN attributes exist. Each value is clamped to 0..999. Example:
	            		// slots="3" reads slot0, slot1 and slot2.
	            		int[] slots = new int[track.getNumSlots()];
	            		for (int slotIndex=0; slotIndex<slots.length; slotIndex++)
	            			slots[slotIndex] = KalcUtil.clearUnsingned
	            				(HGBaseTools.toInt(HGBaseXMLTools.getAttributeValue(node, XML_SLOT+slotIndex)));

	            		// Entries with an extent of zero or less, or a negative maxtrack, are
	            		// dropped. The color was already set above, so it stays on the track even
	            		// then.
	            		if (extent.compareTo(Weight.ZERO) > 0 && maxTrack >= 0)
	            			track.setWeightInfo(extent, maxTrack, slots);
	                }
				}
			});
			
			// The track is added even when none of its weight entries were kept.
			rtMgr.addRaceTrack(track);
		}
	}

	/**
	 * Write color to string.
	 * 
	 * @param color Color to transform
	 * @return String-Representation of color
	 */
	private static String colorToString(Color color)
	{
		// A null color is written as an empty string.
		return color == null ? "" : String.valueOf(color.getRGB());
	}

	/**
	 * Read color from string.
	 * 
	 * @param colorText String-Representation of color
	 * @return Color
	 */
	private static Color stringToColor(String colorText)
	{
		int colorRGB = HGBaseTools.toInt(colorText);
		// Only a toInt result equal to Integer.MIN_VALUE+17 gives no color, and every other value,
		// including 0, becomes a color. new Color(int) ignores the alpha bits, so the result is
		// always opaque.
		return colorRGB == Integer.MIN_VALUE+17 ? null : new Color(colorRGB);
	}
}
