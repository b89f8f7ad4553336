// Stand-in for TI's workbench part helpers (com.ti.util.ui.PartManager).
package com.ti.util.ui;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class PartManager
{
	public static IWorkbench getWorkbench()
	{
		return PlatformUI.getWorkbench();
	}

	public static boolean isUIThread()
	{
		return Display.getCurrent() != null;
	}

	// "<view id>:<secondary id>", or the view id alone when there is no secondary id
	public static String getCompoundID(IViewPart view)
	{
		IViewSite site = view.getViewSite();
		return site.getSecondaryId() == null ? site.getId() : site.getId() + ":" + site.getSecondaryId();
	}
}
