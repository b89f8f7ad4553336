// Stand-in for TI's DVT core plug-in (com.ti.dvt.core): the activator of the stand-in bundle.
package com.ti.dvt.core;

import org.eclipse.core.runtime.Plugin;

public class Activator extends Plugin
{
	private static Activator s_plugin;

	public Activator()
	{
		s_plugin = this;
	}

	public static Activator getDefault()
	{
		return s_plugin;
	}
}
