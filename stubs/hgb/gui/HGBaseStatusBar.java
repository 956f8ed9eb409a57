/*
 * Stand-in for the GUI part of the maker's hgb base library, which is not available.
 */
package hgb.gui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** Status bar with fields side by side: text fields and one progress field (values 0 to 2). */
public class HGBaseStatusBar extends JPanel {
  private static final long serialVersionUID = 1L;
  private final int[] widths;
  private final JComponent[] fields;
  private JProgressBar progress;

  /** @param widths width of each field; 0 takes the room that is left */
  public HGBaseStatusBar(final int[] widths) {
    super(new GridBagLayout());
    this.widths = widths.clone();
    fields = new JComponent[widths.length];
    for (int i = 0; i < widths.length; i++) {
      place(i, new JLabel(" "));
    }
  }

  private void place(final int index, final JComponent field) {
    if (fields[index] != null) {
      remove(fields[index]);
    }
    fields[index] = field;
    field.setBorder(BorderFactory.createLoweredBevelBorder());
    GridBagConstraints c = new GridBagConstraints();
    c.gridx = index;
    c.fill = GridBagConstraints.BOTH;
    c.weightx = widths[index] == 0 ? 1 : 0;
    if (widths[index] > 0) {
      field.setPreferredSize(new Dimension(widths[index], field.getPreferredSize().height));
    }
    add(field, c);
  }

  /** @param index the field that shows the progress */
  public void setProgressPanel(final int index) {
    progress = new JProgressBar(0, 2);
    place(index, progress);
  }

  /** @param text text of the first text field */
  public void setText(final String text) {
    for (JComponent field : fields) {
      if (field instanceof JLabel) {
        ((JLabel) field).setText(text);
        return;
      }
    }
  }

  /** @param value progress: 0 nothing, 1 running, 2 done */
  public void setProgress(final int value) {
    progress.setValue(value);
  }
}
