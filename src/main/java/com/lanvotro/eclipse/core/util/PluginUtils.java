/*
 * Static helpers for an Eclipse plugin that bridge workspace resources, the Java model, the
 * debugger, the workbench UI and OSGi bundles. Most methods wrap one platform call with null
 * checks and a fallback: resolving files and folders from disk paths, editing project classpaths,
 * opening editors and browsers, and collecting bundle classpaths by following required bundles.
 * Error reporting goes through displayExceptionInfo and the logExceptionInfo overloads, whose
 * behaviour changes when the shared isUnderTest flag is set. Every literal such as a header key,
 * class name or message comes from the _strings table and RESOURCES_PLUGIN_ID, both filled once by
 * the static initializer, so the class must be initialized before any method runs.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.logging.LanvotroLevel;
import com.lanvotro.common.util.LanvotroGUILogger;
import com.lanvotro.common.util.ExceptionUtility;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.eclipse.core.LanvotroException;
import com.lanvotro.lib.NoObfuscation;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceStatus;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PluginVersionIdentifier;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.core.model.ILineBreakpoint;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.debug.core.IJavaMethodBreakpoint;
import org.eclipse.jdt.internal.ui.IJavaStatusConstants;
import org.eclipse.jdt.launching.AbstractVMInstallType;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.eclipse.jdt.launching.VMStandin;
import org.eclipse.jdt.ui.JavaUI;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.text.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.ManifestElement;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.about.ISystemSummarySection;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.internal.browser.DefaultWorkbenchBrowserSupport;
import org.eclipse.ui.internal.dialogs.PropertyDialog;
import org.eclipse.ui.internal.dialogs.PropertyPageContributorManager;
import org.eclipse.ui.internal.dialogs.PropertyPageManager;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * This is a set of utility methods that are Plugin dependent.
 */

public class PluginUtils implements NoObfuscation {
	/**
	 * Plugin id used as the source of statuses and log entries built here; final and assigned only
	 * in the static initializer.
	 */
	public static final String RESOURCES_PLUGIN_ID;

	/**
	 * Private so the class is only used through its static members.
	 */
	private PluginUtils() {
		// no one of these
	}

	/**
	 * Display.getCurrent is non-null only on a thread that owns a display, so off the UI thread
	 * this falls back to the default display.
	 */
	public static Display getStandardDisplay() {
		Display display = Display.getCurrent();
		if (display == null) {
			display = Display.getDefault();
		}
		return display;
	}

	/**
	 * Adapts the input to the class named by _strings[52], loaded once and cached in
	 * javaElementClass; returns whatever the adapter gives, including null.
	 */
	public static IJavaElement getEditorInputJavaElement(final IEditorInput input) {
		return (IJavaElement) input.getAdapter((javaElementClass == null) ? (javaElementClass = PluginUtils.loadClass(_strings[52])) : javaElementClass);
	}

	/**
	 * Maps each IFile to its modification stamp boxed as a Long, so two snapshots can be compared
	 * with equals; every element must be an IFile.
	 */
	private static Map createModificationStampMap(final List files) {
		Map modMap = new HashMap();
		for (Iterator iter = files.iterator(); iter.hasNext();) {
			IFile file = (IFile) iter.next();
			modMap.put(file, new Long(file.getModificationStamp()));
		}
		return modMap;
	}

	/**
	 * Folds one "content changed" error into an accumulating status: null gives the new status
	 * alone, a MultiStatus gets it appended in place, and a single status is wrapped with it in a
	 * new MultiStatus. For example, three changed files give one MultiStatus holding three errors.
	 */
	private static IStatus addModified(final IStatus currentStatus, final IFile file) {
		IStatus newStatus = new Status(IStatus.ERROR, RESOURCES_PLUGIN_ID, IJavaStatusConstants.VALIDATE_EDIT_CHANGED_CONTENT, _strings[14] + file.getFullPath().toString() + _strings[15], null);
		if (currentStatus == null) {
			return newStatus;
		}
		if (currentStatus.isMultiStatus()) {
			MultiStatus multiStatus = (MultiStatus) currentStatus;
			multiStatus.add(newStatus);
			return currentStatus;
		}
		MultiStatus ms = new MultiStatus(_strings[8], IJavaStatusConstants.VALIDATE_EDIT_CHANGED_CONTENT, _strings[16], null);
		ms.add(currentStatus);
		ms.add(newStatus);
		return ms;
	}

	/**
	 * Given an array of IResources checks to see whether they are read-only, if
	 * they are then asks the workspace to make them editable (validateEdit).
	 * Afterwards checks whether the modification stamps of those files have
	 * changed and returns an error status if so.
	 * 
	 * @param resources
	 *            The set of resources to check
	 * @param shell
	 *            Parent shell for flow control
	 * @return The status object which may be the result of the
	 *         validateEdit() call or an error status for files whose
	 *         modification stamps have changed.
	 */
	public static IStatus makeCommittable(final IResource[] resources, final Object shell) {
		// Only deal with files (assume we are editing textual source code)
		List files = new ArrayList();
		// Only read-only files are collected; folders, projects and writable files never need
		// validateEdit.
		for (int i = 0; i < resources.length; i++) {
			IResource resource = resources[i];
			if (resource.getType() == IResource.FILE) {
				if (resource.isReadOnly()) {
					files.add(resource);
				}
			}
		}

		// If there are no files that need to be made writable then we are
		// done
		if (files.size() == 0) {
			// Nothing to make writable, so an OK status is returned without consulting the
			// workspace.
			return new Status(IStatus.OK, _strings[8], IStatus.OK, "", null);
		}

		// get a snapshot of the mod stamps before checking with the user
		Map oldModStamps = createModificationStampMap(files);

		// validateEdit may check files out or ask the user through the shell; any non-OK result is
		// returned as it is.
		IStatus s = ResourcesPlugin.getWorkspace().validateEdit((IFile[]) files.toArray(new IFile[files.size()]), shell);
		if (!s.isOK()) {
			return s;
		}

		// Stays null unless some stamp differs, so a null here afterwards means every file kept
		// its stamp.
		IStatus status = null;

		// get a snapshot of the mod stamps after checking with the user
		Map newModStamps = createModificationStampMap(files);

		// check to make sure none of the mod stamps have changed
		for (Iterator iter = oldModStamps.keySet().iterator(); iter.hasNext();) {
			// A changed stamp means validateEdit rewrote the file's contents, e.g. stamp 5 before
			// and 6 after, and callers holding an older copy would overwrite it.
			IFile file = (IFile) iter.next();
			if (!oldModStamps.get(file).equals(newModStamps.get(file))) {
				status = addModified(status, file);
			}
		}
		if (status != null) {
			return status;
		}
		return new Status(IStatus.OK, RESOURCES_PLUGIN_ID, IStatus.OK, "", null);
	}

