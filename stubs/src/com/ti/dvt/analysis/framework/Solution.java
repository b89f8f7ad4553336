// Stand-in for a TI DVT analysis solution and its target: a run reads the target's coverage data, lines
// "file,line,count" of the CSV file named by the setting com.ti.dvt.coverage.data, into its buffer and table view.
package com.ti.dvt.analysis.framework;

import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.PCBasedCountingAnalyser;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.util.logging.logging.DVTLogger;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class Solution
{
	private static DVTLogger s_logger = DVTLogger.getLogger("Solution");
	private String m_bufferName;
	private String m_viewSecondaryID;
	private Buffer m_buffer = new Buffer(new ChannelDescriptor("File Name", "Line Number", "Covered"));
	private PCBasedCountingAnalyser m_analyser = new PCBasedCountingAnalyser();
	private Runnable m_endListener;

	Solution(Properties properties)
	{
		m_bufferName = properties.getProperty("buffer");
		m_viewSecondaryID = properties.getProperty("view");
	}

	public IBuffer getBuffer()
	{
		return m_buffer;
	}

	public String getBufferName()
	{
		return m_bufferName;
	}

	public PCBasedCountingAnalyser getAnalyser()
	{
		return m_analyser;
	}

	public String[] getViewIDs()
	{
		return new String[] { PaneView.ID + ":" + m_viewSecondaryID };
	}

	// told when the solution ends (its table view closes)
	public void setEndListener(Runnable endListener)
	{
		m_endListener = endListener;
	}

	public void end()
	{
		m_endListener.run();
	}

	public void run()
	{
		new Job("Code coverage run")
		{
			protected IStatus run(IProgressMonitor monitor)
			{
				m_analyser.start();
				String dataFile = System.getProperty("com.ti.dvt.coverage.data");
				try
				{
					for (String line : Files.readAllLines(Paths.get(dataFile)))
					{
						String[] fields = line.split(",");
						m_analyser.add(fields[0].trim(), Integer.parseInt(fields[1].trim()), Long.parseLong(fields[2].trim()));
					}
				}
				catch (Exception e)
				{
					s_logger.logThrowable(Solution.class.getName(), "run()", null, "cannot read coverage data " + dataFile, e);
				}
				m_buffer.setRecords(m_analyser.getRecords());
				m_buffer.discontinuity("End of Data");
				Display.getDefault().asyncExec(new Runnable()
				{
					public void run()
					{
						try
						{
							IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
							((PaneView) page.showView(PaneView.ID, m_viewSecondaryID, IWorkbenchPage.VIEW_ACTIVATE)).show(Solution.this);
						}
						catch (Exception e)
						{
							s_logger.logThrowable(Solution.class.getName(), "run()", null, "cannot open the table view", e);
						}
					}
				});
				return Status.OK_STATUS;
			}
		}.schedule();
	}
}
