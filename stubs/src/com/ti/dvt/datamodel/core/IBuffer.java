// Stand-in for TI DVT's data buffer interface (com.ti.dvt.datamodel.core).
package com.ti.dvt.datamodel.core;

public interface IBuffer
{
	int count();

	void getRecord(int index, IDataField[] record);

	ChannelDescriptor getFormat();

	void addDiscontinuityEventListener(IDiscontinuityEvent listener);

	void removeDiscontinuityEventListener(IDiscontinuityEvent listener);

	interface IDiscontinuityEvent
	{
		void onDiscontinuity(String msg);
	}
}
