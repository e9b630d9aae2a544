/*
 * Starts a full Eclipse workbench once for the class and runs every static method whose name
 * starts with "check" on its UI thread, each given the first workbench window's shell. Each
 * outcome is stored in RESULTS, and the workbench is then closed. Because createAndRunWorkbench
 * returns only after that close, all the checks have run before any @Test method. Those methods
 * only replay a stored outcome through result. Dialogs that block in a modal loop are answered
 * through SwtTestSupport timers scheduled before the blocking call.
 */
package com.lanvotro.eclipse.core.util;

import static com.lanvotro.eclipse.core.util.SwtTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.AssertionFailedException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvotro.eclipse.core.LanvotroException;
import com.lanvotro.eclipse.core.host.EclipsePlatform;
import com.lanvotro.eclipse.core.host.TestView;

/** The workbench helpers in a running Eclipse 3.3 workbench, each check run on its UI thread. */
public class WorkbenchTest {
    static final String TARGET = "package p;\n"
            + "public class Target {\n"
            + "    int count;\n"
            + "    public void run(int times) {\n"
            + "        count += times;\n"
            + "    }\n"
            + "}\n";
    /**
     * Started one by one in preStartup, once the workbench exists; a failed start aborts the
     * launch with an IllegalStateException naming the bundle.
     */
    static final String[] UI_BUNDLES = {"org.eclipse.ui.ide", "org.eclipse.ui.workbench.texteditor",
        "org.eclipse.ui.editors", "org.eclipse.ui.console", "org.eclipse.ui.navigator", "org.eclipse.ui.views.properties.tabbed",
        "org.eclipse.team.ui", "org.eclipse.compare", "org.eclipse.search", "org.eclipse.ltk.ui.refactoring",
        "org.eclipse.debug.ui", "org.eclipse.jdt.ui"};
    static IJavaProject javaProject;

    @BeforeClass
    public static void startWorkbench() throws Exception {
        // The directory or jar holding the compiled test classes.
        File testClasses = new File(WorkbenchTest.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // Adds the test classes themselves as a bundle, given by a reference: URL with the suffix
        // @9:start.
        EclipsePlatform.EXTRA.add("reference:" + testClasses.toURI() + "@9:start");
        // In each row the first string is a level, and the rest are bundle names mapped to it;
        // this is why the inner loop starts at index 1.
        String[][] levels = {{"7", "org.eclipse.jface", "org.eclipse.help", "org.eclipse.core.filebuffers",
            "org.eclipse.team.core", "org.eclipse.ltk.core.refactoring", "org.eclipse.jdt.core.manipulation"},
            {"8", "org.eclipse.ui.workbench", "org.eclipse.ui"}};
        for (int i = 0; i < levels.length; i++) {
            for (int j = 1; j < levels[i].length; j++) {
                EclipsePlatform.EXTRA_LEVELS.put(levels[i][j], Integer.valueOf(levels[i][0]));
            }
        }
        // The project is created before the display and workbench exist.
        javaProject = EclipsePlatform.createJavaProject("wb", "p/Target.java", TARGET);
        final Display display = PlatformUI.createDisplay();
        PlatformUI.createAndRunWorkbench(display, new WorkbenchAdvisor() {
            public String getInitialWindowPerspectiveId() {
                return "com.lanvotro.tests.perspective";
            }

            public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
                return new WorkbenchWindowAdvisor(configurer) {
                };
            }

            /** The UI plug-ins need the workbench (and its display) when they start. */
            public void preStartup() {
                for (int i = 0; i < UI_BUNDLES.length; i++) {
                    try {
                        org.eclipse.core.runtime.Platform.getBundle(UI_BUNDLES[i]).start();
                    } catch (Exception e) {
                        throw new IllegalStateException(UI_BUNDLES[i], e);
                    }
                }
            }

            /** Runs every check once the window is up, then closes the workbench. */
            public void postStartup() {
                // Waits 500 ms after startup before the checks run.
                display.timerExec(500, new Runnable() {
                    public void run() {
                        // getDeclaredMethods returns methods in no particular order, so no check
                        // may rely on another having run first.
                        java.lang.reflect.Method[] methods = WorkbenchTest.class.getDeclaredMethods();
                        for (int i = 0; i < methods.length; i++) {
                            if (methods[i].getName().startsWith("check")) {
                                try {
                                    // A null target works because every check is static. A check's
                                    // own failure arrives wrapped in InvocationTargetException and
                                    // is stored unwrapped, while reflection failures are stored as
                                    // they are.
                                    methods[i].invoke(null, new Object[] {
                                        PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell()});
                                    RESULTS.put(methods[i].getName(), "ok");
                                } catch (InvocationTargetException e) {
                                    RESULTS.put(methods[i].getName(), e.getCause());
                                } catch (Exception e) {
                                    RESULTS.put(methods[i].getName(), e);
                                }
                            }
                        }
                        PlatformUI.getWorkbench().close();
                    }
                });
            }
        });
    }

