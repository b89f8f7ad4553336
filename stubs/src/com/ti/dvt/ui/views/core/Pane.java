// Stand-in for TI DVT's view pane: the action bars of the view that holds it.
package com.ti.dvt.ui.views.core;

import org.eclipse.ui.IActionBars;

public class Pane
{
	private IActionBars m_actionBars;

	public Pane(IActionBars actionBars)
	{
		m_actionBars = actionBars;
	}

	public IActionBars getPaneActionBars()
	{
		return m_actionBars;
	}
}
