// Stand-in for TI DVT's analysis framework registry: where the analysis features lie, and opening their solutions.
package com.ti.dvt.analysis.framework;

import com.ti.dvt.util.logging.logging.DVTLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class AnalysisRegistry
{
	private static DVTLogger s_logger = DVTLogger.getLogger("AnalysisRegistry");

	// ';'-separated folders, from the setting com.ti.dvt.analysis.featureLibraryDirs
	public static String getAnalysisFeatureLibraryDirs()
	{
		return System.getProperty("com.ti.dvt.analysis.featureLibraryDirs", "");
	}

	public static Solution openSolution(String path)
	{
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(path))
		{
			properties.load(in);
		}
		catch (IOException e)
		{
			s_logger.logThrowable(AnalysisRegistry.class.getName(), "openSolution()", null, "cannot open solution " + path, e);
			return null;
		}
		return new Solution(properties);
	}
}