    /** What the check of that name gave on the workbench's UI thread: "ok" or what it threw. */
    static final java.util.Map<String, Object> RESULTS = new java.util.HashMap<String, Object>();

    /**
     * Rethrows what the check threw, so the JUnit report shows its real stack. A check that never
     * ran leaves null, which fails the equality with the check's name as the message.
     */
    static void result(String check) throws Throwable {
        Object result = RESULTS.get(check);
        if (result instanceof Throwable) {
            throw (Throwable) result;
        }
        assertEquals(check, "ok", result);
    }

    @Test
    public void editorsOpenAndSelectLinesAndRanges() throws Throwable {
        result("checkEditorsOpenAndSelectLinesAndRanges");
    }

    static void checkEditorsOpenAndSelectLinesAndRanges(Shell shell) throws Exception {
        IType type = javaProject.findType("p.Target");
        IEditorPart editor = PluginUtils.openInEditor(type);
        assertSame(editor, PluginUtils.getActiveEditor());
        ITextEditor text = (ITextEditor) editor;
        org.eclipse.jface.text.IDocument document = text.getDocumentProvider().getDocument(text.getEditorInput());
        PluginUtils.selectLineInClass(javaProject, "p.Target", 3);
        ITextSelection selection = (ITextSelection) text.getSelectionProvider().getSelection();
        assertEquals(document.getLineOffset(3), selection.getOffset());
        int[] range = PluginUtils.selectRangeInClass(javaProject, "p.Target", 3, 5);
        assertEquals(document.getLineOffset(3), range[0]);
        assertEquals(document.getLineOffset(6), range[1]);
        try {
            PluginUtils.selectLineInClass(javaProject, "p.Missing", 1);
            fail();
        } catch (LanvotroException expected) {
        }
        // A plain text file opens through the IFile overload, and the editor's input adapts back
        // to that same file.
        IFile file = javaProject.getProject().getFile("notes.txt");
        file.create(new java.io.ByteArrayInputStream("notes".getBytes()), true, null);
        IEditorPart notes = PluginUtils.openInEditor(PluginUtils.getPage(), file, true);
        assertEquals(file, notes.getEditorInput().getAdapter(org.eclipse.core.resources.IFile.class));
        PluginUtils.selectAndReveal(file, PluginUtils.getPage().getWorkbenchWindow());
        // Closes without saving so no editor stays open for the other checks.
        PluginUtils.getPage().closeAllEditors(false);
    }

    @Test
    public void viewsShowHideAndGiveTheSelectedJavaProject() throws Throwable {
        result("checkViewsShowHideAndGiveTheSelectedJavaProject");
    }

