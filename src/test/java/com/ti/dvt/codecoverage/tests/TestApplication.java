/*
 * Runs CodeCoverageTest inside a real workbench. start blocks in createAndRunWorkbench until the
 * workbench closes. preStartup queues runTests on the UI thread once startup completes; runTests
 * prints the results and closes the workbench, and start then maps the failure count to an exit
 * code.
 */
package com.ti.dvt.codecoverage.tests;

import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.workbench.UIEvents;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

// Starts the workbench, runs the tests on the UI thread once it is up, prints "N passed, N failed" and closes it
public class TestApplication extends WorkbenchAdvisor implements IApplication
{
	/**
	 * Stays -1 if the workbench closes before the tests ran, which makes start return 1.
	 */
	private int failed = -1;

	public Object start(IApplicationContext context)
	{
		PlatformUI.createAndRunWorkbench(PlatformUI.createDisplay(), this);
		return failed == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	public void stop()
	{
	}

	public String getInitialWindowPerspectiveId()
	{
		return "org.eclipse.ui.resourcePerspective"; //$NON-NLS-1$
	}

	public void preStartup()
	{
		// asyncExec runs the tests after startup handling returns and on the UI thread, which the
		// test's event pumping needs.
		PlatformUI.getWorkbench().getService(IEventBroker.class).subscribe(UIEvents.UILifeCycle.APP_STARTUP_COMPLETE,
			event -> Display.getDefault().asyncExec(this::runTests));
	}

	private void runTests()
	{
		Result result = JUnitCore.runClasses(CodeCoverageTest.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTestHeader() + ": " + failure.getTrace());
		}
		failed = result.getFailureCount();
		System.out.println((result.getRunCount() - failed) + " passed, " + failed + " failed");
		// Runs every queued event until none is left, so work posted by the last test finishes
		// before close.
		while (Display.getDefault().readAndDispatch())
		{
		}
		PlatformUI.getWorkbench().close();
	}
}
