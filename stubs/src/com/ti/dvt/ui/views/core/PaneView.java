// Stand-in for TI DVT's table view (com.ti.dvt.ui.views.table): a solution's buffer in a plain table; closing it
// ends the solution.
package com.ti.dvt.ui.views.core;

import com.ti.dvt.analysis.framework.Solution;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

public class PaneView extends ViewPart
{
	public static final String ID = "com.ti.dvt.ui.views.table"; //$NON-NLS-1$
	private Table m_table;
	private Solution m_solution;

	public void createPartControl(Composite parent)
	{
		m_table = new Table(parent, SWT.FULL_SELECTION);
		m_table.setHeaderVisible(true);
	}

	public Pane getPane()
	{
		return new Pane(getViewSite().getActionBars());
	}

	public void setFocus()
	{
		m_table.setFocus();
	}

	// shows the solution's buffer as it is now
	public void show(Solution solution)
	{
		m_solution = solution;
		setPartName(solution.getBufferName());
		IBuffer buffer = solution.getBuffer();
		if (m_table.getColumnCount() == 0)
		{
			for (String name : buffer.getFormat().getFieldNames())
			{
				new TableColumn(m_table, SWT.NONE).setText(name);
			}
		}
		m_table.removeAll();
		IDataField[] record = buffer.getFormat().createRecord();
		for (int i = 0; i < buffer.count(); i++)
		{
			buffer.getRecord(i, record);
			TableItem item = new TableItem(m_table, SWT.NONE);
			for (int k = 0; k < record.length; k++)
			{
				item.setText(k, record[k].toString());
			}
		}
		for (TableColumn column : m_table.getColumns())
		{
			column.pack();
		}
	}

	public void dispose()
	{
		if (m_solution != null)
		{
			m_solution.end();
		}
		super.dispose();
	}
}
