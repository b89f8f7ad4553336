/*
 * A check-box action that copies its checked state into the shared CodeCoverageInfo, then asks
 * CodeCoveragePlugin to apply line coloring for that client.
 */
package com.ti.dvt.codecoverage.actions;

import com.ti.dvt.codecoverage.CodeCoverageInfo;
import com.ti.dvt.codecoverage.CodeCoveragePlugin;

import org.eclipse.jface.action.Action;

public class CodeCoverageLineColoringAction extends Action
{
	private CodeCoverageInfo codeCoverageInfo;

	public CodeCoverageLineColoringAction(CodeCoverageInfo codeCoverageInfo)
	{
		super(null, AS_CHECK_BOX);
		this.codeCoverageInfo = codeCoverageInfo;
	}

	public void run()
	{
		// Stored before the call so the plug-in reads the new state.
		codeCoverageInfo.lineColoringState = isChecked();
		CodeCoveragePlugin.onCodeCoverageLineColoringAction(codeCoverageInfo);
	}
}