    static void checkViewsShowHideAndGiveTheSelectedJavaProject(Shell shell) throws Exception {
        IViewPart view = PluginUtils.showView("com.lanvotro.tests.view");
        assertSame(view, PluginUtils.getPage().findView("com.lanvotro.tests.view"));
        IType type = javaProject.findType("p.Target");
        ((TestView) view).select(new Object[] {type}, new StructuredSelection(type));
        assertEquals(javaProject, PluginUtils.getSelectedJavaProject());
        try {
            PluginUtils.convertToResources(new StructuredSelection(type));
            fail("the resource class's name is hidden");
        } catch (NoClassDefFoundError expected) {
        }
        PluginUtils.hideView(view);
        assertNull(PluginUtils.getPage().findView("com.lanvotro.tests.view"));
    }

    @Test
    public void exceptionsAreShownInTheirDialogs() throws Throwable {
        result("checkExceptionsAreShownInTheirDialogs");
    }

    static void checkExceptionsAreShownInTheirDialogs(Shell shell) throws Exception {
        final List<Throwable> errors = new ArrayList<Throwable>();
        // Scheduled before displayExceptionInfo because that call blocks in the dialog's modal
        // loop. The timer opens the details and looks for the plug-in id in the details text
        // before pressing OK.
        answerLater(IDialogConstants.OK_LABEL, new Check() {
            public void run(Shell dialog) {
                press(findButton(dialog, IDialogConstants.SHOW_DETAILS_LABEL));
                assertTrue(find(dialog, org.eclipse.swt.widgets.Text.class).getText().indexOf("org.eclipse.jdt.ui") >= 0);
            }
        }, errors);
        CoreException core = new CoreException(new Status(IStatus.ERROR, "p", 3, "disk full", null));
        PluginUtils.displayExceptionInfo(shell, core, "org.eclipse.jdt.ui");
        // The second dialog, for a LanvotroException, is only checked for holding a Label.
        answerLater(IDialogConstants.OK_LABEL, new Check() {
            public void run(Shell dialog) {
                assertNotNull(find(dialog, org.eclipse.swt.widgets.Label.class));
            }
        }, errors);
        PluginUtils.displayExceptionInfo(shell, new LanvotroException("no settings"), "org.eclipse.jdt.ui");
        try {
            PluginUtils.displayExceptionInfo(shell, new IllegalStateException("odd"), "org.eclipse.jdt.ui");
            fail("its status names the hidden plug-in id");
        } catch (IllegalArgumentException expected) {
        }
        // Failures inside the timer callbacks were only collected, so the first is raised here,
        // after both dialogs have closed.
        if (!errors.isEmpty()) {
            throw new AssertionError(errors.get(0));
        }
    }

    @Test
    public void versionChecksAndLinksNeedTheirHiddenNames() throws Throwable {
        result("checkVersionChecksAndLinksNeedTheirHiddenNames");
    }

    static void checkVersionChecksAndLinksNeedTheirHiddenNames(Shell shell) throws Exception {
        try {
            PluginUtils.isEclipse33();
            fail("the version header's name is hidden");
        } catch (AssertionFailedException expected) {
        }
        try {
            PluginUtils.openLink("http://localhost/help");
            fail("the hidden prefix matches every link and strips all of it");
        } catch (StringIndexOutOfBoundsException expected) {
        }
        // A null URL makes openBrowser return false instead of throwing.
        assertFalse(PluginUtils.openBrowser(null));
        try {
            ReflectiveDialog.create(shell, javaProject);
            fail();
        } catch (AssertionFailedException expected) {
        }
    }

    @Test
    public void selectionsAndElementsOfTheJavaEditor() throws Throwable {
        result("checkSelectionsAndElementsOfTheJavaEditor");
    }

