/*
 * A check-box action that holds a CodeCoverageInfo but does not override run, so choosing it only
 * flips its checked state.
 */
package com.ti.dvt.codecoverage.actions;

import com.ti.dvt.codecoverage.CodeCoverageInfo;

import org.eclipse.jface.action.Action;

public class ShowLibraryCodeCoverageAction extends Action
{
	private CodeCoverageInfo codeCoverageInfo;

	public ShowLibraryCodeCoverageAction(CodeCoverageInfo codeCoverageInfo)
	{
		super(null, AS_CHECK_BOX);
		this.codeCoverageInfo = codeCoverageInfo;
	}
}
