package com.ti.dvt.codecoverage.tests;

import static org.junit.Assert.assertNotNull;

import com.ti.dvt.codecoverage.CodeCoveragePlugin;

import org.junit.Test;

public class CodeCoverageTest
{
	@Test
	public void pluginStarts()
	{
		assertNotNull(CodeCoveragePlugin.getDefault());
	}
}