    static void checkSelectionsAndElementsOfTheJavaEditor(Shell shell) throws Exception {
        IType type = javaProject.findType("p.Target");
        org.eclipse.jdt.internal.ui.javaeditor.JavaEditor editor =
                (org.eclipse.jdt.internal.ui.javaeditor.JavaEditor) PluginUtils.openInEditor(type);
        // Selects the three letters of "run", putting the selection inside the method's
        // declaration.
        int offset = TARGET.indexOf("run(int");
        editor.selectAndReveal(offset, 3);
        assertEquals(type, SelectionHelper.getEditorType(editor));
        // A text selection at the same offset resolves to run, the type's only method.
        assertEquals(type.getMethods()[0], SelectionHelper.getElementAtSelection(type.getCompilationUnit(),
                new TextSelection(offset, 3)));
        assertEquals(type.getMethods()[0], PluginUtils.getStructuredSelection(editor).getFirstElement());
        assertEquals(1, SelectionHelper.getSelectedElements(new StructuredSelection(type)).length);
        try {
            SelectionHelper.getEditorElement(editor);
            fail("the Java element class's name is hidden");
        } catch (NoClassDefFoundError expected) {
        }
        assertEquals("Target", JavaElementUtils.getElementText(type));
        assertNotNull(JavaElementUtils.getElementImage(type));
        try {
            // renderMethod with FLAG_BIT_1 fails with AssertionFailedException on this method.
            JavaElementUtils.renderMethod(type.getMethods()[0], JavaElementUtils.FLAG_BIT_1, new StringBuffer());
            fail();
        } catch (AssertionFailedException expected) {
        }
        PluginUtils.getPage().closeAllEditors(false);
    }

    /** An operation that reports its progress after a pause. */
    static class SlowOperation implements IRunnableWithProgress {
        /**
         * pause is how long run keeps dispatching events before reporting work; a non-null failure
         * is thrown wrapped once one unit of work is reported, and done is then skipped.
         */
        final long pause;
        final Exception failure;

        SlowOperation(long pause, Exception failure) {
            this.pause = pause;
            this.failure = failure;
        }

        public void run(IProgressMonitor monitor) throws InvocationTargetException {
            monitor.beginTask("slow", 2);
            long end = System.currentTimeMillis() + pause;
            // With fork false, the operation runs on the UI thread, so events are dispatched
            // during the pause to let the dialog's delay timer fire.
            while (System.currentTimeMillis() < end) {
                Display.getCurrent().readAndDispatch();
            }
            monitor.worked(1);
            if (failure != null) {
                throw new InvocationTargetException(failure);
            }
            monitor.done();
        }
    }

    @Test
    public void delayedProgressDialogOpensOnlyAfterItsDelay() throws Throwable {
        result("checkDelayedProgressDialogOpensOnlyAfterItsDelay");
    }

    static void checkDelayedProgressDialogOpensOnlyAfterItsDelay(Shell shell) throws Exception {
        // A 50 ms operation ends well before the 5000 ms delay, so that dialog never opens; a 400
        // ms one outlasts the 100 ms delay and opens it.
        DelayedProgressDialog quick = new DelayedProgressDialog(shell, 5000);
        quick.run(false, true, new SlowOperation(50, null));
        assertFalse(DelayedProgressDialog.isOpened(quick));
        DelayedProgressDialog slow = new DelayedProgressDialog(shell, 100);
        slow.run(false, true, new SlowOperation(400, null));
        assertTrue(DelayedProgressDialog.isOpened(slow));
        IllegalStateException failure = new IllegalStateException("failed");
        try {
            // The failure thrown by the operation reaches the caller as the very same cause of the
            // InvocationTargetException.
            new DelayedProgressDialog(shell, 100).run(false, true, new SlowOperation(10, failure));
            fail();
        } catch (InvocationTargetException expected) {
            assertSame(failure, expected.getCause());
        }
    }

    @Test
    public void helpHyperlinksContentAssistAndTypeSelection() throws Throwable {
        result("checkHelpHyperlinksContentAssistAndTypeSelection");
    }

