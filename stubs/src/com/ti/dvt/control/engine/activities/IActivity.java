// Stand-in for TI DVT's control engine activity: what the engine launches once it is enabled.
package com.ti.dvt.control.engine.activities;

public interface IActivity
{
	void enable();

	boolean isEnabled();

	void launch();
}
