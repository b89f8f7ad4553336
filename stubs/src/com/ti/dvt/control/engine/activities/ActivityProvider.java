// Stand-in for TI DVT's activity provider: its activities join the control engine through addActivity.
package com.ti.dvt.control.engine.activities;

import com.ti.dvt.control.engine.ControlEngine;

import java.util.TreeSet;

public abstract class ActivityProvider
{
	public abstract TreeSet<IActivity> getActivities();

	protected void addActivity(IActivity activity)
	{
		ControlEngine.ACTIVITIES.add(activity);
	}
}
