/*
 * Stand-in for the XML part of the maker's hgb base library, which is not available. It hands on
 * to the JDK's DOM parser and transformer.
 */
package hgb.lib.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/** Reads and writes XML files. */
public final class HGBaseXMLTools {
  private HGBaseXMLTools() {
  }

  /** @return a new empty document */
  public static Document createDocument() {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }
    catch (ParserConfigurationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @param fileName file to read
   * @return its root element, or null when the file is missing or no XML
   */
  public static Element readXML(final String fileName) {
    try (InputStream in = new FileInputStream(fileName)) {
      return readXML(in);
    }
    catch (IOException e) {
      return null;
    }
  }

  /**
   * @param in XML to read
   * @return its root element, or null when it is missing or no XML
   */
  public static Element readXML(final InputStream in) {
    try {
      return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
    }
    catch (ParserConfigurationException | SAXException | IOException | IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * @param document document to write
   * @param fileName file to write
   * @return true on success
   */
  public static boolean writeXML(final Document document, final String fileName) {
    try {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      transformer.transform(new DOMSource(document), new StreamResult(new File(fileName)));
      return true;
    }
    catch (TransformerException e) {
      return false;
    }
  }

  /**
   * @param node element
   * @param name attribute name
   * @return the attribute's value, or "" when it is absent
   */
  public static String getAttributeValue(final Node node, final String name) {
    return node instanceof Element ? ((Element) node).getAttribute(name) : "";
  }
}
