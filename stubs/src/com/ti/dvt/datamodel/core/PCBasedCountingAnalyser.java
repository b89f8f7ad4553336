// Stand-in for TI DVT's PC-based counting analyser: sums the counts of each file and line over a run, or over the
// runs so far when merging.
package com.ti.dvt.datamodel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PCBasedCountingAnalyser
{
	private boolean m_merge = false;
	private Map<String, Map<Integer, Long>> m_counts = new TreeMap<String, Map<Integer, Long>>();

	public boolean isMerge()
	{
		return m_merge;
	}

	public void setMerge(boolean merge)
	{
		m_merge = merge;
	}

	public synchronized void start()
	{
		if (!m_merge)
		{
			m_counts.clear();
		}
	}

	public synchronized void add(String file, int line, long count)
	{
		m_counts.computeIfAbsent(file, f -> new TreeMap<Integer, Long>()).merge(line, count, Long::sum);
	}

	// File Name, Line Number, Covered
	public synchronized List<IDataField[]> getRecords()
	{
		List<IDataField[]> records = new ArrayList<IDataField[]>();
		m_counts.forEach((file, lines) -> lines.forEach((line, count) -> records.add(new IDataField[] { new Label(file),
			new NumberField(line), CodeCoverageFunctionCountAnalyser.covered(count) })));
		return records;
	}
}
