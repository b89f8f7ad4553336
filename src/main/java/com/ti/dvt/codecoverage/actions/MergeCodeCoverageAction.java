/*
 * A check-box action that turns merging on or off in the client's PC-based counting analyser.
 */
package com.ti.dvt.codecoverage.actions;

import com.ti.dvt.codecoverage.CodeCoverageInfo;

import org.eclipse.jface.action.Action;

public class MergeCodeCoverageAction extends Action
{
	private CodeCoverageInfo codeCoverageInfo;

	public MergeCodeCoverageAction(CodeCoverageInfo codeCoverageInfo)
	{
		super(null, AS_CHECK_BOX);
		this.codeCoverageInfo = codeCoverageInfo;
	}

	public void run()
	{
		// codeCoveragePCBasedCounting must be set before this action runs.
		codeCoverageInfo.codeCoveragePCBasedCounting.setMerge(isChecked());
	}
}
