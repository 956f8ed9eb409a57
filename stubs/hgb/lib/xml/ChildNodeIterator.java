/*
 * Stand-in for the XML part of the maker's hgb base library, which is not available: visits the
 * child elements of an element.
 */
package hgb.lib.xml;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Calls performNode for each child element of a parent element. */
public abstract class ChildNodeIterator {
  private final Node parent;
  private final String parentName;
  private final Object userData;

  /**
   * @param parent node whose children are visited
   * @param parentName the name the parent must have; another parent has no children visited
   * @param userData handed on to performNode
   */
  public ChildNodeIterator(final Node parent, final String parentName, final Object userData) {
    this.parent = parent;
    this.parentName = parentName;
    this.userData = userData;
  }

  /**
   * Called for each child element.
   * @param node child element
   * @param nodeIndex index among the child elements
   * @param userData the user data given to the constructor
   */
  public abstract void performNode(Node node, int nodeIndex, Object userData);

  /**
   * Visits the children.
   * @param iterator the iterator to run
   */
  public static void run(final ChildNodeIterator iterator) {
    if (!iterator.parent.getNodeName().equals(iterator.parentName)) {
      return;
    }
    NodeList children = iterator.parent.getChildNodes();
    int index = 0;
    for (int i = 0; i < children.getLength(); i++) {
      if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
        iterator.performNode(children.item(i), index++, iterator.userData);
      }
    }
  }
}