	/**
	 * The editor must be non-null; a null editor input yields null. When the first adapter lookup
	 * gives null and skipAdapter is false, the input is asked for the same adapter class again.
	 */
	public static IJavaElement getEditorInputJavaElement(final IEditorPart editor, final boolean skipAdapter) {
		Assert.isNotNull(editor);
		IEditorInput input = editor.getEditorInput();
		if (input == null) {
			return null;
		}
		IJavaElement je = getEditorInputJavaElement(input);
		if (je == null && !skipAdapter) {
			return (IJavaElement) input.getAdapter((javaElementClass == null) ? (javaElementClass = loadClass(_strings[52])) : javaElementClass);
		}
		return je;
	}

	/**
	 * The resource must have a local location, because getLocation's result is used without a null
	 * check; the path is canonicalized by IOUtility.
	 */
	public static File getFile(final IResource resource) {
		return IOUtility.getCanonicalFile(resource.getLocation().toFile());
	}

	public static String getCanonicalPath(final IResource resource) {
		return IOUtility.getCanonicalPath(resource.getLocation().toFile());
	}

	/**
	 * Reads a header of the resources bundle's manifest, parses it as a plugin version and
	 * compares major and minor parts; the header must be present and well formed.
	 */
	public static boolean isEclipse30() {
		Dictionary mfHeaders = ResourcesPlugin.getPlugin().getBundle().getHeaders();
		String versionId = (String) mfHeaders.get(_strings[36]);
		PluginVersionIdentifier pluginID = new PluginVersionIdentifier(versionId);
		return (pluginID.getMajorComponent() == 3 && pluginID.getMinorComponent() == 0);
	}

	/**
	 * Same check as isEclipse30 but for minor version 2.
	 */
	public static boolean isEclipse32() {
		Dictionary mfHeaders = ResourcesPlugin.getPlugin().getBundle().getHeaders();
		String versionId = (String) mfHeaders.get(_strings[36]);
		PluginVersionIdentifier pluginID = new PluginVersionIdentifier(versionId);
		return (pluginID.getMajorComponent() == 3 && pluginID.getMinorComponent() == 2);
	}

	/**
	 * Same check as isEclipse30 but for minor version 3.
	 */
	public static boolean isEclipse33() {
		Dictionary mfHeaders = ResourcesPlugin.getPlugin().getBundle().getHeaders();
		String versionId = (String) mfHeaders.get(_strings[36]);
		PluginVersionIdentifier pluginID = new PluginVersionIdentifier(versionId);
		return (pluginID.getMajorComponent() == 3 && pluginID.getMinorComponent() == 3);
	}

	/**
	 * Wraps any exception in an ERROR status with code -1 and a message taken from
	 * ExceptionUtility, keeping the exception as the cause.
	 */
	public static IStatus makeStatus(final Exception e, final String pluginId) {
		return new Status(IStatus.ERROR, pluginId, -1, ExceptionUtility.getMessageFromThrowable(e), e);
	}

	/**
	 * Determines whether or not a project has been deleted on disk. If so, the
	 * user is asked, and when the user agrees the project is deleted from the
	 * workspace.
	 * 
	 * @param project
	 *            the project to check the existence of
	 * @param shell
	 *            the shell to use for a question prompt dialog
	 * @throws CoreException
	 */
	private static void checkLocationDeleted(final IProject project, final Shell shell) throws CoreException {
		// A project that no longer exists in the workspace needs no check.
		if (!project.exists()) {
			return;
		}
		// The workspace still lists the project, so a missing directory means its location was
		// removed or moved outside Eclipse.
		File projectData = getFile(project);
		if (!projectData.exists()) {

			// when the location was deleted or moved
			// let the user know,
			// and if they indicate they agree with the assessment
			// then mark this resource as deleted

			String message = MessageFormat.format(_strings[9], new Object[] { project.getName(), projectData.getAbsolutePath() });

			// the dialog has to be shown in the UI thread
			boolean answer[] = new boolean[1];
			// syncExec blocks until the dialog closes, so answer[0] holds the user's choice when
			// read; the one-element array lets the runnable return it.
			shell.getDisplay().syncExec(new QuestionDialogRunnable(answer, shell, message));

			if (answer[0]) {
				// Deletes contents too and forces the operation, with no progress monitor.
				project.delete(true, true, null);
			}
		}
	}

	/**
	 * Unlike makeCommittable this passes every given file, read-only or not, to the workspace.
	 */
	public static IStatus validateEdit(final Shell shell, final IFile[] eclipseFiles) {
		IStatus status = ResourcesPlugin.getWorkspace().validateEdit(eclipseFiles, shell);

		// loop as long as the severity is not OK and the operation user
		// wants to "try again". Keep repeating until they press ok or cancel
		while (shell != null && status.getSeverity() != IStatus.OK && status.getCode() == IResourceStatus.READ_ONLY_LOCAL) {
			// Retrying only makes sense for a local read-only failure and when a shell exists to
			// ask; any other status ends the loop at once.
			String message = status.getMessage();
			MessageDialog dialog = new MessageDialog(shell, _strings[0], null, message, MessageDialog.QUESTION, new String[] { IDialogConstants.RETRY_LABEL, IDialogConstants.CANCEL_LABEL }, 0);
			int response = dialog.open();
			// Index 0 is the Retry button, so 0 re-runs validateEdit; Cancel or closing the dialog
			// leaves the last status.
			if (response == 0) {
				status = ResourcesPlugin.getWorkspace().validateEdit(eclipseFiles, shell);
			} else {
				break;
			}
		}
		return status;
	}

	/**
	 * Locates the bundle root, resolves filename relative to it and converts the URL to a local
	 * file URL, so the returned Path names a file on disk; null when the root cannot be found.
	 */
	public static Path findFileInPlugin(final String bundleId, final String filename) throws MalformedURLException, IOException {
		Bundle bundle = Platform.getBundle(bundleId);
		IPath bundleRoot = new Path("");
		URL bundleEntry = Platform.find(bundle, bundleRoot);
		if (bundleEntry == null) {
			return null;
		}
		URL resolvedEntry = Platform.asLocalURL(new URL(bundleEntry, filename));
		return new Path(resolvedEntry.getPath());
	}

	/**
	 * Opens the type's editor, then scrolls it to the type's declaration; returns null when no
	 * editor opened.
	 */
	public static IEditorPart openInEditor(final IType type) throws PartInitException, JavaModelException {
		IEditorPart part = JavaUI.openInEditor(type);
		if (part != null) {
			JavaUI.revealInEditor(part, (IJavaElement) type);
		}
		return part;
	}

	/**
	 * Returns null for a non-structured or empty selection, otherwise its first element.
	 */
	public static Object getFirstSelection(final ISelection _selection) {
		Object selection = null;
		if (_selection instanceof IStructuredSelection) {
			IStructuredSelection structured = (IStructuredSelection) _selection;
			if (!structured.isEmpty()) {
				selection = structured.getFirstElement();
			}
		}
		return selection;
	}

