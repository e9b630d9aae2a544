/*
 * Starts an Equinox framework inside the test JVM once, and builds Java projects in its workspace.
 * start() turns every bundle jar on the class path into an osgi.bundles entry installed by
 * reference, giving the bundles named in LEVELS and EXTRA_LEVELS a start level and a start flag.
 * createJavaProject calls start() and then jreStub(), which needs the temporary directory that
 * start() creates. All state is static, and start() and jreStub() are synchronized, so concurrent
 * callers share one framework and one stub jar.
 */
package com.lanvotro.eclipse.core.host;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.adaptor.EclipseStarter;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.osgi.framework.BundleContext;

import com.lanvotro.eclipse.core.util.PluginUtils;

/**
 * The Eclipse 3.3 platform, started in this JVM once: Equinox with every bundle jar of the
 * class path installed by reference, and the bundles the jobs need started. The bundles and the
 * test code share one copy of every class (the app class loader is every bundle's parent).
 */
public final class EclipsePlatform {
    /**
     * Set by the first successful start and returned by every later call, which makes start
     * idempotent.
     */
    private static BundleContext context;
    /**
     * Temporary root for the install, configuration, workspace and user areas and for the stub
     * jar; null until start runs.
     */
    private static Path tmp;
    private static File jreStub;

    /** Start levels of the bundles to start: lazy activation never fires for classes the app loader loads. */
    public static final Map<String, Integer> LEVELS = new LinkedHashMap<String, Integer>();
    static {
        // Lower levels start first: the common bundle at 2 comes before resources at 5 and JDT
        // core at 6, and launching starts last at 8.
        LEVELS.put("org.eclipse.equinox.common", 2);
        LEVELS.put("org.eclipse.equinox.registry", 3);
        LEVELS.put("org.eclipse.equinox.preferences", 3);
        LEVELS.put("org.eclipse.core.jobs", 3);
        LEVELS.put("org.eclipse.core.contenttype", 3);
        LEVELS.put("org.eclipse.equinox.app", 3);
        LEVELS.put("org.eclipse.core.runtime.compatibility.auth", 3);
        LEVELS.put("org.eclipse.core.runtime", 4);
        LEVELS.put("org.eclipse.core.filesystem", 4);
        LEVELS.put("org.eclipse.core.expressions", 4);
        LEVELS.put("org.eclipse.core.variables", 4);
        LEVELS.put("org.eclipse.core.resources", 5);
        LEVELS.put("org.eclipse.jdt.core", 6);
        LEVELS.put("org.eclipse.debug.core", 6);
        LEVELS.put("org.eclipse.jdt.debug", 7);
        LEVELS.put("org.eclipse.jdt.launching", 8);
    }

    /** Bundles started besides, e.g. the workbench's (set before the first start). */
    public static final Map<String, Integer> EXTRA_LEVELS = new HashMap<String, Integer>();

    /** Extra bundle locations, e.g. the test classes as a bundle. */
    public static final List<String> EXTRA = new ArrayList<String>();

    /**
     * These bundles are installed but never marked to start, even when a start level maps their
     * name.
     */
    private static final Set<String> NO_START = new HashSet<String>(Arrays.asList("org.eclipse.swt",
            "org.eclipse.swt.gtk.linux.x86_64", "com.ibm.icu", "org.eclipse.text", "org.eclipse.core.commands"));

    private EclipsePlatform() {
    }

