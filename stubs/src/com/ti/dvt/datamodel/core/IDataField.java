// Stand-in for TI DVT's data field: one value of a buffer record.
package com.ti.dvt.datamodel.core;

public interface IDataField
{
}
