/*
 * A check-box action bound to a CodeCoverageInfo that does not override run, so choosing it only
 * flips its checked state.
 */
package com.ti.dvt.codecoverage.actions;

import com.ti.dvt.codecoverage.CodeCoverageInfo;

import org.eclipse.jface.action.Action;

public class ShowInstructionsCoverageCoverageAction extends Action
{
	private CodeCoverageInfo codeCoverageInfo;

	public ShowInstructionsCoverageCoverageAction(CodeCoverageInfo codeCoverageInfo)
	{
		super(null, AS_CHECK_BOX);
		this.codeCoverageInfo = codeCoverageInfo;
	}
}
