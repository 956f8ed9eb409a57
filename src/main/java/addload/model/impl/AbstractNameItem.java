package addload.model.impl;

/**
 * Base of the named model items. Items are ordered and equal by their name, so a clone equals its
 * original and a sorted set keeps one item per name.
 */
public abstract class AbstractNameItem implements Cloneable, Comparable<AbstractNameItem> {

  private String name;

  protected AbstractNameItem(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  @Override
  public int compareTo(AbstractNameItem item) {
    return name.compareTo(item.name);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof AbstractNameItem && name.equals(((AbstractNameItem) obj).name);
  }

  @Override
  public int hashCode() {
    return name.hashCode();
  }

  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // Cannot happen, the class is Cloneable.
      throw new InternalError(e);
    }
  }
}
