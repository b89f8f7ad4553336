/*
 * Colors source lines in open text editors green or red from code coverage records, and puts
 * coverage actions on the toolbars of coverage table views. Each coverage run registers a
 * CodeCoverageInfo in a shared static list. Registration builds that run's actions and subscribes
 * this plugin to the run's line coverage buffer. Part, window and buffer events then lead to
 * onCodeCoverageLineColoringAction, which reaches refreshColoring on the UI thread.
 * refreshColoring walks the open text editors, deletes the markers made earlier for each file and,
 * when coloring is on, creates one marker per covered or uncovered line. Markers and per-file line
 * offsets are cached in maps on the CodeCoverageInfo; onCodeCoverageAFEnd undoes the registration.
 */
package com.ti.dvt.codecoverage;

import com.ti.dvt.analysis.framework.AnalysisRegistry;
import com.ti.dvt.codecoverage.actions.CodeCoverageLineColoringAction;
import com.ti.dvt.codecoverage.actions.MergeCodeCoverageAction;
import com.ti.dvt.codecoverage.actions.ShowInstructionsCoverageCoverageAction;
import com.ti.dvt.codecoverage.actions.ShowLibraryCodeCoverageAction;
import com.ti.dvt.core.Activator;
import com.ti.dvt.datamodel.core.CodeCoverageFunctionCountAnalyser;
import com.ti.dvt.datamodel.core.IBuffer;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.ui.views.core.Pane;
import com.ti.dvt.ui.views.core.PaneView;
import com.ti.dvt.util.logging.logging.DVTLogger;
import com.ti.util.ui.PartManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IPerspectiveListener;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.ide.ResourceUtil;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Serves as the bundle activator and, through the one instance saved in start, as the listener for
 * parts, windows, the workbench, perspectives and buffer discontinuities; most of the logic is
 * static and reaches that instance through getDefault.
 */
