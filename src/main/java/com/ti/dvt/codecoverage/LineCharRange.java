package com.ti.dvt.codecoverage;

// Character offsets of a source line's text in its file
public class LineCharRange
{
	private int start;
	private int end;

	public LineCharRange(int start, int end)
	{
		this.start = start;
		this.end = end;
	}

	public int getStart()
	{
		return start;
	}

	public int getEnd()
	{
		return end;
	}
}