    static void checkHelpHyperlinksContentAssistAndTypeSelection(Shell shell) throws Exception {
        org.eclipse.swt.widgets.Text text = new org.eclipse.swt.widgets.Text(shell, 0);
        HelpUtil.setHelp(text, "p.context");
        // setHelp stores the context id as the widget's data under the key org.eclipse.ui.help.
        assertEquals("p.context", text.getData("org.eclipse.ui.help"));
        HelpUtil.displayHelp("p.context");
        final int[] runs = {0};
        ExposedAction action = new ExposedAction() {
            public void run() {
                runs[0]++;
            }
        };
        ActionHyperlink link = new ActionHyperlink(shell, action);
        assertEquals("Do it", link.getText());
        org.eclipse.swt.widgets.Event enter = new org.eclipse.swt.widgets.Event();
        // A KeyDown carrying a carriage return runs the action once, as a click would.
        enter.character = '\r';
        link.notifyListeners(org.eclipse.swt.SWT.KeyDown, enter);
        assertEquals(1, runs[0]);
        action.setEnabled(false);
        assertTrue("enablement is watched under a hidden property name", link.getEnabled());
        // A property change from TRUE to FALSE under this empty property name disables the link.
        action.fire("", Boolean.TRUE, Boolean.FALSE);
        assertFalse(link.getEnabled());
        // The image is fetched before dispose, so the check can see that disposing the link also
        // disposes the image.
        org.eclipse.swt.graphics.Image image = link.getImage();
        link.dispose();
        assertTrue(image.isDisposed());
        // Firing after the link is disposed must pass without an exception.
        action.fire("", Boolean.FALSE, Boolean.TRUE);
        Proposals proposals = new Proposals();
        ControlContentAssistHelper.createTextContentAssistant(text, proposals);
        org.eclipse.swt.widgets.Combo combo = new org.eclipse.swt.widgets.Combo(shell, 0);
        ControlContentAssistHelper.createComboContentAssistant(combo, proposals);
        org.eclipse.jface.contentassist.SubjectControlContentAssistant assistant =
                ControlContentAssistHelper.createJavaContentAssistant(proposals);
        assertSame("the processor's content type is hidden", proposals, assistant.getContentAssistProcessor(""));
        // Nothing is registered under the default content type.
        assertNull(assistant.getContentAssistProcessor(org.eclipse.jface.text.IDocument.DEFAULT_CONTENT_TYPE));
        text.dispose();
        combo.dispose();
        TypeSelectionDialog2Adapter types = new TypeSelectionDialog2Adapter(shell, javaProject);
        types.setInputText("Pick");
        types.setLabel("Target");
        // Scheduled before getSelectionCount, which blocks until the dialog closes and then
        // returns Window.OK as the dialog's return code.
        okOnceATypeIsFound();
        assertEquals(org.eclipse.jface.window.Window.OK, types.getSelectionCount());
        assertEquals("Target", types.getSelectedType().getElementName());
        TypeSelectionDialogAdapter all = new TypeSelectionDialogAdapter(shell, javaProject);
        okOnceATypeIsFound();
        assertEquals(org.eclipse.jface.window.Window.OK, all.getSelectionCount());
        assertNotNull("an empty filter matches every type", all.getSelectedType());
    }

    /** Presses the type dialog's OK button once the search has selected a type. */
    static void okOnceATypeIsFound() {
        // Polls every 200 ms. Once 20 seconds have passed, OK is pressed even while disabled, so a
        // search that never selects a type still lets the blocking call return.
        final long end = System.currentTimeMillis() + 20000;
        Display.getCurrent().timerExec(200, new Runnable() {
            public void run() {
                Shell[] shells = Display.getCurrent().getShells();
                for (int i = 0; i < shells.length; i++) {
                    org.eclipse.swt.widgets.Button ok = findButton(shells[i], IDialogConstants.OK_LABEL);
                    if (ok != null && (ok.isEnabled() || System.currentTimeMillis() > end)) {
                        press(ok);
                        return;
                    }
                }
                Display.getCurrent().timerExec(200, this);
            }
        });
    }