    public static synchronized BundleContext start() throws Exception {
        if (context != null) {
            return context;
        }
        tmp = Files.createTempDirectory("eclipse33");
        // A copy, so EXTRA_LEVELS can override LEVELS for a name without changing LEVELS itself.
        Map<String, Integer> levels = new LinkedHashMap<String, Integer>(LEVELS);
        levels.putAll(EXTRA_LEVELS);
        // Under Maven Surefire the test class path comes from its property; otherwise the JVM
        // class path is used.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        StringBuilder bundles = new StringBuilder();
        for (String entry : cp.split(File.pathSeparator)) {
            File f = new File(entry);
            if (!f.isFile() || !f.getName().endsWith(".jar")) {
                continue;
            }
            String name;
            try (JarFile jar = new JarFile(f)) {
                Manifest mf = jar.getManifest();
                name = mf == null ? null : mf.getMainAttributes().getValue("Bundle-SymbolicName");
            }
            // Jars without a symbolic name are not bundles, and the org.eclipse.osgi framework
            // jars are not installed.
            if (name == null || name.startsWith("org.eclipse.osgi")) {
                continue;
            }
            // Drops the directives after the first semicolon, so
            // org.eclipse.jdt.core;singleton:=true gives org.eclipse.jdt.core.
            name = name.split(";")[0].trim();
            // Each entry reads like reference:file:/path/x.jar, so the bundle is installed in
            // place rather than copied.
            bundles.append(bundles.length() > 0 ? "," : "").append("reference:").append(f.toURI());
            Integer level = levels.get(name);
            if (level != null && !NO_START.contains(name)) {
                // A bundle to start gets an entry such as reference:file:/path/x.jar@6:start. The
                // others take the default start level of 4 and are only installed.
                bundles.append('@').append(level).append(":start");
            }
        }
        // Extra locations are appended verbatim, with no start level added.
        for (String e : EXTRA) {
            bundles.append(',').append(e);
        }
        Map<String, String> p = new HashMap<String, String>();
        p.put("osgi.ws", "gtk");
        p.put("osgi.os", "linux");
        p.put("osgi.arch", "x86_64");
        p.put("osgi.bundles", bundles.toString());
        // The framework start level of 10 is above every level in LEVELS, so all the marked
        // bundles get started.
        p.put("osgi.bundles.defaultStartLevel", "4");
        p.put("osgi.startLevel", "10");
        p.put("osgi.install.area", tmp.resolve("install").toUri().toString());
        p.put("osgi.configuration.area", tmp.resolve("configuration").toUri().toString());
        p.put("osgi.instance.area", tmp.resolve("workspace").toUri().toString());
        p.put("osgi.user.area", tmp.resolve("user").toUri().toString());
        // A clean start discards any cached configuration. No application is run, and the
        // framework stays up after startup returns.
        p.put("osgi.clean", "true");
        p.put("eclipse.ignoreApp", "true");
        p.put("osgi.noShutdown", "true");
        // With the app loader as parent and boot delegation for every package, bundles resolve
        // classes through the loader the tests use, which gives the single shared copy of each
        // class.
        p.put("osgi.parentClassloader", "app");
        p.put("org.osgi.framework.bootdelegation", "*");
        // Equinox 3.3 has no Java 17 profile; without one the system bundle exports no javax.* packages
        p.put("osgi.java.profile", "jar:" + EclipseStarter.class.getProtectionDomain().getCodeSource().getLocation()
                + "!/JavaSE-1.6.profile");
        EclipseStarter.setInitialProperties(p);
        // The console log option sends framework log entries to the console.
        context = EclipseStarter.startup(new String[] {"-consoleLog"}, null);
        return context;
    }

    /** An API-only copy of the JDK's classes that JDT 3.3 can read, made once. */
    public static synchronized File jreStub() throws Exception {
        // Needs start to have run first, because the stub is written into tmp.
        if (jreStub == null) {
            jreStub = JreStubJar.create(tmp.resolve("jre-stub.jar")).toFile();
        }
        return jreStub;
    }

    /** A Java project with a source folder "src", the JDK's API as its library and the given files (path, text). */
    public static IJavaProject createJavaProject(String name, String... files) throws Exception {
        start();
        // The workspace is available only once start has brought up the resources bundle.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
        project.create(null);
        project.open(null);
        IProjectDescription description = project.getDescription();
        description.setNatureIds(new String[] {JavaCore.NATURE_ID});
        project.setDescription(description, null);
        IFolder src = project.getFolder("src");
        src.create(true, true, null);
        IJavaProject javaProject = JavaCore.create(project);
        // The class path holds only the src folder and the stub jar, with output going to the
        // project's bin folder.
        javaProject.setRawClasspath(new IClasspathEntry[] {JavaCore.newSourceEntry(src.getFullPath()),
            JavaCore.newLibraryEntry(new org.eclipse.core.runtime.Path(jreStub().getAbsolutePath()), null, null)},
                project.getFullPath().append("bin"), null);
        // files holds path and text pairs, so it must have an even length; each path is relative
        // to src, for example shop/Cart.java.
        for (int i = 0; i < files.length; i += 2) {
            IFile file = src.getFile(files[i]);
            // The parent folder, such as src/shop, is made before the file is created in it.
            PluginUtils.mkdirs((IFolder) file.getParent());
            // The text is stored as UTF-8 bytes.
            file.create(new ByteArrayInputStream(files[i + 1].getBytes("UTF-8")), true, null);
        }
        return javaProject;
    }
}
