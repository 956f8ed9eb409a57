/*
 * Stand-in for the GUI part of the maker's hgb base library, which is not available.
 */
package hgb.gui;

/** A component whose texts follow the language. */
public interface HGBaseGui {
  /** Sets the texts again in the current language. */
  void actualizeText();

  /** Updates the look and feel. */
  void actualizeLaf();
}
