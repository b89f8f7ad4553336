/*
 * Drives the coverage plug-in end to end inside a running workbench. It makes a project "cc" with
 * three identical files, and each scenario writes CSV rows to a shared temporary file, fires the
 * launch command, waits for the coverage table view and flips its toolbar toggles. Marker state is
 * read back from each file as a compact string of spans and compared with the expected text. The
 * static files and data path are shared across all tests, and closeAll resets views, editors and
 * markers after each one so no state carries over. Every wait pumps the SWT event loop, so these
 * methods must run on the UI thread.
 */
package com.ti.dvt.codecoverage.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ti.dvt.codecoverage.CodeCoverageInfo;
import com.ti.dvt.codecoverage.CodeCoveragePlugin;
import com.ti.dvt.codecoverage.af.activity.CodeCoverageActivity;
import com.ti.dvt.codecoverage.af.activity.CodeCoverageActivityProvider;
import com.ti.dvt.control.engine.ControlEngine;
import com.ti.dvt.datamodel.core.Buffer;
import com.ti.dvt.datamodel.core.ChannelDescriptor;
import com.ti.dvt.datamodel.core.IDataField;
import com.ti.dvt.datamodel.core.Label;
import com.ti.dvt.datamodel.core.NumberField;
import com.ti.dvt.ui.views.core.PaneView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

// Runs in the workbench with the plug-in and the DVT stand-in; a.c, b.c and c.c hold "// a\nint x = 1;\nint y = 2;\n",
// whose lines 2 and 3 span the characters 5-15 and 16-26.
public class CodeCoverageTest
{
	/**
	 * Tooltip texts that action() matches exactly, character for character, against the view's
	 * toolbar actions.
	 */
	private static final String COLORING = "Source line coloring";
	private static final String MERGE = "Merge current data with future data";
	/**
	 * Made once in createFiles and reused by every test; markers on them are wiped after each
	 * test.
	 */
	private static IFile a, b, c;
	private static Path data;

