// Stand-in for TI DVT's control engine: asks the providers of the extension point
// com.ti.dvt.control.engine.activityProviders for their activities, then launches the enabled ones (its menu entry).
package com.ti.dvt.control.engine;

import com.ti.dvt.control.engine.activities.ActivityProvider;
import com.ti.dvt.control.engine.activities.IActivity;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class ControlEngine extends AbstractHandler
{
	public static final List<IActivity> ACTIVITIES = new ArrayList<IActivity>();
	private static boolean s_providersAsked = false;
	private static DVTLogger s_logger = DVTLogger.getLogger("ControlEngine");

	public Object execute(ExecutionEvent event)
	{
		if (!s_providersAsked)
		{
			s_providersAsked = true;
			for (IConfigurationElement element : Platform.getExtensionRegistry()
				.getConfigurationElementsFor("com.ti.dvt.control.engine.activityProviders"))
			{
				try
				{
					((ActivityProvider) element.createExecutableExtension("class")).getActivities();
				}
				catch (CoreException e)
				{
					s_logger.logThrowable(ControlEngine.class.getName(), "execute()", null, null, e);
				}
			}
		}
		for (IActivity activity : ACTIVITIES)
		{
			if (activity.isEnabled())
			{
				activity.launch();
			}
		}
		return null;
	}
}