public class CodeCoveragePlugin extends AbstractUIPlugin implements IPartListener2, IStartup, IWindowListener,
		IWorkbenchListener, IPerspectiveListener, IBuffer.IDiscontinuityEvent
{
	public final static String PLUGIN_ID = "com.ti.dvt.codecoverage"; //$NON-NLS-1$
	/**
	 * Coverage labels taken from the analyser's YES and NO values; color compares the covered
	 * column against the literal "YES" rather than against these.
	 */
	public final static String CODE_COVERAGE_YES = CodeCoverageFunctionCountAnalyser.YES.toString();
	public final static String CODE_COVERAGE_NO = CodeCoverageFunctionCountAnalyser.NO.toString();
	/**
	 * Set in start and cleared in stop; static code passes this instance to listener registration,
	 * so that registration must happen after start.
	 */
	private static CodeCoveragePlugin plugin;
	/**
	 * Lazily computed cache for getCodeCoverageSolutionAbsolutePath.
	 */
	private static String codeCoverageSolutionAbsolutePath;
	/**
	 * Becomes true only after the UI-thread runnable in addListeners has registered everything
	 * without an exception.
	 */
	private static boolean listenersAdded = false;
	
	/**
	 * Read by partClosed to skip work during shutdown.
	 */
	private static boolean preShutdown = false;
	/**
	 * Every registered coverage run; listener callbacks iterate it to recolor, and
	 * registerCodeCoverageClient uses contains to keep duplicates out.
	 */
	private static ArrayList<CodeCoverageInfo> codeCoverageInfoList = new ArrayList<CodeCoverageInfo>();
	/**
	 * Light green marks covered lines and light red uncovered ones; highlight picks the marker
	 * type by comparing against these exact instances.
	 */
	public static RGB GREEN = new RGB(159, 255, 184);
	public static RGB RED = new RGB(255, 145, 145);
	
	/**
	 * Shared by all the static methods; assigned in the constructor.
	 */
	private static DVTLogger dvtLogger = null;
	
	public CodeCoveragePlugin()
	{
		// make sure the DVT core plugin is loaded
		Activator.getDefault();
		
		// Get and save reference to DVT Logging facility
		dvtLogger = DVTLogger.getLogger("CodeCoveragePlugin");
	}

	/**
	 * Implementing IStartup lets the workbench load this bundle early; the body is empty because
	 * start does the setup.
	 */
	public void earlyStartup()
	{
	}

	public void start(BundleContext context) throws Exception
	{
		// super.start runs first so the bundle is usable, and plugin is set before addListeners
		// because the queued runnable registers that instance.
		super.start(context);
		plugin = this;
		addListeners();
	}

	private static void addListeners()
	{
		if (!listenersAdded)
		{
			// Registration runs asynchronously on the display thread, where the workbench window
			// and part services are used.
			Display.getDefault().asyncExec(new Runnable()
   			{
   				public void run()
   				{
   					try
   					{
   						// With no active window, every existing window gets the part listener;
   						// otherwise only the active one does, and windowOpened covers windows
   						// opened later.
   						if (PartManager.getWorkbench().getActiveWorkbenchWindow() == null)
   						{
   							for (IWorkbenchWindow workbenchWindow : PartManager.getWorkbench().getWorkbenchWindows())
   							{
   								workbenchWindow.getPartService().addPartListener(plugin);
   							}
   						}
   						else
   						{
   							PartManager.getWorkbench().getActiveWorkbenchWindow().getPartService()
   								.addPartListener(plugin);
   						}
   			
   						// WindowListener to create/delete partListener per window
   						PlatformUI.getWorkbench().addWindowListener(plugin);
   			
   						// listen for workbench shutdown
   						PartManager.getWorkbench().addWorkbenchListener(plugin);
   			
   						// listen for perspective changes
   						PlatformUI.getWorkbench().getActiveWorkbenchWindow().addPerspectiveListener(plugin);
   			
   						// Marked only after every registration above has succeeded.
   						listenersAdded = true;
   						dvtLogger.trace(this.getClass().getName(), "addListeners()",  null, "added listeners to CodeCoveragePlugin");
   					}
   					catch (Exception e)
   					{
   						// Any exception leaves listenersAdded false, so a later addListeners call
   						// tries the whole registration again.
   						dvtLogger.logThrowable(this.getClass().getName(), "addListeners()",  null, "Problems adding listeners to CodeCoveragePlugin", e);
   					}					
   				}
   			});
			
		}
	}
	
	public static String getCodeCoverageSolutionAbsolutePath()
	{
		// Computed once, then cached. Only the first entry of the semicolon-separated directory
		// list is used, so "dirA;dirB" yields dirA, then the separator, then
		// "CodeCoverage/CodeCoverage.sol".
		if(codeCoverageSolutionAbsolutePath== null)
		{
			String analysisFeatureLibraryDir=AnalysisRegistry.getAnalysisFeatureLibraryDirs().split(";")[0]; //$NON-NLS-1$
			codeCoverageSolutionAbsolutePath=analysisFeatureLibraryDir+File.separator+"CodeCoverage/CodeCoverage.sol"; //$NON-NLS-1$
		}
		return codeCoverageSolutionAbsolutePath;
	}
	
	public void stop(BundleContext context) throws Exception
	{
		// Cleared before super.stop, so getDefault returns null from here on, including for the
		// listener removal in onCodeCoverageAFEnd.
		plugin = null;
		super.stop(context);
	}

	public static CodeCoveragePlugin getDefault()
	{
		return plugin;
	}

	public static ImageDescriptor getImageDescriptor(String path)
	{
		// Resolves path inside this bundle, for example "icons/merge.png"; the platform returns
		// null when the image cannot be found.
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}

	/**
	 * Called when a coverage run ends. It unregisters the run first, which strips its markers when
	 * coloring was on, and then detaches from its buffer so End of Data events no longer reach it.
	 */
	public static void onCodeCoverageAFEnd(CodeCoverageInfo codeCoverageInfo)
	{
		unRegisterCodeCoverageClient(codeCoverageInfo);
		if (codeCoverageInfo.lineCoverageBuffer != null)
		{
			codeCoverageInfo.lineCoverageBuffer.removeDiscontinuityEventListener(getDefault());
		}
		
	}

	/**
	 * Builds the three actions and stores them on the info for addCodeCoverageActions2View. The
	 * fields are assigned only after all three are built, so an exception leaves every one of them
	 * unassigned.
	 */
	private static void createCodeCoverageActions(CodeCoverageInfo codeCoverageInfo)
	{
		try
		{
			CodeCoverageLineColoringAction codeCoverageLineColoringAction = createCodeCoverageLineColoringAction(codeCoverageInfo);
			MergeCodeCoverageAction mergeCodeCoverageAction = createMergeCodeCoverageAction(codeCoverageInfo);
			ShowLibraryCodeCoverageAction showLibraryCodeCoverageAction = createShowLibraryCodeCoverageAction(codeCoverageInfo);
			
			codeCoverageInfo.mergeAction = mergeCodeCoverageAction;
			codeCoverageInfo.lineColoringAction = codeCoverageLineColoringAction;
			codeCoverageInfo.showLibrariesAction = showLibraryCodeCoverageAction;
		}
		catch (Exception e)
		{
			dvtLogger.logThrowable(CodeCoveragePlugin.class.getName(), "createCodeCoverageActions()", null, null, e);
		}
	}
	
	/**
	 * Places the actions on a coverage view's pane toolbar, setting each toggle's checked state so
	 * a newly opened view shows whether coloring or merging is already on.
	 */
	private static void addCodeCoverageActions2View(CodeCoverageInfo codeCoverageInfo, PaneView paneView)
	{
		dvtLogger.trace(CodeCoveragePlugin.class.getName(), "addCodeCoverageActions2View" , null, "Entering: " + "adding buttons to view: " + paneView );
		
		if (paneView != null)
		{
			try
			{
				// The cast expects the view's pane to be a Pane; any failure here or below is
				// logged rather than thrown.
				Pane pane = (Pane) paneView.getPane();
				IToolBarManager toolBarManager = pane.getPaneActionBars().getToolBarManager();
				pane.getPaneActionBars().getMenuManager();
			
				// A separator with the standard additions group ID sets these buttons apart from
				// those already on the toolbar.
				Separator mergeSeparator = new Separator("additions");
				toolBarManager.add(mergeSeparator);
				

	        	toolBarManager.add(codeCoverageInfo.lineColoringAction);
	        	if(codeCoverageInfo.lineColoringState)
	        		codeCoverageInfo.lineColoringAction.setChecked(true);
	        	
	            toolBarManager.add(codeCoverageInfo.mergeAction);
	            if(codeCoverageInfo.codeCoveragePCBasedCounting.isMerge())
	            	codeCoverageInfo.mergeAction.setChecked(true);

				
				// Forces the toolbar to rebuild so the added items show at once.
				toolBarManager.update(true);
		        dvtLogger.trace(CodeCoveragePlugin.class.getName(), "addCodeCoverageActions2View" , null, "ADDED buttons to view" );
			}
			catch (Exception e)
			{
				dvtLogger.logThrowable(CodeCoveragePlugin.class.getName(), "addCodeCoverageActions2View" , null, null, e);
			}
		}
		else
		{
			dvtLogger.trace(CodeCoveragePlugin.class.getName(), "addCodeCoverageActions2View" , null, "paneView = NULL" );
		}
		dvtLogger.trace(CodeCoveragePlugin.class.getName(), "addCodeCoverageActions2View" , null, "Exiting" );
	}

	
	/**
	 * Subscribes the plugin instance so onDiscontinuity hears this run's End of Data;
	 * lineCoverageBuffer must be non-null and start must already have run.
	 */
	private static void addDiscontinuityListeners(CodeCoverageInfo codeCoverageInfo)
	{
		codeCoverageInfo.lineCoverageBuffer.addDiscontinuityEventListener(getDefault());
	}
	
	/**
	 * Caches the buffer's record format and the positions of the File Name, Line Number and
	 * Covered fields that color reads. If a field is missing, findField throws and the indexes not
	 * yet reached keep their earlier values. channelDescriptor stays set, so color will not call
	 * this again.
	 */
	public static void computeColumnIndexes(CodeCoverageInfo codeCoverageInfo)
	{
		codeCoverageInfo.channelDescriptor = codeCoverageInfo.lineCoverageBuffer.getFormat();
		
		if (codeCoverageInfo.channelDescriptor != null)
		{
			try
			{
				codeCoverageInfo.fileNameColumnIndex = codeCoverageInfo.channelDescriptor.findField("File Name");
				codeCoverageInfo.lineNumberColumnIndex = codeCoverageInfo.channelDescriptor.findField("Line Number");
				codeCoverageInfo.coverageColumnIndex = codeCoverageInfo.channelDescriptor.findField("Covered");
			}
			catch (NoSuchFieldException e)
			{
				return;
			}
		}
	}
	
	/**
	 * Adds a run only once: listeners are ensured, the info is recorded, its actions are built and
	 * the buffer listener is attached. A second call with an equal info does nothing.
	 */
	public static void registerCodeCoverageClient(CodeCoverageInfo codeCoverageInfo)
	{
		if (!codeCoverageInfoList.contains(codeCoverageInfo))
		{
			addListeners();
			codeCoverageInfoList.add(codeCoverageInfo);
			createCodeCoverageActions(codeCoverageInfo);
			addDiscontinuityListeners(codeCoverageInfo);
		}
	}
	
	/**
	 * When coloring was on, it is switched off and a refresh is requested to remove the markers.
	 * That refresh may run later on the UI thread, after the info has left the list; this does not
	 * matter because refreshColoring takes the info directly.
	 */
	private static void unRegisterCodeCoverageClient(CodeCoverageInfo codeCoverageInfo)
	{
		if (codeCoverageInfo.lineColoringState)
		{
			codeCoverageInfo.lineColoringState = false;
			onCodeCoverageLineColoringAction(codeCoverageInfo);
		}
		codeCoverageInfoList.remove(codeCoverageInfo);
	}
	
	/**
	 * Entry point for recoloring. refreshColoring touches editors and markers, so it must run on
	 * the UI thread. Off that thread the work is posted asynchronously, and lineColoringState is
	 * read when the work runs, not when it was posted.
	 */
	public static void onCodeCoverageLineColoringAction(final CodeCoverageInfo codeCoverageInfo)
	{
		if (PartManager.isUIThread())
		{
			refreshColoring(codeCoverageInfo);
		}
		else
		{
			// wait a short while on the UI thread before recoloring
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					try
					{
						// This sleep runs on the UI thread itself and holds it for half a second;
						// an interrupt only ends the wait early.
						Thread.sleep(500);
					}
					catch (Exception e)
					{
						
					}
					refreshColoring(codeCoverageInfo);
				}
			});
		}
	}
	
	/**
	 * Walks every editor in every page of every window. getEditor(false) returns null for editors
	 * not yet restored, so those are skipped. Only TextEditor instances over workspace resources
	 * with a local location are processed, because markers need an IResource and a
	 * FileStoreEditorInput has none.
	 */
	public static void refreshColoring(CodeCoverageInfo codeCoverageInfo)
	{
		for (IWorkbenchWindow workbenchWindow : PlatformUI.getWorkbench().getWorkbenchWindows())
		{
			for (IWorkbenchPage workbenchPage : workbenchWindow.getPages())
			{
				for (IEditorReference editorReference : workbenchPage.getEditorReferences())
				{
					IEditorPart editorPart = editorReference.getEditor(false);
					if (editorPart instanceof TextEditor)
					{
						IResource resource = null;
						File editorFile = null;
						TextEditor textEditor = (TextEditor) editorPart;
						IEditorInput editorInput = textEditor.getEditorInput();
						if (!(editorInput instanceof FileStoreEditorInput))
						{
							resource = ResourceUtil.getResource(editorInput);
                            if (resource != null)
                            {
                            	URI uri = resource.getLocationURI();
                                if (uri != null)
                                {
                                	// editorFile supplies the absolute path that keys the marker
                                	// cache and the line-offset cache.
                                	editorFile = new File(uri);
                                    if (codeCoverageInfo.lineColoringState)
                                    {
                                    	// remove existing markers before coloring again
                                    	uncolor(codeCoverageInfo, textEditor, editorFile);
                                        color(codeCoverageInfo, textEditor, editorFile, resource);
                                    }
                                    else
                                    {
                                    	// eliminate the lines we color
                                        uncolor(codeCoverageInfo, textEditor, editorFile);
                                    }
                                }
                            }
						}
					}
				}
			}
		}
	}
	
	/**
	 * Compares canonical paths by prefix, so links and ".." segments are resolved first, and both
	 * files must exist. /w/src with /w/src/a.c gives true; a missing file or an IOException gives
	 * false.
	 */
	public static boolean isParentDirectory(File parentDirectory, File child)
	{
		if (parentDirectory.exists() && child.exists())
		{
			try
			{
				String parentDirectoryPath = parentDirectory.getCanonicalPath();
                String childPath = child.getCanonicalPath();
                if (!childPath.startsWith(parentDirectoryPath))
                {
                	return false;
                }
                else
                {
                	return true;
                }
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return false;
	}

	private static void color(CodeCoverageInfo codeCoverageInfo, TextEditor textEditor, File editorFile, IResource resource)
	{
		IBuffer buf = codeCoverageInfo.lineCoverageBuffer;

		// The column indexes are computed lazily from the buffer format on first use.
		if (codeCoverageInfo.channelDescriptor == null)
		{
			computeColumnIndexes(codeCoverageInfo);
		}
        
		// Go through the buffer data to get the file-line-yes-no info
		if (codeCoverageInfo.channelDescriptor != null && codeCoverageInfo.fileNameColumnIndex != -1 && codeCoverageInfo.lineNumberColumnIndex != -1 &&
				codeCoverageInfo.coverageColumnIndex != -1)
		{
			try
			{
				// One record array is reused for every row and filled by getRecord at each index.
				IDataField[] recordData = codeCoverageInfo.channelDescriptor.createRecord();
				int count = buf.count();
	        
				// Go through the data
                String textEditorFileName = editorFile.getName();
                
                for (int k = 0; k < count; k++)
                {
                	buf.getRecord(k, recordData);
                	// Rows whose file column is not a Label are skipped. Matching is by suffix
                	// against the editor's short name, so a record for src/main.c also matches an
                	// editor on a main.c in another directory.
                	if (recordData[codeCoverageInfo.fileNameColumnIndex] instanceof Label)
                	{
                		String filenameFromBuffer = recordData[codeCoverageInfo.fileNameColumnIndex].toString();
                		if (filenameFromBuffer != null && filenameFromBuffer.endsWith(textEditorFileName))
                		{
                			int lineNumberFromBuffer = ((Number) recordData[codeCoverageInfo.lineNumberColumnIndex]).intValue();
                			// Red is the default, so a Covered value that is not a Label, or any
                			// label other than exactly "YES", marks the line as uncovered.
                			RGB value = RED;
	                        
                			// get the covered column value
                			if (recordData[codeCoverageInfo.coverageColumnIndex] instanceof Label)
                			{
                				if ("YES".compareTo(recordData[codeCoverageInfo.coverageColumnIndex].toString()) == 0)
                				{
                					value = GREEN;
                				}
                				else
                				{
                					value = RED;
                				}
                			}
                			
                			// highlight ignores lines that already carry a marker for this info.
                			highlight(codeCoverageInfo, resource, editorFile, lineNumberFromBuffer, value);
                		}
                	}
                }
			}
	        catch (Exception e)
	        {
	        	dvtLogger.logThrowable(CodeCoveragePlugin.class.getName(), "color()", null, null, e);
	        }
		}
    }

	/**
	 * Deletes every marker this info made for the editor's file, finding them by the path prefix
	 * of the map keys (path followed by line number). Keys are collected first and removed
	 * afterwards, because changing the map while iterating its key set would throw
	 * ConcurrentModificationException.
	 */
	private static void uncolor(CodeCoverageInfo codeCoverageInfo, TextEditor textEditor, File editorFile)
	{
		Iterator<String> it = codeCoverageInfo.fileline2MarkerMap.keySet().iterator();

		String editorAbsoluteFileName = editorFile.getAbsolutePath();
        ArrayList<String> textEditorRelatedKeys = new ArrayList<String>();
        while (it.hasNext())
        {
        	String key = it.next();
            if (key.startsWith(editorAbsoluteFileName))
            {
            	textEditorRelatedKeys.add(key);
            }
        }
        for (String key : textEditorRelatedKeys)
        {
        	IMarker marker = codeCoverageInfo.fileline2MarkerMap.get(key);
            codeCoverageInfo.fileline2MarkerMap.remove(key);
            codeCoverageInfo.file2LineCharRangeMap.remove(key);
            try
            {
            	// A failed delete is printed and skipped; its map entries are already gone, so
            	// that marker is no longer tracked.
            	marker.delete();
            }
            catch (CoreException e)
            {
            	e.printStackTrace();
            }
        }
	}

	/**
	 * Creates at most one marker per file and line. The key joins the absolute path directly to
	 * the line number, so "/w/a.c" and 12 give "/w/a.c12".
	 */
	private static void highlight(CodeCoverageInfo codeCoverageInfo, IResource resource, File editorFile, int line, RGB color)
  	{
  		String filenameAbsolute = editorFile.getAbsolutePath();// absolute path
  		String key = filenameAbsolute + String.valueOf(line);
  		if (!codeCoverageInfo.fileline2MarkerMap.containsKey(key))
  		{
  	  		try
  	  		{
  	  			int range[] = new int[2];
  	  			calculateLineCharRange(codeCoverageInfo, filenameAbsolute, line, range);
  	  			// The range stays 0,0 when the line lookup failed, and no marker is made then.
  	  			if (range[0] != 0 && range[1] != 0)
  	  			{
                    IMarker marker;
                    // Identity comparison works because color passes the GREEN or RED field
                    // itself; any other RGB creates nothing.
                    if (color == GREEN)
                    {
                        marker = resource.createMarker("com.ti.dvt.coverage.LineCoverageMarkerGreen");
                    }
                    else if (color == RED)
                    {
                        marker = resource.createMarker("com.ti.dvt.coverage.LineCoverageMarkerRed");
                    }
                    else
                    {
                        return;
                    }
                    // Offsets are byte positions in the file, with the end exclusive, as computed
                    // by calculateLineCharRange.
                    marker.setAttribute(IMarker.CHAR_START, range[0]);
                    marker.setAttribute(IMarker.CHAR_END, range[1]);
                    codeCoverageInfo.fileline2MarkerMap.put(key, marker);
  	  			}
  	  		}
  	  		catch (CoreException e)
  	  		{
  	  			e.printStackTrace();
  	  		}
  	  	}
    }
  	
  	/**
  	 * Fills range with the start and end byte offsets of a 1-based line. On a file's first request
  	 * it builds the offset list for the whole file and caches it.
  	 */
  	private static void calculateLineCharRange(CodeCoverageInfo codeCoverageSolutionInfo, String filenameAbsolute, int line,
  	int range[])
  	{
  		if (!codeCoverageSolutionInfo.file2LineCharRangeMap.containsKey(filenameAbsolute))
  		{
  			int i, char_start, char_end;
  			boolean line_end;
  			LineCharRange lcr;
  			ArrayList<LineCharRange> line_char_info_array;
  			FileInputStream fileinputstream;
  			byte bytearray[];
  			int numberBytes;
  			lcr = new LineCharRange(-1, -1);
  			line_char_info_array = new ArrayList<LineCharRange>();
  			// placeholder at index 0 so that line numbers index the list directly
  			line_char_info_array.add(lcr);
  			try
  			{
  				fileinputstream = new FileInputStream(filenameAbsolute);
  				// Get the size of the file
  				numberBytes = fileinputstream.available();
  				// Create an array of bytes the size of the file
  				bytearray = new byte[numberBytes];
  				// Read in the bytes
  				fileinputstream.read(bytearray);
  				// line_end true means the scan is between lines, waiting for a line's first
  				// character.
  				char_start = 0;
  				char_end = 0;
  				line_end = true;
  				// Carriage returns are skipped but still take up byte positions, so offsets match
  				// the file on disk. For "ab\n\ncd\n", index 1 is (0,2), index 2 is (-1,-1) for the
  				// empty line and index 3 is (4,6). A final line with no line feed after it gets no
  				// entry.
  				for (i = 0; i < numberBytes; i++)
  				{
  					if (bytearray[i] != 13) // Ignore Carriage Return (13) in Windows
  					{
  						if (bytearray[i] == 10) // new line
  						{
  							if (line_end)
  							{
  								// zero length line.  Or line skipped. 
  								lcr = new LineCharRange(-1, -1);
  							}
  							else
  							{
  								lcr = new LineCharRange(char_start, char_end);
  								line_end = true;
  							}
  							line_char_info_array.add(lcr);
  						}
  						else
  						{
  							if (line_end) // first character in line
  							{
  								char_start = i;
  								char_end = char_start;
  								line_end = false;
  							}
  							char_end++;
  						}
  					}
  				}
  				fileinputstream.close();
  				// Cached only after a full read; after an exception nothing is stored, so the next
  				// request reads the file again.
  				codeCoverageSolutionInfo.file2LineCharRangeMap.put(filenameAbsolute, line_char_info_array);
  			}
  			catch (Exception e)
  			{
  				dvtLogger.logThrowable(CodeCoveragePlugin.class.getName(), "calculateLineCharRange()", null, null, e);
  			}
  		}
  		try
  		{
  			// A line past the end of the list, or a file that could not be read, throws here; the
  			// error is logged and range keeps its incoming values.
  			range[0] = codeCoverageSolutionInfo.file2LineCharRangeMap.get(filenameAbsolute).get(line).getStart();
  			range[1] = codeCoverageSolutionInfo.file2LineCharRangeMap.get(filenameAbsolute).get(line).getEnd();
  		}
  		catch (Exception e)
  		{
  			dvtLogger.logThrowable(CodeCoveragePlugin.class.getName(), "calculateLineCharRange()", null, null, e);
  		}
  	}
  	
	/**
	 * Always lets shutdown proceed.
	 */
	public boolean preShutdown(IWorkbench workbench, boolean forced)
	{
		return true;
	}

	public void postShutdown(IWorkbench workbench)
	{
	}
	
	/**
	 * An initially enabled toggle; addCodeCoverageActions2View sets its checked state from
	 * lineColoringState.
	 */
	private static CodeCoverageLineColoringAction createCodeCoverageLineColoringAction(CodeCoverageInfo codeCoverageInfo)
	{
		CodeCoverageLineColoringAction codeCoverageLineColoringAction = new CodeCoverageLineColoringAction(codeCoverageInfo);
		codeCoverageLineColoringAction.setToolTipText("Source line coloring");
		codeCoverageLineColoringAction.setEnabled(true); // enable initially
		ImageDescriptor imageDescriptor = CodeCoveragePlugin.getImageDescriptor("icons/codecoverage.gif");
		codeCoverageLineColoringAction.setImageDescriptor(imageDescriptor);
		return codeCoverageLineColoringAction;
	}
	
	/**
	 * An initially enabled toggle; addCodeCoverageActions2View checks it when the counting object
	 * reports merge mode.
	 */
	private static MergeCodeCoverageAction createMergeCodeCoverageAction(CodeCoverageInfo codeCoverageInfo)
	{
		MergeCodeCoverageAction mergeCodeCoverageAction = new MergeCodeCoverageAction(codeCoverageInfo);
		mergeCodeCoverageAction.setToolTipText("Merge current data with future data");
		mergeCodeCoverageAction.setEnabled(true); // enable initially
		ImageDescriptor imageDescriptor = CodeCoveragePlugin.getImageDescriptor("icons/merge.png");
		mergeCodeCoverageAction.setImageDescriptor(imageDescriptor);
		return mergeCodeCoverageAction;
	}
	
	/**
	 * This action gets text and a tooltip but no icon.
	 */
	private static ShowLibraryCodeCoverageAction createShowLibraryCodeCoverageAction(CodeCoverageInfo codeCoverageInfo)
	{
		ShowLibraryCodeCoverageAction showLibraryCodeCoverageAction = new ShowLibraryCodeCoverageAction(codeCoverageInfo);
		showLibraryCodeCoverageAction.setText("Show TI Libraries");
		showLibraryCodeCoverageAction.setToolTipText("Toggle Show TI Libraries");
		showLibraryCodeCoverageAction.setEnabled(true); // enable initially
		return showLibraryCodeCoverageAction;
	}
	
	/**
	 * Builds the instruction coverage action with its own icon, in the same way as the other
	 * factories.
	 */
	private static ShowInstructionsCoverageCoverageAction createShowInstructionsCoverageCoverageAction(CodeCoverageInfo codeCoverageInfo)
	{
		ShowInstructionsCoverageCoverageAction showInstructionsCoverageCoverageAction = new ShowInstructionsCoverageCoverageAction(codeCoverageInfo);
		showInstructionsCoverageCoverageAction.setText("Instructions Coverage");
		showInstructionsCoverageCoverageAction.setToolTipText("Instructions Coverage");
		showInstructionsCoverageCoverageAction.setEnabled(true); // enable initially
		ImageDescriptor imageDescriptor = CodeCoveragePlugin.getImageDescriptor("icons/binary.png");
		showInstructionsCoverageCoverageAction.setImageDescriptor(imageDescriptor);
		return showInstructionsCoverageCoverageAction;
	}

	// IPartListener2 Methods, Re-color when a text editor opens, becomes visible
    // or when its input (file) changes.
  	public void partActivated(IWorkbenchPartReference partReference)
  	{
  	}

  	public void partBroughtToTop(IWorkbenchPartReference partReference)
  	{
  	}

  	public void partClosed(IWorkbenchPartReference partReference)
  	{
  		if (preShutdown) // do not recolor during shutdown.
  		{
  			return;
  		}
  	}

  	public void partDeactivated(IWorkbenchPartReference partReference)
  	{
  	}

  	public void partHidden(IWorkbenchPartReference partReference)
  	{
  	}

  	/**
  	 * When a text editor shows a different input, every info with coloring on is toggled off and
  	 * then on. Called on the UI thread, the first refresh removes that info's markers from the
  	 * open editors and the second rebuilds them.
  	 */
  	public void partInputChanged(IWorkbenchPartReference partReference)
  	{
  		IWorkbenchPart workbenchPart = partReference.getPart(false);
  		
  		if (workbenchPart instanceof TextEditor)
  		{
  			for (CodeCoverageInfo codeCoverageInfo : codeCoverageInfoList)
  			{
  				if (codeCoverageInfo.lineColoringState)
  				{
  					codeCoverageInfo.lineColoringState = false;
  					onCodeCoverageLineColoringAction(codeCoverageInfo);
  					codeCoverageInfo.lineColoringState = true;
  					onCodeCoverageLineColoringAction(codeCoverageInfo);
  				}
  			}
  		}
  	}

  	public void partOpened(IWorkbenchPartReference partReference)
  	{
  		// A coverage table view gets its toolbar actions; any other part goes through
  		// recolorIfTextEditor.
  		if (partReference.getPart(false) instanceof PaneView)
  		{
  	        final PaneView paneView = (PaneView) partReference.getPart(false);
  	        String viewID = PartManager.getCompoundID(paneView);
  	        // A substring test filters first; then only infos whose viewIDs list holds this exact
  	        // compound ID are served.
  	        if (viewID.contains("com.ti.dvt.ui.views.table:AFF/CodeCoverage")) //$NON-NLS-1$
  	        {
  	        	for (CodeCoverageInfo codeCoverageInfo : codeCoverageInfoList)
  	        	{
  	        		for (String tempViewID : codeCoverageInfo.viewIDs)
  	        		{
  	                    if (tempViewID.equals(viewID))
  	                    {
  	                        // Toolbar work must run on the UI thread, so calls from other threads
  	                        // are posted there.
  	                        if (PartManager.isUIThread())
  	                        {
  	                        	addCodeCoverageActions2View(codeCoverageInfo, paneView);
  	                        }
  	                        else
  	                        {
  	                        	Display.getDefault().asyncExec(new Runnable()
  	                        	{
  	                        		public void run()
  	                        		{
  	                        			addCodeCoverageActions2View(codeCoverageInfo, paneView);
  	                        		}
  	                        	});
  	                        }
  	                    }
  	        		}
  	        	}
  	        }
  		}
  		else
  		{
  			recolorIfTextEditor(partReference);
  		}
  	}

  	/**
  	 * Refreshes every info with coloring on when the part is a text editor; a part not yet
  	 * restored gives null and is ignored.
  	 */
  	private void recolorIfTextEditor(IWorkbenchPartReference partReference)
  	{
  		IWorkbenchPart workbenchPart = partReference.getPart(false);
  		if (workbenchPart instanceof TextEditor)
  		{
  			for (CodeCoverageInfo codeCoverageInfo : codeCoverageInfoList)
  			{
  				if (codeCoverageInfo.lineColoringState)
  				{
  					onCodeCoverageLineColoringAction(codeCoverageInfo);
  				}
  			}
  		}
  	}

  	public void partVisible(IWorkbenchPartReference partReference)
  	{
  		recolorIfTextEditor(partReference);
  	}

  	// Window Listener, to attach and detatch part listeners per window
    
    public void windowActivated(IWorkbenchWindow workbenchWindow)
  	{
  	}

  	/**
  	 * Pairs with windowOpened, so a closed window's part service no longer holds this listener.
  	 */
  	public void windowClosed(IWorkbenchWindow workbenchWindow)
  	{
  		workbenchWindow.getPartService().removePartListener(this);
  	}

  	public void windowDeactivated(IWorkbenchWindow workbenchWindow)
  	{
  	}

  	public void windowOpened(IWorkbenchWindow workbenchWindow)
  	{
  		workbenchWindow.getPartService().addPartListener(this);
  	}

  	/**
  	 * Writes a status to this bundle's log through the saved instance, so it works only between
  	 * start and stop.
  	 */
  	public void log(int severity, String pluginID, int errorCode, String errorMessage, Throwable error)
  	{
  		getDefault().getLog().log(new Status(severity, pluginID, errorCode, errorMessage, error));
  	}

  	public void perspectiveActivated(final IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescriptor)
  	{
  	}

  	public void perspectiveChanged(final IWorkbenchPage workbenchPage, IPerspectiveDescriptor perspectiveDescriptor,
  		String changeId)
  	{
  	}

  	// When the end of data occurs, go recolor the files in the editors
    public void onDiscontinuity(String msg)
  	{
  		dvtLogger.trace(this.getClass().getName(), "onDiscontinuity()",  null, "discontinuity msg=" + msg);
  		// Only the End of Data message recolors; any other message is only traced. From a thread
  		// other than the UI thread, the recoloring is posted to the UI thread.
  		if (msg.equals("End of Data")) //$NON-NLS-1$
  		{
  			try
  			{
  		  		for (CodeCoverageInfo codeCoverageInfo : codeCoverageInfoList)
  	  			{
  	  				if (codeCoverageInfo.lineColoringState)
  	  				{
  	  					onCodeCoverageLineColoringAction(codeCoverageInfo);
  	  				}
  	  			}
  			}
  			catch (Exception e)
  			{
  				dvtLogger.logThrowable(this.getClass().getName(), "onDiscontinuity()",  null, null, e);
  			}
  		}
  	}
 }