	/**
	 * Converts a workspace path to an OS path: a workspace member with a local location uses that
	 * location; otherwise the path itself is made absolute. Either way the result is
	 * canonicalized.
	 */
	public static String makeRealAbsolutePath(final IPath directoryPath) {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IResource resource = workspace.getRoot().findMember(directoryPath);
		String rv = null;
		if (resource != null) {
			IPath location = resource.getLocation();
			if (location != null) {
				rv = location.toOSString();
			}
		}
		if (rv == null) {
			rv = directoryPath.makeAbsolute().toOSString();
		}
		File actualPath = new File(rv);
		return IOUtility.getCanonicalPath(actualPath);
	}

	/**
	 * Null when there is no active workbench window or page.
	 */
	public static IWorkbenchPage getPage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = null;
		if (window != null) {
			page = window.getActivePage();
		}
		return page;
	}

	/**
	 * Silently does nothing when no page is active.
	 */
	public static void hideView(final IViewPart part) {
		IWorkbenchPage page = getPage();
		if (page != null) {
			page.hideView(part);
		}
	}

	/**
	 * Returns null without a page; otherwise opens the view with the given id, or throws
	 * PartInitException.
	 */
	public static IViewPart showView(final String part) throws PartInitException {
		IViewPart view = null;
		IWorkbenchPage page = getPage();
		if (page != null) {
			view = page.showView(part);
		}
		return view;
	}

	/**
	 * Global switch read by displayExceptionInfo and logExceptionInfo; when set, errors are thrown
	 * and printed rather than shown in dialogs.
	 */
	private static boolean isUnderTest = false;

	public static void setUnderTest(final boolean isUnderTest) {
		PluginUtils.isUnderTest = isUnderTest;
	}

	public static boolean isUnderTest() {
		return isUnderTest;
	}

	/**
	 * Under test the exception is logged and rethrown wrapped in an unchecked UtilException with
	 * the original as cause, so no dialog blocks a test run. Otherwise builds a detail text from
	 * the bundle's name, provider, id and version headers, shows a dialog matching the exception
	 * kind, and logs in a finally block so logging happens even if the dialog fails.
	 */
	public static void displayExceptionInfo(final Shell shell, final Throwable exception, final String pluginId) {
		if (isUnderTest()) {
			UtilException utilException = new UtilException(_strings[41] + exception.toString());
			logExceptionInfo(exception, pluginId);
			utilException.initCause(exception);
			throw utilException;
		}

		Bundle bundle = Platform.getBundle(pluginId);

		StringBuffer sb = new StringBuffer();

		// Missing bundle or missing headers just leave those parts out; the plugin id is always
		// appended.
		if (bundle != null) {
			Dictionary mfHeaders = bundle.getHeaders();
			String name = (String) mfHeaders.get(_strings[47]);
			String provider = (String) mfHeaders.get(_strings[42]);
			if (name != null) {
				sb.append(_strings[45]);
				sb.append(name);
			}
			if (provider != null) {
				sb.append(_strings[48]);
				sb.append(provider);
			}
		}
		sb.append(_strings[49]);
		sb.append(pluginId);
		if (bundle != null) {
			Dictionary mfHeaders = bundle.getHeaders();
			String versionId = (String) mfHeaders.get(_strings[36]);
			if (versionId != null) {
				sb.append(_strings[40]);
				sb.append(versionId);
			}
		}
		try {
			if (shell != null) {
				// LanvotroException messages are shown as plain errors without the bundle details.
				if (exception instanceof LanvotroException) {
					MessageDialog.openError(shell, _strings[46], quoteMessage(ExceptionUtility.getMessageFromThrowable(exception)));
				} else if (exception instanceof CoreException) {
					CoreException coreException = (CoreException) exception;
					// Keeps the CoreException's code, message and cause, then merges a child
					// status carrying the bundle details.
					MultiStatus status = new MultiStatus(pluginId, coreException.getStatus().getCode(), coreException.getMessage(), coreException.getStatus().getException());
					status.merge(new Status(IStatus.ERROR, pluginId, 0, "", new LanvotroException(sb.toString())));
					StatusDialog.openStatus(shell, _strings[46], null, status);
				} else {
					String message = ExceptionUtility.getMessageFromThrowable(exception);
					Status status = new Status(IStatus.ERROR, _strings[43], 0, quoteMessage(message), new LanvotroException(sb.toString()));
					StatusDialog.openStatus(shell, _strings[44], null, status);
				}
			}
		} finally {
			logExceptionInfo(exception, pluginId);
		}
	}

	/**
	 * replaceAll treats _strings[38] as a regular expression and _strings[37] as a replacement
	 * pattern; a null message throws NullPointerException.
	 */
	public static String quoteMessage(final String message) {
		return message.replaceAll(_strings[38], _strings[37]);
	}

	/**
	 * Writes the message to the diagnostic log at WARNING and to the given bundle's platform log
	 * as an ERROR with a prefix from _strings[11].
	 */
	public static void log(final String message, final String pluginId) {
		LanvotroGUILogger.getDiagnosticLog().log(Level.WARNING, message);
		Platform.getLog(Platform.getBundle(pluginId)).log(new Status(IStatus.ERROR, pluginId, IStatus.ERROR, _strings[11] + message, null));
	}

	/**
	 * Same as log but records an INFO entry with the prefix from _strings[10].
	 */
	public static void logInfo(final String message, final String pluginId) {
		LanvotroGUILogger.getDiagnosticLog().log(Level.WARNING, message);
		Platform.getLog(Platform.getBundle(pluginId)).log(new Status(IStatus.INFO, pluginId, IStatus.INFO, _strings[10] + message, null));
	}

	/**
	 * Defaults the level to LanvotroLevel.WARNING.
	 */
	public static void logExceptionInfo(final Throwable exception, final String pluginId) {
		logExceptionInfo(exception, LanvotroLevel.WARNING, pluginId);
	}

	/**
	 * Under test, stack traces are printed unless the level is FINE.
	 */
	public static void logExceptionInfo(final Throwable exception, final Level level, final String pluginId) {
		if (isUnderTest() && !LanvotroLevel.FINE.equals(level)) {
			exception.printStackTrace();
		}
		// The platform log of the resources bundle is used under test and for RuntimeException and
		// CoreException; a CoreException logs its own status, others get an ERROR status with a
		// prefixed message. Every path also writes to the diagnostic log at the given level.
		if (isUnderTest() || exception instanceof RuntimeException || exception instanceof CoreException) {
			ILog log = ResourcesPlugin.getPlugin().getLog();
			if (exception instanceof CoreException) {
				log.log(((CoreException) exception).getStatus());
			} else {
				log.log(new Status(IStatus.ERROR, pluginId, IStatus.ERROR, _strings[11] + ExceptionUtility.getMessageFromThrowable(exception), exception));
			}
			LanvotroGUILogger.getDiagnosticLog().log(level, exception.getMessage(), exception);
		} else {
			LanvotroGUILogger.getDiagnosticLog().log(level, exception.getMessage(), exception);
		}
	}

	/**
	 * Null when no window, page or editor is active.
	 */
	public static IEditorPart getActiveEditor() {
		IEditorPart editor = null;
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null) {
			return null;
		}
		IWorkbenchPage page = window.getActivePage();

		if (page != null) {
			editor = page.getActiveEditor();
		}
		return editor;
	}

	/**
	 * Creates missing ancestor folders first, recursing until it reaches an existing folder or a
	 * non-folder parent such as the project, which must already exist. E.g. for a/b/c with only a
	 * present, b is created, then c.
	 */
	public static void mkdirs(final IFolder folder) throws CoreException {
		if (folder.exists()) {
			return;
		}
		IContainer parent = folder.getParent();
		if (parent instanceof IFolder) {
			mkdirs((IFolder) parent);
		}
		folder.create(true, true, null);
	}

	/**
	 * Null or empty input gives an empty array; files that cannot be mapped to a non-null IFile
	 * are dropped, so the result can be shorter than the list.
	 */
	public static IFile[] getEclipseFiles(final IProject project, final List files) throws IOException {
		if (files == null || files.size() == 0) {
			return new IFile[0];
		}
		ArrayList result = new ArrayList();
		for (int i = 0; i < files.size(); i++) {
			IFile eclipseFile = getEclipseFile(project, (File) files.get(i));
			if (eclipseFile != null) {
				result.add(eclipseFile);
			}
		}
		return (IFile[]) result.toArray(new IFile[0]);
	}

	/**
	 * First tries the path relative to the project location. If no file exists there, it scans
	 * workspace files at that location, which can differ when a linked resource maps the same disk
	 * file, and keeps one in this project. Failing both, it returns the first, non-existing
	 * handle.
	 */
	public static IFile getEclipseFile(final IProject project, final File actualFile) throws IOException {
		String relPath = IOUtility.createRelativePath(IOUtility.getCanonicalPath(actualFile), IOUtility.getCanonicalPath(project.getLocation().toFile()));
		IFile newFile = project.getFile(new Path(relPath));
		if (newFile != null && newFile.exists()) {
			return newFile;
		}
		// the relative path doesn't work for some reason, resort to looking for
		// it in the workspace
		Path qPath = new Path(IOUtility.getCanonicalPath(actualFile));
		IFile[] applicableFiles = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocation(qPath);
		for (int i = 0; i < applicableFiles.length; i++) {
			IFile file = applicableFiles[i];
			IProject containingProject = file.getProject();
			if (containingProject.equals(project)) {
				return file;
			}
		}
		return newFile;
	}

	/**
	 * Deletes other registered breakpoints that are equivalent to the given
	 * breakpoint: method breakpoints of the same type, method name and signature,
	 * and line breakpoints at the same line number of the same resource.
	 * 
	 * @param candidateBreakpoint
	 *            The breakpoint to compare the others against.
	 */
	public static void removeDupliateMethodBreakpoints(final IJavaMethodBreakpoint candidateBreakpoint) {
		// Marker ids identify the candidate itself, which is skipped so only other breakpoints can
		// be deleted.
		IBreakpoint[] breakpoints = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
		for (int i = 0; i < breakpoints.length; i++) {
			try {
				if (breakpoints[i].getMarker().getId() != candidateBreakpoint.getMarker().getId()) {
					if (!(breakpoints[i] instanceof IJavaMethodBreakpoint)) {
						// avoid duplicates at a particular line number,
						// only when the candidate specifies a line number
						if (breakpoints[i] instanceof ILineBreakpoint) {
							// A negative line number on the candidate means it has no line, so no
							// line breakpoint is matched.
							if (candidateBreakpoint.getLineNumber() >= 0 && candidateBreakpoint.getLineNumber() == ((ILineBreakpoint) breakpoints[i]).getLineNumber()
									&& candidateBreakpoint.getMarker().getResource().equals(breakpoints[i].getMarker().getResource())) {
								breakpoints[i].delete();
							}

						}
					} else {
						IJavaMethodBreakpoint other = (IJavaMethodBreakpoint) breakpoints[i];
						// Method breakpoints match only when signature, method name and type name
						// are all equal.
						if (candidateBreakpoint.getMethodSignature().equals(other.getMethodSignature())
								&& candidateBreakpoint.getMethodName().equals(other.getMethodName())
								&& candidateBreakpoint.getTypeName().equals(other.getTypeName())) {
							breakpoints[i].delete();
						}
					}
				}
			} catch (CoreException e) {
				// A failure on one breakpoint is logged and the loop moves on to the next.
				logExceptionInfo(e, RESOURCES_PLUGIN_ID);
			}
		}
	}

	/**
	 * Cache for the class loaded from _strings[4], filled on first use.
	 */
	static Class propertyPageManagerClass;
	/**
	 * Cache for the class loaded from _strings[5].
	 */
	static Class adaptableClass;
	/**
	 * Cache for the class loaded from _strings[2].
	 */
	static Class objectClass;

	/**
	 * Opens a property dialog for this breakpoint.
	 * 
	 * @param shell
	 * @param breakpoint
	 * @return <code>true</code> if the dialog was confirmed, otherwise
	 *         <code>false</code>
	 * @throws CoreException
	 */
	public static boolean editBreakPoint(final Shell shell, IBreakpoint breakpoint, final boolean canDeleteIfCancel) throws CoreException {
		// Empty page manager that the reflective call below fills with pages contributed for the
		// breakpoint.
		PropertyPageManager manager = new PropertyPageManager();
		if (breakpoint == null) {
			return false;
		}
		PropertyPageContributorManager contributorManager = PropertyPageContributorManager.getManager();
		Method m = null;
		try {
			// Looks up the contributor method named by _strings[6] with parameter types from
			// _strings[4] and _strings[5]; if that signature is absent, the second lookup tries
			// _strings[4] with _strings[2].
			m = contributorManager.getClass().getMethod(_strings[6], new Class[] { (propertyPageManagerClass == null) ? (propertyPageManagerClass = PluginUtils.loadClass(_strings[4])) : propertyPageManagerClass, (adaptableClass == null) ? (adaptableClass = PluginUtils.loadClass(_strings[5])) : adaptableClass });
		} catch (Exception ne) {
			try {
				m = contributorManager.getClass().getMethod(_strings[6],
													new Class[] { (propertyPageManagerClass == null) ? (propertyPageManagerClass = PluginUtils.loadClass(_strings[4])) : propertyPageManagerClass, (objectClass == null) ? (objectClass = PluginUtils.loadClass(_strings[2])) : objectClass });
			} catch (Exception e) {
				PluginUtils.logExceptionInfo(e, RESOURCES_PLUGIN_ID);
			}
		}
		try {
			if (m == null) {
				// Both lookups failing, or a failing invoke, surfaces as a CoreException built by
				// makeStatus.
				throw new LanvotroException(_strings[1]);
			}
			m.invoke(contributorManager, new Object[] { manager, breakpoint });
		} catch (Exception e) {
			throw new CoreException(makeStatus(e, RESOURCES_PLUGIN_ID));
		}
		// No contributed pages means nothing to edit; counts as a cancel, deleting the breakpoint
		// when canDeleteIfCancel.
		if (!manager.getElements(PreferenceManager.PRE_ORDER).iterator().hasNext()) {
			if (canDeleteIfCancel) {
				breakpoint.delete();
			}
			return false;
		}
		PropertyDialog dialog = new PropertyDialog(shell, manager, new StructuredSelection(breakpoint));
		dialog.create();
		// The title depends on whether this is a new breakpoint that cancel would remove.
		dialog.getShell().setText(canDeleteIfCancel ? _strings[3] : _strings[7]);
		int buttonId = dialog.open();
		// Any close other than OK counts as cancel.
		if (Window.OK != buttonId) {
			if (canDeleteIfCancel) {
				breakpoint.delete();
			}
			return false;
		}
		return true;
	}

	/**
	 * Adds a source entry with no exclusion patterns and the project's default output folder.
	 */
	public static void appendToClassPath(final IProject project, final String classPathEntry, final IProgressMonitor monitor) throws CoreException {
		appendToClassPath(project, classPathEntry, null, monitor);
	}

	public static void appendToClassPath(final IProject project, final String classPathEntry, final String locationPath, final IProgressMonitor monitor) throws CoreException {
		// Assumes the project has the nature named by _strings[29] and that it is an IJavaProject;
		// otherwise the cast or later calls fail.
		IJavaProject jp = (IJavaProject) project.getNature(_strings[29]);
		IClasspathEntry classPath = null;
		if (locationPath != null) {
			// A non-null locationPath becomes the entry's own output location.
			classPath = JavaCore.newSourceEntry(new Path(classPathEntry), new Path[0], new Path(locationPath));
		} else {
			classPath = JavaCore.newSourceEntry(new Path(classPathEntry), new Path[0]);
		}
		// The entry goes at the end of the raw classpath, the output location is kept, and save
		// persists the change.
		jp.setRawClasspath(addClassPath(classPath, jp.getRawClasspath()), jp.getOutputLocation(), monitor);
		jp.save(monitor, true);
	}

	/**
	 * Copies the old entries into an array one longer and puts the new entry last, e.g. 3 entries
	 * become 4 with the new one at index 3; the old array is left unchanged.
	 */
	private static IClasspathEntry[] addClassPath(final IClasspathEntry newEntry, final IClasspathEntry[] oldPath) {
		int len = oldPath.length;
		IClasspathEntry[] newPath = new IClasspathEntry[len + 1];
		System.arraycopy(oldPath, 0, newPath, 0, len);
		newPath[len] = newEntry;
		return newPath;
	}

	/**
	 * Adds a library entry; a non-null location becomes the source attachment path, with no source
	 * root given.
	 */
	public static void appendToLibPath(final IProject project, final IPath filePath, final String location, final IProgressMonitor monitor) throws CoreException {
		IJavaProject jp = (IJavaProject) project.getNature(_strings[29]);
		IClasspathEntry classPath = null;
		if (location != null) {
			classPath = JavaCore.newLibraryEntry(filePath, new Path(location), null);
		} else {
			classPath = JavaCore.newLibraryEntry(filePath, null, null);
		}
		jp.setRawClasspath(addClassPath(classPath, jp.getRawClasspath()), jp.getOutputLocation(), monitor);
		jp.save(monitor, true);
	}

	public static void selectAndReveal(final IResource resource, final IWorkbenchWindow window) {
		BasicNewResourceWizard.selectAndReveal(resource, window);
	}

	/**
	 * Registers at most one newly detected JVM. First collects the canonical locations of every
	 * registered install so detections that are already known are skipped.
	 */
	public static void createAgitatorJREInstall() {
		VMStandin vmStandin = null;

		IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
		HashSet paths = new HashSet();
		for (int i = 0; i < types.length; i++) {
			IVMInstall[] installs = types[i].getVMInstalls();
			for (int j = 0; j < installs.length; j++) {
				File f = installs[j].getInstallLocation();
				paths.add(IOUtility.getCanonicalPath(f));
			}
		}
		for (int i = 0; i < types.length; i++) {
			File f = types[i].detectInstallLocation();
			// Once vmStandin is set, later types are ignored, so only the first unregistered
			// detection is used.
			if (f != null && vmStandin == null) {
				if (paths.contains(IOUtility.getCanonicalPath(f))) {
					continue;
				}
				// find the first unused id, starting at the type's index
				int count = i;
				IVMInstallType type = types[i];
				while (type.findVMInstall(String.valueOf(count)) != null) {
					count++;
				}
				String id = String.valueOf(count);
				vmStandin = new VMStandin(type, id);
				vmStandin.setInstallLocation(f);
				// Named after the install directory's last path segment.
				vmStandin.setName(vmStandin.getInstallLocation().getName());
				if (type instanceof AbstractVMInstallType) {
					AbstractVMInstallType vmType = (AbstractVMInstallType) type;
					vmStandin.setJavadocLocation(vmType.getDefaultJavadocLocation(f));
				}
			}
		}

		if (vmStandin != null) {
			// Turns the standin into a real install registered with its type.
			vmStandin.convertToRealVM();
		}

	}

	/**
	 * Lines are zero-based as in IDocument; the caret goes to the start of the line with nothing
	 * selected. An unknown type throws LanvotroException, and the editor must be an ITextEditor.
	 */
	public static void selectLineInClass(final IJavaProject javaProject, final String className, final int line) throws Exception {
		IType type = javaProject.findType(className);
		if (type == null) {
			throw new LanvotroException(_strings[13] + className);
		}
		ITextEditor editor = (ITextEditor) openInEditor(type);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		// the selection starts at the begining of the specified line
		editor.selectAndReveal(document.getLineOffset(line), 0);
	}

	/**
	 * Computes the character range of lines startLine through endLine, both inclusive, from line
	 * lengths including delimiters. E.g. lines of length 10, 20 and 30 with startLine 1 and
	 * endLine 2 give offset 10, length 50, result {10, 60}.
	 */
	public static int[] selectRangeInClass(final IJavaProject javaProject, final String className, final int startLine, final int endLine) throws Exception {
		IType type = javaProject.findType(className);
		if (type == null) {
			throw new LanvotroException(_strings[13] + className);
		}
		ITextEditor editor = (ITextEditor) openInEditor(type);
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int offset = 0;
		for (int i = 0; i < startLine; i++) {
			offset += document.getLineLength(i);
		}
		int length = 0;
		for (int i = startLine; i <= endLine; i++) {
			length += document.getLineLength(i);
		}
		editor.setFocus();

		// the selection starts at the begining of the specified line
		selectLineInClass(javaProject, className, startLine);
		return new int[] { offset, offset + length };
	}

	/**
	 * Mirrors getEclipseFile for folders, but returns null when neither lookup finds a container
	 * in this project.
	 */
	public static IContainer getEclipseContainer(final IProject project, final File fileName) throws IOException {
		String relPath = IOUtility.createRelativePath(IOUtility.getCanonicalPath(fileName), IOUtility.getCanonicalPath(project.getLocation().toFile()));
		try {
			// this may fail because the relPath is not a directory but an
			// absolute path
			if (!"".equals(relPath)) { // the project root itself is looked up in the workspace below
				IFolder projectFolder = project.getFolder(new Path(relPath));
				if (projectFolder != null && projectFolder.exists()) {
					return projectFolder;
				}
			}
		} catch (Exception ignore) {
			// A failing relative lookup is logged and the workspace scan is still tried.
			logExceptionInfo(ignore, RESOURCES_PLUGIN_ID);
		}
		// the relative path doesn't work for some reason, resort to looking for
		// it in the workspace
		IContainer[] applicableFolders = project.getWorkspace().getRoot().findContainersForLocation(new Path(IOUtility.getCanonicalPath(fileName)));
		for (int i = 0; i < applicableFolders.length; i++) {
			IContainer folder = applicableFolders[i];
			if (folder.getProject().equals(project)) {
				return folder;
			}
		}
		return null;
	}

	/**
	 * Adds a bundle's classpath entries to the ordered set; the set drops duplicates and keeps
	 * first-insertion order. Ids starting with any of four prefixes are skipped entirely.
	 */
	private static void getClassPath(final String pluginId, final LinkedHashSet classPath) throws BundleException, IOException {
		Bundle bundle = Platform.getBundle(pluginId);
		if (pluginId.startsWith(_strings[19]) || pluginId.startsWith(_strings[20]) || pluginId.startsWith(_strings[22]) || pluginId.startsWith(_strings[23])) {
			return;
		}

		URL baseURL = null;
		try {
			// Local URL of the bundle root, needed to resolve library paths; when it fails,
			// libraries are skipped but the fixed files below are still tried.
			baseURL = Platform.asLocalURL(Platform.find(Platform.getBundle(pluginId), new Path("")));
		} catch (Exception e) {
			logExceptionInfo(e, RESOURCES_PLUGIN_ID);
		}
		File baseFile = (baseURL == null) ? null : IOUtility.getCanonicalFile(baseURL.getPath());

		try {
			// Three fixed names are tried in turn; one that is absent raises IOException and is
			// skipped.
			classPath.add(IOUtility.getCanonicalPath(findFileInPlugin(pluginId, _strings[21]).toFile()));
		} catch (IOException ignore) {
			// no such file in the plugin
		}
		try {
			classPath.add(IOUtility.getCanonicalPath(findFileInPlugin(pluginId, _strings[18]).toFile()));
		} catch (IOException ignore) {
			// no such file in the plugin
		}
		try {
			classPath.add(IOUtility.getCanonicalPath(findFileInPlugin(pluginId, _strings[24]).toFile()));
		} catch (IOException ignore) {
			// no such file in the plugin
		}

		// The manifest header named by _strings[17] lists library paths relative to the bundle
		// root.
		String libRaw = (String) bundle.getHeaders().get(_strings[17]);

		ManifestElement[] libs = ManifestElement.parseHeader(_strings[17], libRaw);
		if (libs != null && baseFile != null) {
			for (int i = 0; i < libs.length; i++) {
				File jarFile = new File(baseFile, libs[i].getValue());
				// Only libraries that exist on disk are added.
				if (jarFile.exists()) {
					// adds the real path for the jar files
					classPath.add(IOUtility.getCanonicalPath(jarFile));
				}
			}
		}
	}

	/**
	 * First adds classpath entries for every id not yet in seen, logging and skipping failures,
	 * then recurses into the bundles each id lists in the manifest header named by _strings[53],
	 * so a bundle's entries come before those of the bundles it requires.
	 */
	private static void getClassPathForPlugins(final String[] pluginIds, final LinkedHashSet classPath, final HashSet seen) throws BundleException, IOException {
		for (int i = 0; i < pluginIds.length; i++) {
			if (!seen.contains(pluginIds[i])) {
				seen.add(pluginIds[i]);
				try {
					getClassPath(pluginIds[i], classPath);
				} catch (Exception ignore) {
					logExceptionInfo(ignore, RESOURCES_PLUGIN_ID);
				}
			}
		}
		for (int i = 0; i < pluginIds.length; i++) {
			String id = pluginIds[i];
			Bundle bundle = Platform.getBundle(id);
			if (bundle == null) {
				continue;
			}
			// Uninstalled ids were skipped above; each manifest value is a bundle id handed to the
			// recursive call.
			String requiredBundleHeader = (String) bundle.getHeaders().get(_strings[53]);
			ManifestElement[] deps = ManifestElement.parseHeader(_strings[53], requiredBundleHeader);
			if (deps != null) {
				String[] requiredBundles = new String[deps.length];
				for (int j = 0; j < deps.length; j++) {
					requiredBundles[j] = deps[j].getValue();
				}
				getClassPathForPlugins(requiredBundles, classPath, seen);
			}
		}
	}

	/**
	 * Starts the walk with an empty ordered set and seen set and returns the entries in collection
	 * order.
	 */
	public static String[] getClassPathForPlugins(final String[] pluginIds) throws BundleException, IOException {
		LinkedHashSet classPathArray = new LinkedHashSet();
		HashSet seen = new HashSet();
		getClassPathForPlugins(pluginIds, classPathArray, seen);
		return (String[]) classPathArray.toArray(new String[0]);
	}

	public static IStructuredSelection getStructuredSelection(final IEditorPart editor) throws JavaModelException {
		return SelectionHelper.getStructuredSelection(editor);
	}

	public static IJavaElement getElementAtOffset(final IJavaElement element, final ITextSelection textSelection) throws JavaModelException {
		return SelectionHelper.getElementAtSelection(element, textSelection);
	}

	/**
	 * Converts the URL to a local one first; a null URL or a failed conversion returns false
	 * without opening anything.
	 */
	public static boolean openBrowser(URL documentationURL) throws Exception {
		if (documentationURL != null) {
			try {
				documentationURL = Platform.asLocalURL(documentationURL);
			} catch (IOException e) {
				return false;
			}
		}
		if (documentationURL == null) {
			return false;
		}
		openLink(documentationURL.toString());
		return true;
	}

	public static void openLink(final String documentationURL) throws Exception {
		openLink(documentationURL, false);
	}

	/**
	 * Replaces each space with _strings[31] and copies every other character, e.g. "a b" becomes
	 * "a" + _strings[31] + "b".
	 */
	public static String urlEncodeForSpaces(final char[] simpleRepresentation) {
		StringBuffer encoding = new StringBuffer(simpleRepresentation.length);
		for (int i = 0; i < simpleRepresentation.length; i++) {
			if (simpleRepresentation[i] == ' ') {
				encoding.append(_strings[31]);
			} else {
				encoding.append(simpleRepresentation[i]);
			}
		}
		return encoding.toString();
	}
	/**
	 * Writes a header formatted with the current date, then one section per summary extension, and
	 * returns the text.
	 */
	public static String getSystemSummary() {
		StringWriter w = new StringWriter();
		PrintWriter out = new PrintWriter(w);

		out.println(MessageFormat.format(_strings[12], new Object[] { new Date() }));
		PluginUtils.appendExtensions(out);
		out.close();
		return w.toString();
	}

	/**
	 * STARTING, ACTIVE and STOPPING are single bits, so the mask is non-zero only in those states;
	 * INSTALLED, RESOLVED, UNINSTALLED or a null bundle give false.
	 */
	public static boolean isActivated(final Bundle bundle) {
		if (bundle == null) {
			return false;
		}
		int state = bundle.getState();
		return (state & (Bundle.STARTING | Bundle.ACTIVE | Bundle.STOPPING)) != 0;
	}

	public static boolean isActivated(final String bundleName) {
		return isActivated(Platform.getBundle(bundleName));
	}

	/**
	 * An active declaring bundle creates the extension directly; otherwise creation runs under a
	 * busy cursor. The one-element result and ex arrays carry the outcome out of the runnable, and
	 * ex[0], when set, is rethrown.
	 */
	public static Object createExtension(final IConfigurationElement element, final String property) throws CoreException {
		try {
			if (isActivated(element.getDeclaringExtension().getNamespace())) {
				return element.createExecutableExtension(property);
			} else {
				final Object[] result = new Object[1];
				final CoreException[] ex = new CoreException[1];
				BusyIndicator.showWhile(null, new ExtensionCreatorRunnable(result, element, property, ex));
				if (ex[0] != null) {
					throw ex[0];
				}
				return result[0];
			}
		} catch (CoreException ex) {
			// CoreExceptions pass through unchanged; any other exception is wrapped with
			// makeStatus.
			throw ex;
		} catch (Exception ex) {
			throw new CoreException(makeStatus(ex, RESOURCES_PLUGIN_ID));
		}
	}

	/**
	 * An extension that fails to create is logged and stays null, so its section still gets a
	 * header followed by the fallback text from _strings[27].
	 */
	private static void appendExtensions(final PrintWriter out) {
		IConfigurationElement[] elements = getSortedExtensions();
		for (int i = 0; i < elements.length; i++) {
			IConfigurationElement element = elements[i];
			Object extension = null;
			try {
				extension = createExtension(element, _strings[26]);
			} catch (CoreException e) {
				ResourcesPlugin.getPlugin().getLog().log(e.getStatus());
				// skip extension
			}
			out.println();
			out.println(MessageFormat.format(_strings[25], new Object[] { element.getAttribute(_strings[28]) }));
			if (extension instanceof ISystemSummarySection) {
				((ISystemSummarySection) extension).write(out);
			} else {
				out.println(_strings[27]);
			}
		}
	}

	/**
	 * Reads the extensions of the point named by _strings[51] and _strings[50] and sorts them in
	 * place with ConfigurationElementComparator.
	 */
	private static IConfigurationElement[] getSortedExtensions() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(_strings[51], _strings[50]);
		Arrays.sort(elements, new ConfigurationElementComparator());
		return elements;
	}

	/**
	 * Cache for the class loaded from _strings[39], shared by convertToResources and
	 * getSelectedJavaProject.
	 */
	static Class resourceClass;

	/**
	 * Keeps elements that are already instances of the loaded class and adapts other IAdaptable
	 * elements; anything else is dropped. An empty result returns the shared
	 * StructuredSelection.EMPTY.
	 */
	public static IStructuredSelection convertToResources(final IStructuredSelection selections) {
		Class clazz = (resourceClass == null) ? (resourceClass = PluginUtils.loadClass(_strings[39])) : resourceClass;
		List list = new ArrayList();
		for (Iterator iter = selections.iterator(); iter.hasNext();) {
			Object element = iter.next();
			if (clazz.isInstance(element)) {
				list.add(element);
			} else if (element instanceof IAdaptable) {
				Object adapted = ((IAdaptable) element).getAdapter(clazz);
				if (clazz.isInstance(adapted)) {
					list.add(adapted);
				}
			}
		}
		if (list.isEmpty()) {
			return StructuredSelection.EMPTY;
		}
		return new StructuredSelection(list.toArray());
	}

	/**
	 * Invokes a public method by name through reflection; a null loader means the system class
	 * loader, parameter type names are loaded with that loader, and a null methodArgs becomes no
	 * arguments.
	 */
	public static Object eval(final ClassLoader cl, final String className, final String methodName, final String[] methodParms, final Object object, final Object[] methodArgs) throws Exception {
		try {
			ClassLoader classLoader = cl;
			if (classLoader == null) {
				classLoader = ClassLoader.getSystemClassLoader();
			}
			Class hostClass = Class.forName(className, true, classLoader);
			Class[] types = (methodParms == null) ? new Class[0] : new Class[methodParms.length];
			for (int i = 0; i < types.length; i++) {
				types[i] = Class.forName(methodParms[i], true, classLoader);
			}
			if (methodArgs == null) {
				return hostClass.getMethod(methodName, types).invoke(object, new Object[0]);
			}
			return hostClass.getMethod(methodName, types).invoke(object, methodArgs);
		} catch (Exception e) {
			e.printStackTrace();
			// Builds a readable signature for the log, e.g.
			// "a.B.m(java.lang.String,java.lang.Object)"; the original exception is rethrown after
			// logging.
			StringBuffer sb = new StringBuffer(className + '.' + methodName + '(');
			if (methodParms != null) {
				int counter = 0;
				int length = methodParms.length;
				while (counter < length) {
					sb.append(methodParms[counter]);
					if (counter < length - 1) {
						sb.append(',');
					}
					counter++;
				}
			}
			sb.append(')');
			log(_strings[30] + sb.toString(), _strings[8]);
			logExceptionInfo(e, _strings[8]);
			throw e;
		}
	}

	/**
	 * Opens the file with the workbench's default editor for it, optionally activating that
	 * editor.
	 */
	public static IEditorPart openInEditor(final IWorkbenchPage page, final IFile file, final boolean activate) throws PartInitException, JavaModelException {
		return IDE.openEditor(page, file, activate);
	}

	/**
	 * A URL with the prefix from _strings[35] has its first five characters replaced by the prefix
	 * from _strings[32].
	 */
	public static void openLink(final String documentationURL, final boolean activate) throws Exception {
		String localDocumentationURL = null;
		if (documentationURL.startsWith(_strings[35])) {
			String remains = documentationURL.substring(5);
			while (remains.startsWith("")) {
				remains = remains.substring(1);
			}
			localDocumentationURL = _strings[32] + remains;
		} else {
			localDocumentationURL = documentationURL;
		}
		Object support = null;
		// On a 3.0 platform a DefaultWorkbenchBrowserSupport is created directly; otherwise the
		// method named by _strings[34] is found reflectively on the class from _strings[33] and
		// called on the workbench.
		if (!isEclipse30()) {
			IWorkbench workbench = PlatformUI.getWorkbench();
			support = (workbenchClass == null ? (workbenchClass = PluginUtils.loadClass(_strings[33])) : workbenchClass).getDeclaredMethod(_strings[34]).invoke(workbench);
		} else {
			support = new DefaultWorkbenchBrowserSupport();
		}
		// make a URL
		((IWorkbenchBrowserSupport) support).getExternalBrowser().openURL(new URL(urlEncodeForSpaces(localDocumentationURL.toCharArray())));
	}

	static Class workbenchClass;

	/**
	 * Searches the current selection in order: the first Java element's project; else the first
	 * selected resource whose project has the nature from _strings[29]; else, for a text
	 * selection, the project of the active editor's input. Null when nothing matches or no window
	 * is active.
	 */
	public static IJavaProject getSelectedJavaProject() {
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		IJavaProject jproject = null;
		if (window != null) {
			ISelection sel = window.getSelectionService().getSelection();
			IJavaElement jelement = JavaElementUtil.getFirstJavaElement(sel);
			if (jelement != null) {
				jproject = jelement.getJavaProject();
			} else if (sel instanceof IStructuredSelection) {
				IStructuredSelection selection = (IStructuredSelection) sel;
				selection = convertToResources(selection);
				for (Iterator it = selection.iterator(); it.hasNext();) {
					IResource res = (IResource) it.next();

					IProject resourceProject = res.getProject();
					try {
						// A CoreException from this check is ignored and the next resource is
						// tried.
						if (resourceProject.hasNature(_strings[29])) {
							jproject = (IJavaProject) resourceProject.getNature(_strings[29]);
							return jproject;
						}
					} catch (CoreException e) {
					}
				}
			} else if (sel instanceof ITextSelection) {
				IEditorPart part = getActiveEditor();
				if (part != null) {
					IResource res = (IResource) part.getEditorInput().getAdapter((resourceClass == null) ? (resourceClass = PluginUtils.loadClass(_strings[39])) : resourceClass);
					if (res != null) {
						IProject resourceProject = res.getProject();
						try {
							if (resourceProject.hasNature(_strings[29])) {
								jproject = (IJavaProject) resourceProject.getNature(_strings[29]);
							}
						} catch (CoreException e) {
						}
					}
				}
			}
		}
		return jproject;
	}

	/**
	 * Cache for the class loaded from _strings[52].
	 */
	static Class javaElementClass;

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError with the
	 * original as cause.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

	/**
	 * Only a one-character string is changed here, by XOR with 0x09; longer strings come back as
	 * plain characters.
	 */
	private static char[] encodeString(String stringToEncode) {
		char stringCharacters[] = stringToEncode.toCharArray();
		if (stringCharacters.length == 1) stringCharacters[0] ^= 0x09;
		return stringCharacters;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5, where index 4 keeps
	 * the default key, then interns the result.
	 */
	private static String decodeString(char stringCharacters[]) {
		int i = 0, len = stringCharacters.length;
		char subKey; 
		for (; i < len; i++) {
			subKey = 0x09;
			switch (i % 5) {
			case 0:
				subKey = 0x3b;
				break;
				
			case 1:
				subKey = 0x2c;
				break;
				
			case 2:
				subKey = 0x19;
				break;	
					
			case 3:
				subKey = 0x60;	
				break;				
			}
			stringCharacters[i] ^= subKey;
		}
		return new String(stringCharacters).intern();
	}

	/**
	 * Table of literals shared by all methods; filled once by the static initializer.
	 */
	private static String[] _strings;

	static {
		// The table is built locally and assigned to _strings only when every slot is filled.
		String[] strings = new String[54];
		RESOURCES_PLUGIN_ID = decodeString(encodeString(""));
		strings[0] = decodeString(encodeString(""));
		strings[1] = decodeString(encodeString(""));
		strings[2] = decodeString(encodeString(""));
		strings[3] = decodeString(encodeString(""));
		strings[4] = decodeString(encodeString(""));
		strings[5] = decodeString(encodeString(""));
		strings[6] = decodeString(encodeString(""));
		strings[7] = decodeString(encodeString(""));
		strings[8] = decodeString(encodeString(""));
		strings[9] = decodeString(encodeString(""));
		strings[10] = decodeString(encodeString(""));
		strings[11] = decodeString(encodeString(""));
		strings[12] = decodeString(encodeString(""));
		strings[13] = decodeString(encodeString(""));
		strings[14] = decodeString(encodeString(""));
		strings[15] = decodeString(encodeString(""));
		strings[16] = decodeString(encodeString(""));
		strings[17] = decodeString(encodeString(""));
		strings[18] = decodeString(encodeString(""));
		strings[19] = decodeString(encodeString(""));
		strings[20] = decodeString(encodeString(""));
		strings[21] = decodeString(encodeString(""));
		strings[22] = decodeString(encodeString(""));
		strings[23] = decodeString(encodeString(""));
		strings[24] = decodeString(encodeString(""));
		strings[25] = decodeString(encodeString(""));
		strings[26] = decodeString(encodeString(""));
		strings[27] = decodeString(encodeString(""));
		strings[28] = decodeString(encodeString(""));
		strings[29] = decodeString(encodeString(""));
		strings[30] = decodeString(encodeString(""));
		strings[31] = decodeString(encodeString(""));
		strings[32] = decodeString(encodeString(""));
		strings[33] = decodeString(encodeString(""));
		strings[34] = decodeString(encodeString(""));
		strings[35] = decodeString(encodeString(""));
		strings[36] = decodeString(encodeString(""));
		strings[37] = decodeString(encodeString(""));
		strings[38] = decodeString(encodeString(""));
		strings[39] = decodeString(encodeString(""));
		strings[40] = decodeString(encodeString(""));
		strings[41] = decodeString(encodeString(""));
		strings[42] = decodeString(encodeString(""));
		strings[43] = decodeString(encodeString(""));
		strings[44] = decodeString(encodeString(""));
		strings[45] = decodeString(encodeString(""));
		strings[46] = decodeString(encodeString(""));
		strings[47] = decodeString(encodeString(""));
		strings[48] = decodeString(encodeString(""));
		strings[49] = decodeString(encodeString(""));
		strings[50] = decodeString(encodeString(""));
		strings[51] = decodeString(encodeString(""));
		strings[52] = decodeString(encodeString(""));
		strings[53] = decodeString(encodeString(""));
		_strings = strings;
	}
}
