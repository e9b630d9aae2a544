/*
 * JUnit 4 tests that run PluginUtils, CancellableWorkspaceJob and DotAgitatorFile against a live
 * Eclipse workspace and its debug and launching plug-ins. One Java project is created by
 * createProject before the tests run, and every test reaches it through the static fields, so
 * folders, files and breakpoints one test adds stay there for the others. Tests that attach a log
 * listener, a log handler, a test flag or a system property undo it in a finally block, so a
 * failed assertion does not change what later tests see. Expected exceptions are checked with the
 * try, fail, catch pattern.
 */
package com.lanvotro.eclipse.core.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.debug.core.IJavaLineBreakpoint;
import org.eclipse.jdt.debug.core.IJavaMethodBreakpoint;
import org.eclipse.jdt.debug.core.JDIDebugModel;
import org.eclipse.jdt.launching.IVMInstall;
import org.eclipse.jdt.launching.IVMInstallType;
import org.eclipse.jdt.launching.JavaRuntime;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvotro.common.util.LanvotroGUILogger;
import com.lanvotro.eclipse.core.resources.DotAgitatorFile;
import com.lanvotro.eclipse.core.host.EclipsePlatform;

/** Workspace, plug-in, debug and launching helpers and the settings file in the Eclipse 3.3 platform. */
public class WorkspaceTest {
    /**
     * Set once by createProject and then only read; nothing here resets the project between tests.
     */
    static IJavaProject javaProject;
    static IProject project;

    @BeforeClass
    public static void createProject() throws Exception {
        javaProject = EclipsePlatform.createJavaProject("work", "p/Target.java",
                "package p;\npublic class Target {\n    public void run(int times) {\n        times++;\n    }\n}\n");
        project = javaProject.getProject();
    }

    /** A job that runs until it is cancelled. */
    static class WaitingJob extends CancellableWorkspaceJob {
        /**
         * Counted by onInterval, so a positive value shows the base class called back while the
         * job was running.
         */
        int intervals;
        /**
         * Set by doCancel to the monitor it was given; the work loop stops as soon as this is
         * non-null.
         */
        IProgressMonitor cancelled;

        WaitingJob() {
            // The second argument goes to CancellableWorkspaceJob; the test only needs onInterval
            // to run at least once within its 200 ms wait.
            super("waiting", 20);
        }

        protected void onInterval() {
            intervals++;
        }

        protected void doCancel(IProgressMonitor monitor) {
            cancelled = monitor;
        }

        protected IStatus runInWorkspaceEx(IProgressMonitor monitor) {
            // A ten-second deadline keeps the job from looping forever if doCancel is never
            // called; the job then returns OK and the test's assertions fail rather than hang.
            long end = System.currentTimeMillis() + 10000;
            while (cancelled == null && System.currentTimeMillis() < end) {
                try {
                    // Sleeping 10 ms between checks of cancelled avoids a busy wait; an interrupt
                    // is treated as a cancel.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return Status.CANCEL_STATUS;
                }
            }
            // CANCEL when doCancel ran, OK when the deadline passed first; the test expects the
            // CANCEL severity.
            return cancelled == null ? Status.OK_STATUS : Status.CANCEL_STATUS;
        }
    }

    @Test
    public void cancellingTheJobsMonitorCallsDoCancelAfterPolling() throws Exception {
        WaitingJob job = new WaitingJob();
        job.schedule();
        // Gives the job time to start and be called back at least once before it is cancelled.
        Thread.sleep(200);
        assertTrue(job.intervals > 0);
        job.cancel();
        // join blocks until the job has finished, so cancelled and the result are final when they
        // are read below.
        job.join();
        assertNotNull(job.cancelled);
        assertTrue(job.cancelled.isCanceled());
        assertEquals(IStatus.CANCEL, job.getResult().getSeverity());
        // Job.NONE means the job is no longer waiting, sleeping or running.
        assertEquals(Job.NONE, job.getState());
    }

