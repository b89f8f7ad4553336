// Stand-in for TI DVT's text data field.
package com.ti.dvt.datamodel.core;

public class Label implements IDataField
{
	private String m_text;

	public Label(String text)
	{
		m_text = text;
	}

	public String toString()
	{
		return m_text;
	}
}
