package addload.util;

import javax.swing.AbstractCellEditor;
import javax.swing.table.TableCellEditor;

/**
 * Base for table cell editors, which write their value straight into the table model. A subclass
 * only supplies getTableCellEditorComponent.
 * 
 */
public abstract class AbstractTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	@Override
	public Object getCellEditorValue()
	{
		// The value is already in the model, the editor holds none.
		return null;
	}
}