    @Test
    public void resourcesAreFoundMadeAndValidated() throws Exception {
        IFolder deep = project.getFolder(new Path("a/b/c"));
        // mkdirs has to create every missing ancestor, a and a/b, as well as c itself.
        PluginUtils.mkdirs(deep);
        assertTrue(deep.exists() && deep.getParent().exists());
        File location = deep.getLocation().toFile();
        // Maps a file-system directory back to its workspace container; the project's own location
        // maps to the project.
        assertEquals(deep, PluginUtils.getEclipseContainer(project, location));
        assertEquals(project, PluginUtils.getEclipseContainer(project, project.getLocation().toFile()));
        try {
            PluginUtils.getEclipseContainer(project, new File("/"));
            fail("a folder outside the project is logged under the hidden plug-in id, which no status takes");
        } catch (IllegalArgumentException expected) {
        }
        IFile file = deep.getFile("x.txt");
        // With force set to true, creation goes ahead even when the workspace is out of sync with
        // the file system.
        file.create(new ByteArrayInputStream("x".getBytes()), true, null);
        File real = file.getLocation().toFile();
        assertEquals(file, PluginUtils.getEclipseFile(project, real));
        assertEquals(Arrays.asList(file), Arrays.asList(PluginUtils.getEclipseFiles(project, Arrays.asList(real))));
        // A null list gives an empty array, not null.
        assertEquals(0, PluginUtils.getEclipseFiles(project, null).length);
        // A path outside the project still yields a file handle, only one that does not exist, so
        // callers must check exists().
        assertFalse("a file outside the project", PluginUtils.getEclipseFile(project, new File("/tmp/none.txt")).exists());
        assertEquals(real.getCanonicalFile(), PluginUtils.getFile(file));
        assertEquals(real.getCanonicalPath(), PluginUtils.getCanonicalPath(file));
        assertEquals(real.getCanonicalPath(), PluginUtils.makeRealAbsolutePath(file.getFullPath()));
        // A workspace path that names no resource still resolves: work/none becomes the canonical
        // form of /work/none.
        assertEquals(new File("/work/none").getCanonicalPath(), PluginUtils.makeRealAbsolutePath(new Path("work/none")));
        // With a null context, validating an edit of an existing file returns an OK status.
        assertTrue(PluginUtils.validateEdit(null, new IFile[] {file}).isOK());
        try {
            PluginUtils.makeCommittable(new IResource[] {file, deep}, null);
            fail("its OK status names the hidden plug-in id, which no status takes");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void classPathHelpersNeedTheHiddenNatureId() throws Exception {
        try {
            PluginUtils.appendToClassPath(project, "/work/gen", null);
            fail("the Java nature's id is hidden");
        } catch (NullPointerException expected) {
        }
        try {
            // The library path helper fails the same way as appendToClassPath, with a
            // NullPointerException.
            PluginUtils.appendToLibPath(project, new Path("/work/lib.jar"), null, null);
            fail();
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void pluginsExtensionsAndStatusesAreReadFromThePlatform() throws Exception {
        // Returns a local file-system path to a file packaged in the named bundle.
        Path pluginXml = PluginUtils.findFileInPlugin("org.eclipse.jdt.core", "plugin.xml");
        assertTrue(pluginXml.toFile().isFile());
        assertTrue(PluginUtils.isActivated("org.eclipse.core.resources"));
        // isActivated is false for com.ibm.icu in this platform and for an id that no bundle has,
        // so an unknown id does not throw.
        assertFalse(PluginUtils.isActivated("com.ibm.icu"));
        assertFalse(PluginUtils.isActivated("no.such.bundle"));
        // The run element of the Java nature's extension names the nature's class in its class
        // attribute, which createExtension instantiates.
        IConfigurationElement run = Platform.getExtensionRegistry()
                .getExtension("org.eclipse.core.resources.natures", "org.eclipse.jdt.core.javanature")
                .getConfigurationElements()[0].getChildren("run")[0];
        assertTrue(PluginUtils.createExtension(run, "class") instanceof IProjectNature);
        try {
            // An attribute the element lacks raises CoreException instead of returning null.
            PluginUtils.createExtension(run, "nothing");
            fail();
        } catch (CoreException expected) {
        }
        assertEquals("no section is listed under the hidden extension point", System.getProperty("line.separator"),
                PluginUtils.getSystemSummary());
        // The result is an empty array, not null, even though one of the ids names no bundle.
        assertEquals(0, PluginUtils.getClassPathForPlugins(new String[] {"org.eclipse.jdt.core", "no.such.bundle"}).length);
        // The status gets ERROR severity and takes its message from the exception's message.
        IStatus status = PluginUtils.makeStatus(new IllegalStateException("broken"), "id");
        assertEquals(IStatus.ERROR, status.getSeverity());
        assertEquals("broken", status.getMessage());
        assertEquals("ab", PluginUtils.urlEncodeForSpaces("a b".toCharArray()));
        assertEquals("it's", PluginUtils.quoteMessage("it's"));
        // A null first argument and the parameter type list select the static
        // String.valueOf(Object), which is called by reflection with the boxed 7.
        assertEquals("7", PluginUtils.eval(null, "java.lang.String", "valueOf", new String[] {"java.lang.Object"},
                null, new Object[] {new Integer(7)}));
    }

    @Test
    public void logsGoToThePlatformLogAndTheDiagnosticLog() throws Exception {
        // Collects every status that reaches the platform log while the listener is attached.
        final List<IStatus> logged = new ArrayList<IStatus>();
        // Collects every record that reaches the diagnostic logger while the handler is attached.
        final List<LogRecord> diagnostics = new ArrayList<LogRecord>();
        ILogListener listener = new ILogListener() {
            public void logging(IStatus status, String plugin) {
                logged.add(status);
            }
        };
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                diagnostics.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        // A CoreException carries its own status, which logExceptionInfo is expected to log
        // unchanged.
        CoreException core = new CoreException(new Status(IStatus.WARNING, "x", 1, "core", null));
        Platform.addLogListener(listener);
        LanvotroGUILogger.getDiagnosticLog().addHandler(handler);
        try {
            PluginUtils.log("problem", "org.eclipse.jdt.core");
            PluginUtils.logInfo("note", "org.eclipse.jdt.core");
            PluginUtils.logExceptionInfo(new IllegalStateException("state"), "org.eclipse.jdt.core");
            PluginUtils.logExceptionInfo(core, "org.eclipse.jdt.core");
            // The IOException reaches only the diagnostic log, which is why four platform entries
            // but five diagnostic records are expected.
            PluginUtils.logExceptionInfo(new java.io.IOException("io"), "org.eclipse.jdt.core");
        } finally {
            // Removed in finally so that a failing call does not leave the listener and handler
            // attached for later tests.
            Platform.removeLogListener(listener);
            LanvotroGUILogger.getDiagnosticLog().removeHandler(handler);
        }
        assertEquals(4, logged.size());
        assertEquals("problem", logged.get(0).getMessage());
        assertEquals(IStatus.INFO, logged.get(1).getSeverity());
        assertEquals("state", logged.get(2).getMessage());
        // assertSame checks that the exact status object from the CoreException was logged, not a
        // copy or a wrapper.
        assertSame(core.getStatus(), logged.get(3));
        // Each of the five calls writes one diagnostic record, and the IOException's comes last.
        assertEquals(5, diagnostics.size());
        assertEquals("io", diagnostics.get(4).getMessage());
        try {
            // In test mode, displayExceptionInfo throws UtilException with the exception's
            // toString text as its message; the flag is reset in finally.
            PluginUtils.setUnderTest(true);
            PluginUtils.displayExceptionInfo(null, new IllegalStateException("shown"), "org.eclipse.jdt.core");
            fail();
        } catch (UtilException expected) {
            assertEquals("java.lang.IllegalStateException: shown", expected.getMessage());
        } finally {
            PluginUtils.setUnderTest(false);
        }
    }

    @Test
    public void duplicateBreakpointsOfTheSameMethodOrLineAreRemoved() throws Exception {
        // The project is built before any breakpoints are created on its source.
        project.build(IncrementalProjectBuilder.FULL_BUILD, null);
        IResource target = project.getFile("src/p/Target.java");
        IJavaMethodBreakpoint candidate = JDIDebugModel.createMethodBreakpoint(target, "p.Target", "run", "(I)V",
                true, false, false, 3, -1, -1, 0, true, null);
        // Differs from candidate only in its exit flag, so it counts as the same method and is
        // removed.
        IJavaMethodBreakpoint same = JDIDebugModel.createMethodBreakpoint(target, "p.Target", "run", "(I)V",
                true, true, false, 3, -1, -1, 0, true, null);
        // Same method name with the signature (J)V, taking a long, so it is kept.
        IJavaMethodBreakpoint other = JDIDebugModel.createMethodBreakpoint(target, "p.Target", "run", "(J)V",
                true, false, false, 3, -1, -1, 0, true, null);
        IJavaLineBreakpoint sameLine = JDIDebugModel.createLineBreakpoint(target, "p.Target", 3, -1, -1, 0, true, null);
        IJavaLineBreakpoint otherLine = JDIDebugModel.createLineBreakpoint(target, "p.Target", 4, -1, -1, 0, true, null);
        // These breakpoints differ from candidate in resource, type name or method name, and all
        // are kept.
        IJavaLineBreakpoint otherFile = JDIDebugModel.createLineBreakpoint(project, "p.Other", 3, -1, -1, 0, true, null);
        IJavaMethodBreakpoint otherType = JDIDebugModel.createMethodBreakpoint(project, "p.Other", "run", "(I)V",
                true, false, false, 3, -1, -1, 0, true, null);
        IJavaMethodBreakpoint otherName = JDIDebugModel.createMethodBreakpoint(target, "p.Target", "walk", "(I)V",
                true, false, false, 3, -1, -1, 0, true, null);
        PluginUtils.removeDupliateMethodBreakpoints(candidate);
        // Reads back every breakpoint still registered after the removal.
        List<IBreakpoint> left = Arrays.asList(DebugPlugin.getDefault().getBreakpointManager().getBreakpoints());
        assertTrue(left.contains(candidate));
        assertFalse(left.contains(same));
        assertTrue(left.contains(other));
        assertFalse(left.contains(sameLine));
        assertTrue(left.contains(otherLine));
        assertTrue(left.containsAll(Arrays.asList(otherFile, otherType, otherName)));
    }

    /**
     * Eclipse 3.3 detects the running JRE by its boot class path, which Java 17 no longer has: the
     * detected JRE is a directory whose bin/java runs this JVM with the API copy as that path.
     */
    @Test
    public void aJreInstallIsMadeOnceForTheDetectedLocation() throws Exception {
        // Canonical so that it compares equal to the canonical locations that installs() returns,
        // even when the temporary directory is reached through a link.
        File home = java.nio.file.Files.createTempDirectory("jre").toFile().getCanonicalFile();
        File exe = new File(home, "bin/java");
        exe.getParentFile().mkdirs();
        // The script runs the current JVM with its boot class path property set to
        // EclipsePlatform.jreStub() and passes every other argument on.
        java.nio.file.Files.write(exe.toPath(), ("#!/bin/sh\nexec " + System.getProperty("java.home")
                + "/bin/java -Dsun.boot.class.path=" + EclipsePlatform.jreStub() + " \"$@\"\n").getBytes());
        // Without the execute bit the platform could not run the script when it probes the JRE.
        exe.setExecutable(true);
        assertFalse(installs().contains(home));
        String realHome = System.getProperty("java.home");
        // createAgitatorJREInstall detects the JRE from java.home, so the property is pointed at
        // the temporary directory; it is restored in finally because other code in this JVM reads
        // it.
        System.setProperty("java.home", home.getPath());
        try {
            PluginUtils.createAgitatorJREInstall();
            List<File> after = installs();
            assertTrue(home + " in " + after, after.contains(home));
            // A second call must leave the list of installs unchanged, so the install is not
            // duplicated.
            PluginUtils.createAgitatorJREInstall();
            assertEquals(after, installs());
            IVMInstall install = JavaRuntime.getVMInstallType("org.eclipse.jdt.internal.debug.ui.launcher.StandardVMType")
                    .getVMInstalls()[after.indexOf(home)];
            // The install is named after the last segment of its directory.
            assertEquals(home.getName(), install.getName());
        } finally {
            System.setProperty("java.home", realHome);
        }
    }

    /**
     * Flattens the install locations of every VM install type into one list, each made canonical
     * so it compares equal to home.
     */
    private static List<File> installs() throws Exception {
        List<File> locations = new ArrayList<File>();
        IVMInstallType[] types = JavaRuntime.getVMInstallTypes();
        for (int i = 0; i < types.length; i++) {
            IVMInstall[] installs = types[i].getVMInstalls();
            for (int j = 0; j < installs.length; j++) {
                locations.add(installs[j].getInstallLocation().getCanonicalFile());
            }
        }
        return locations;
    }

    @Test
    public void settingsFileNeedsItsHiddenName() throws Exception {
        assertEquals("", DotAgitatorFile.DOT_AGITATOR_NAME);
        try {
            new DotAgitatorFile(project);
            fail("a project's file of an empty name is no file");
        } catch (IllegalArgumentException expected) {
        }
        // getRequiredProjects returns an empty array, not null, for this project.
        assertEquals(0, DotAgitatorFile.getRequiredProjects(project).length);
        StringWriter text = new StringWriter();
        PrintWriter out = new PrintWriter(text);
        // writeElement escapes < as &lt; and & as &amp; in the value, and ends the output with the
        // line separator.
        DotAgitatorFile.writeElement(out, "libPath", "a<b & c");
        // A null value writes nothing at all, not even the element name.
        DotAgitatorFile.writeElement(out, "none", null);
        out.flush();
        assertEquals("libPatha&lt;b &amp; clibPath" + System.getProperty("line.separator"), text.toString());
    }
}
