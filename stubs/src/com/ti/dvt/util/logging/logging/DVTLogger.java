// Stand-in for TI DVT's logging facility (com.ti.dvt.util.logging): one console line a message, with the logger's name.
package com.ti.dvt.util.logging.logging;

public class DVTLogger
{
	private String m_name;

	private DVTLogger(String name)
	{
		m_name = name;
	}

	public static DVTLogger getLogger(String name)
	{
		return new DVTLogger(name);
	}

	public void trace(String className, String method, Object object, String message)
	{
		System.out.println(m_name + " " + className + "." + method + ": " + message);
	}

	public void logThrowable(String className, String method, Object object, String message, Throwable throwable)
	{
		System.err.println(m_name + " " + className + "." + method + ": " + message);
		throwable.printStackTrace();
	}
}
