// Stand-in for a TI DVT data buffer: records of one format, and the listeners told of a discontinuity ("End of Data").
package com.ti.dvt.datamodel.core;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Buffer implements IBuffer
{
	private ChannelDescriptor m_format;
	private List<IDataField[]> m_records = new ArrayList<IDataField[]>();
	private List<IDiscontinuityEvent> m_listeners = new CopyOnWriteArrayList<IDiscontinuityEvent>();

	public Buffer(ChannelDescriptor format)
	{
		m_format = format;
	}

	public ChannelDescriptor getFormat()
	{
		return m_format;
	}

	public int count()
	{
		return m_records.size();
	}

	public void getRecord(int index, IDataField[] record)
	{
		System.arraycopy(m_records.get(index), 0, record, 0, record.length);
	}

	public void setRecords(List<IDataField[]> records)
	{
		m_records = records;
	}

	public void addDiscontinuityEventListener(IDiscontinuityEvent listener)
	{
		m_listeners.add(listener);
	}

	public void removeDiscontinuityEventListener(IDiscontinuityEvent listener)
	{
		m_listeners.remove(listener);
	}

	public void discontinuity(String msg)
	{
		for (IDiscontinuityEvent listener : m_listeners)
		{
			listener.onDiscontinuity(msg);
		}
	}
}