	@BeforeClass
	public static void createFiles() throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("cc");
		project.create(null);
		project.open(null);
		a = createFile(project, "a.c");
		b = createFile(project, "b.c");
		c = createFile(project, "c.c");
		// The property must be set before any launch, because Solution.run reads it again on every
		// run to find the rows.
		data = Files.createTempFile("coverage", ".csv");
		System.setProperty("com.ti.dvt.coverage.data", data.toString());
	}

	private static IFile createFile(IProject project, String name) throws Exception
	{
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream("// a\nint x = 1;\nint y = 2;\n".getBytes()), true, null);
		return file;
	}

	/**
	 * Hiding a PaneView disposes it, which ends its solution; closeAllEditors(false) closes
	 * without save prompts.
	 */
	@After
	public void closeAll() throws Exception
	{
		for (IViewReference reference : page().getViewReferences())
		{
			page().hideView(reference);
		}
		page().closeAllEditors(false);
		// A condition that is never true turns waitFor into a fixed 700 ms pump of the event loop,
		// letting queued async work settle before markers are deleted.
		waitFor(() -> false, 700);
		// A null type with DEPTH_INFINITE removes markers of every type on every resource, so the
		// next test starts with no marks.
		ResourcesPlugin.getWorkspace().getRoot().deleteMarkers(null, false, IResource.DEPTH_INFINITE);
	}

	@Test
	public void pluginStartsAndLogs()
	{
		List<IStatus> logged = new ArrayList<IStatus>();
		Platform.addLogListener((status, plugin) -> logged.add(status));
		CodeCoveragePlugin.getDefault().log(IStatus.INFO, CodeCoveragePlugin.PLUGIN_ID, 0, "hello", null);
		assertEquals("hello", logged.get(0).getMessage());
	}

	@Test
	public void providerRegistersOneEnabledActivity()
	{
		// The list size is recorded first so this test can find and remove its own entry whatever
		// earlier launches registered.
		int registered = ControlEngine.ACTIVITIES.size();
		CodeCoverageActivityProvider provider = new CodeCoverageActivityProvider();
		assertTrue(provider.getActivities().isEmpty());
		// The second call must not register again: the count below grows by exactly one.
		assertTrue(provider.getActivities().isEmpty());
		assertEquals(registered + 1, ControlEngine.ACTIVITIES.size());
		// Removing the entry keeps later launches from launching a second coverage activity.
		CodeCoverageActivity activity = (CodeCoverageActivity) ControlEngine.ACTIVITIES.remove(registered);
		assertTrue(activity.isEnabled());
	}

	@Test
	public void launchOpensTheViewWithItsButtons() throws Exception
	{
		PaneView view = launch("a.c,2,1\n");
		assertFalse(action(view, COLORING).isChecked());
		assertFalse(action(view, MERGE).isChecked());
	}

	@Test
	public void coloringMarksCoveredLinesGreenAndOthersRed() throws Exception
	{
		open(a);
		open(b);
		PaneView view = launch("a.c,2,3\na.c,3,0\nb.c,2,0\nb.c,3,1\n");
		// Setting the state before run mirrors a click on a check-style button, where the state
		// flips before run is called.
		click(view, COLORING, true);
		assertMarks("5-15G 16-26R", a);
		// the markers show as backgrounds in these colours
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		assertTrue(store.getBoolean("com.ti.dvt.coverage.green.highlight") && store.getBoolean("com.ti.dvt.coverage.red.highlight"));
		assertEquals("159,255,184 255,145,145", store.getString("com.ti.dvt.coverage.green") + " " + store.getString("com.ti.dvt.coverage.red"));
		assertMarks("5-15R 16-26G", b);
		click(view, COLORING, false);
		assertMarks("", a);
		assertMarks("", b);
	}

	@Test
	public void editorOpenedLaterIsColored() throws Exception
	{
		// Coloring is switched on before b.c has an editor, so the marks must appear when the
		// editor opens.
		click(launch("b.c,2,1\n"), COLORING, true);
		open(b);
		assertMarks("5-15G", b);
	}

	@Test
	public void mergeKeepsEarlierCounts() throws Exception
	{
		open(a);
		PaneView view = launch("a.c,2,1\na.c,3,0\n");
		click(view, COLORING, true);
		click(view, MERGE, true);
		launch("a.c,2,0\na.c,3,1\n");
		assertMarks("5-15G 16-26G", a);
		click(view, MERGE, false);
		launch("a.c,2,0\na.c,3,1\n");
		assertMarks("5-15R 16-26G", a);
	}

	@Test
	public void endOfRunRemovesColoring() throws Exception
	{
		open(a);
		PaneView view = launch("a.c,2,1\n");
		click(view, COLORING, true);
		assertMarks("5-15G", a);
		// Closing the view ends the solution, and the coloring must go with it.
		page().hideView(view);
		assertMarks("", a);
	}

	@Test
	public void skipsRecordsItCannotColor() throws Exception
	{
		open(a);
		CodeCoverageInfo info = client(new ChannelDescriptor("File Name", "Line Number", "Covered"), "a.c", "c.c");
		CodeCoveragePlugin.refreshColoring(info);
		assertMarks("5-15G", a);
		assertMarks("", c);
		// This format has no "Covered" column, so the column index stays -1 and nothing is
		// colored, even though each record still holds "YES".
		info = client(new ChannelDescriptor("File Name", "Line Number"), "b.c");
		open(b);
		CodeCoveragePlugin.refreshColoring(info);
		assertEquals(-1, info.coverageColumnIndex);
		assertMarks("", b);
	}

	// a client whose buffer covers line 2 and line 99 (past the end) of each file
	private static CodeCoverageInfo client(ChannelDescriptor format, String... files)
	{
		List<IDataField[]> records = new ArrayList<IDataField[]>();
		for (String file : files)
		{
			for (int line : new int[] { 2, 99 })
			{
				records.add(new IDataField[] { new Label(file), new NumberField(line), new Label("YES") });
			}
		}
		Buffer buffer = new Buffer(format);
		buffer.setRecords(records);
		CodeCoverageInfo info = new CodeCoverageInfo();
		info.lineCoverageBuffer = buffer;
		// Stands in for the coloring toggle being checked, since refreshColoring is called here
		// without a view.
		info.lineColoringState = true;
		return info;
	}

	@Test
	public void helpers() throws Exception
	{
		assertEquals(System.getProperty("com.ti.dvt.analysis.featureLibraryDirs").split(";")[0] + "/CodeCoverage/CodeCoverage.sol",
			CodeCoveragePlugin.getCodeCoverageSolutionAbsolutePath());
		File parent = Files.createTempDirectory("parent").toFile();
		File child = new File(parent, "child");
		// The child directory does not exist yet, so the check fails until mkdir creates it.
		assertFalse(CodeCoveragePlugin.isParentDirectory(parent, child));
		child.mkdir();
		assertTrue(CodeCoveragePlugin.isParentDirectory(parent, child));
		assertFalse(CodeCoveragePlugin.isParentDirectory(child, parent));
	}

	private static IWorkbenchPage page()
	{
		// getActiveWorkbenchWindow returns null off the UI thread, so this too needs the UI
		// thread.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static void open(IFile file) throws Exception
	{
		// The plain default text editor is named so the test does not depend on which C editors
		// are installed.
		IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor");
	}

	// launches the DVT activities from the stand-in's menu command, as a user does
	private static PaneView launch(String csv) throws Exception
	{
		// writeString truncates the file, so each run sees only these rows.
		Files.writeString(data, csv);
		// The handler returns before the data is read: the run reads it in a Job and opens the
		// view later through asyncExec, hence the wait of up to 10 s. If the view never appears,
		// the next line throws NullPointerException.
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.ti.dvt.control.engine.launch", null);
		// When a view is already open from an earlier run, this returns at once, before the new
		// data is read; assertMarks' polling covers that gap.
		waitFor(() -> page().findViewReference(PaneView.ID, "AFF/CodeCoverage") != null, 10000);
		return (PaneView) page().findViewReference(PaneView.ID, "AFF/CodeCoverage").getView(false);
	}

	private static IAction action(PaneView view, String toolTip)
	{
		// The first action whose tooltip matches is returned; a missing button fails the test with
		// an AssertionError.
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
		{
			if (item instanceof ActionContributionItem && toolTip.equals(((ActionContributionItem) item).getAction().getToolTipText()))
			{
				return ((ActionContributionItem) item).getAction();
			}
		}
		throw new AssertionError("no button " + toolTip);
	}

	private static void click(PaneView view, String toolTip, boolean checked)
	{
		action(view, toolTip).setChecked(checked);
		action(view, toolTip).run();
	}

	// the file's coverage markers as "start-endG" (green) or "start-endR" (red), in order
	private static String marks(IFile file)
	{
		// Keyed by start offset so the output is in file order. A second marker at the same start
		// replaces the first.
		TreeMap<Integer, String> marks = new TreeMap<Integer, String>();
		try
		{
			// A depth of zero limits the search to this file; a null type matches markers of any
			// type.
			for (IMarker marker : file.findMarkers(null, false, 0))
			{
				String type = marker.getType();
				// The colour letter is the single character right after the last "Marker" in the
				// marker type id.
				marks.put(marker.getAttribute(IMarker.CHAR_START, -1), marker.getAttribute(IMarker.CHAR_START, -1) + "-"
					+ marker.getAttribute(IMarker.CHAR_END, -1) + type.substring(type.lastIndexOf("Marker") + 6, type.lastIndexOf("Marker") + 7));
			}
		}
		catch (Exception e)
		{
			// CoreException is checked, and this runs inside assertMarks' BooleanSupplier, so it
			// is rethrown unchecked.
			throw new AssertionError(e);
		}
		return String.join(" ", marks.values());
	}

	private static void assertMarks(String expected, IFile file)
	{
		// Markers are made asynchronously, so the check polls for up to 5 s. The final
		// assertEquals then reports the actual string on failure.
		waitFor(() -> expected.equals(marks(file)), 5000);
		assertEquals(expected, marks(file));
	}

	private static void waitFor(BooleanSupplier condition, long millis)
	{
		// Returns silently on timeout, and callers assert afterwards. Display.getCurrent() is null
		// off the UI thread, so this must run there.
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			if (!Display.getCurrent().readAndDispatch())
			{
				Display.getCurrent().sleep();
			}
		}
	}
}
