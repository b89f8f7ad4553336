/*
 * On the first launch, opens the code coverage solution, builds a CodeCoverageInfo from its
 * buffer, analyser and view IDs, and registers it with CodeCoveragePlugin; later launches reuse
 * the open solution, and every successful launch runs it. When the solution ends, the end listener
 * clears the held solution and tells the plug-in, so the next launch opens a new one.
 */
package com.ti.dvt.codecoverage.af.activity;

import com.ti.dvt.analysis.framework.AnalysisRegistry;
import com.ti.dvt.analysis.framework.Solution;
import com.ti.dvt.codecoverage.CodeCoverageInfo;
import com.ti.dvt.codecoverage.CodeCoveragePlugin;
import com.ti.dvt.control.engine.activities.IActivity;

public class CodeCoverageActivity implements IActivity
{
	private boolean m_bEnabled = false;
	private Solution m_solution = null;

	public void enable()
	{
		m_bEnabled = true;
	}

	public boolean isEnabled()
	{
		return m_bEnabled;
	}

	// Opens the code coverage solution and registers it as a client of the plug-in; launched again while the
	// solution is open, it runs the target again.
	public synchronized void launch()
	{
		if (m_solution == null)
		{
			m_solution = AnalysisRegistry.openSolution(CodeCoveragePlugin.getCodeCoverageSolutionAbsolutePath());
			// If the solution cannot be opened, nothing is registered or run, and a later launch
			// tries again.
			if (m_solution == null)
			{
				return;
			}
			final CodeCoverageInfo codeCoverageInfo = new CodeCoverageInfo();
			codeCoverageInfo.lineCoverageBuffer = m_solution.getBuffer();
			codeCoverageInfo.codeCoveragePCBasedCounting = m_solution.getAnalyser();
			codeCoverageInfo.viewIDs = m_solution.getViewIDs();
			m_solution.setEndListener(new Runnable()
			{
				public void run()
				{
					m_solution = null;
					CodeCoveragePlugin.onCodeCoverageAFEnd(codeCoverageInfo);
				}
			});
			CodeCoveragePlugin.registerCodeCoverageClient(codeCoverageInfo);
		}
		m_solution.run();
	}
}
