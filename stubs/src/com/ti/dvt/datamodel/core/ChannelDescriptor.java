// Stand-in for TI DVT's buffer format: the names of a buffer's columns.
package com.ti.dvt.datamodel.core;

import java.util.Arrays;
import java.util.List;

public class ChannelDescriptor
{
	private List<String> m_fieldNames;

	public ChannelDescriptor(String... fieldNames)
	{
		m_fieldNames = Arrays.asList(fieldNames);
	}

	public List<String> getFieldNames()
	{
		return m_fieldNames;
	}

	public int findField(String name) throws NoSuchFieldException
	{
		int index = m_fieldNames.indexOf(name);
		if (index < 0)
		{
			throw new NoSuchFieldException(name);
		}
		return index;
	}

	public IDataField[] createRecord()
	{
		return new IDataField[m_fieldNames.size()];
	}
}
