/*
 * A mutable record with public fields that holds one code coverage client's state: where line
 * coverage data sits in its buffer, the counting analyser, editor markers and per-file line
 * ranges, and the toolbar actions that read and change it. CodeCoverageActivity fills in the
 * buffer, analyser and view IDs before it registers the record with CodeCoveragePlugin.
 */
package com.ti.dvt.codecoverage;

import com.ti.dvt.codecoverage.actions.CodeCoverageLineColoringAction;
import com.ti.dvt.codecoverage.actions.MergeCodeCoverageAction;
import com.ti.dvt.codecoverage.actions.ShowLibraryCodeCoverageAction;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.PCBasedCountingAnalyser;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.core.resources.IMarker;

// What the plug-in keeps of one code coverage client (a code coverage run and its view)
public class CodeCoverageInfo
{
	public IBuffer lineCoverageBuffer = null;
	public ChannelDescriptor channelDescriptor = null;
	public int fileNameColumnIndex = -1;
	public int lineNumberColumnIndex = -1;
	public int coverageColumnIndex = -1;
	/**
	 * Set to the line coloring check box's state each time that action runs.
	 */
	public boolean lineColoringState = false;
	public PCBasedCountingAnalyser codeCoveragePCBasedCounting = null;
	public String[] viewIDs = new String[0];
	public HashMap<String, IMarker> fileline2MarkerMap = new HashMap<String, IMarker>();
	public HashMap<String, ArrayList<LineCharRange>> file2LineCharRangeMap = new HashMap<String, ArrayList<LineCharRange>>();
	public CodeCoverageLineColoringAction lineColoringAction = null;
	public MergeCodeCoverageAction mergeAction = null;
	public ShowLibraryCodeCoverageAction showLibrariesAction = null;
}
