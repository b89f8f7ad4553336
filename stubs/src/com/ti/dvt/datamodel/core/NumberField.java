// Stand-in for TI DVT's number data field.
package com.ti.dvt.datamodel.core;

public class NumberField extends Number implements IDataField
{
	private long m_value;

	public NumberField(long value)
	{
		m_value = value;
	}

	public int intValue()
	{
		return (int) m_value;
	}

	public long longValue()
	{
		return m_value;
	}

	public float floatValue()
	{
		return m_value;
	}

	public double doubleValue()
	{
		return m_value;
	}

	public String toString()
	{
		return Long.toString(m_value);
	}
}