    /** A content assist processor without proposals. */
    static class Proposals implements org.eclipse.jface.text.contentassist.IContentAssistProcessor {
        /**
         * Supplies no proposals and null for everything else; the checks only look at where the
         * processor is registered.
         */
        public org.eclipse.jface.text.contentassist.ICompletionProposal[] computeCompletionProposals(
                org.eclipse.jface.text.ITextViewer viewer, int offset) {
            return new org.eclipse.jface.text.contentassist.ICompletionProposal[0];
        }

        public org.eclipse.jface.text.contentassist.IContextInformation[] computeContextInformation(
                org.eclipse.jface.text.ITextViewer viewer, int offset) {
            return null;
        }

        public char[] getCompletionProposalAutoActivationCharacters() {
            return null;
        }

        public char[] getContextInformationAutoActivationCharacters() {
            return null;
        }

        public String getErrorMessage() {
            return null;
        }

        public org.eclipse.jface.text.contentassist.IContextInformationValidator getContextInformationValidator() {
            return null;
        }
    }

    /** An action with an image, whose property changes the test fires. */
    static class ExposedAction extends org.eclipse.jface.action.Action {
        ExposedAction() {
            // The missing-image descriptor gives the action an image, which ActionHyperlink shows.
            super("Do it", org.eclipse.jface.resource.ImageDescriptor.getMissingImageDescriptor());
        }

        void fire(String property, Object oldValue, Object newValue) {
            // Exposes the protected firePropertyChange so a check can send any property name and
            // values.
            firePropertyChange(property, oldValue, newValue);
        }
    }

    @Test
    public void makeCommittableAsksTheWorkspaceToMakeReadOnlyFilesEditable() throws Throwable {
        result("checkMakeCommittableAsksTheWorkspaceToMakeReadOnlyFilesEditable");
    }

    static void checkMakeCommittableAsksTheWorkspaceToMakeReadOnlyFilesEditable(Shell shell) throws Exception {
        IFile file = javaProject.getProject().getFile("locked.txt");
        file.create(new java.io.ByteArrayInputStream("x".getBytes()), true, null);
        String path = file.getLocation().toOSString();
        // the tests run as root, for whom only an immutable file is not writable
        org.junit.Assume.assumeTrue(new ProcessBuilder("chattr", "+i", path).start().waitFor() == 0);
        try {
            // Refreshing lets the workspace pick up the immutable flag before isReadOnly is
            // asserted.
            file.refreshLocal(org.eclipse.core.resources.IResource.DEPTH_ZERO, null);
            assertTrue(file.isReadOnly());
            IStatus status = PluginUtils.makeCommittable(new org.eclipse.core.resources.IResource[] {file}, null);
            assertEquals(IStatus.ERROR, status.getSeverity());
            assertEquals("the team validator's read-only code", 279, status.getCode());
            assertEquals(279, PluginUtils.validateEdit(null, new IFile[] {file}).getCode());
        } finally {
            // Cleared in finally so the file stays deletable even when an assertion fails.
            new ProcessBuilder("chattr", "-i", path).start().waitFor();
        }
    }

    @Test
    public void editingABreakpointNeedsItsHiddenMethodName() throws Throwable {
        result("checkEditingABreakpointNeedsItsHiddenMethodName");
    }

    static void checkEditingABreakpointNeedsItsHiddenMethodName(Shell shell) throws Exception {
        // A null breakpoint makes editBreakPoint return false.
        assertFalse(PluginUtils.editBreakPoint(shell, null, false));
        org.eclipse.debug.core.model.IBreakpoint breakpoint = org.eclipse.jdt.debug.core.JDIDebugModel
                .createLineBreakpoint(javaProject.getProject(), "p.Target", 4, -1, -1, 0, true, null);
        try {
            PluginUtils.editBreakPoint(shell, breakpoint, true);
            fail("the property page manager's class name is hidden");
        } catch (NoClassDefFoundError expected) {
        }
    }
}
