// Stand-in for TI DVT's code coverage function count analyser: a line is covered (YES) when its count is above 0.
package com.ti.dvt.datamodel.core;

public class CodeCoverageFunctionCountAnalyser
{
	public static final Label YES = new Label("YES");
	public static final Label NO = new Label("NO");

	public static Label covered(long count)
	{
		return count > 0 ? YES : NO;
	}
}
