/*
 * Reads and writes a per-project XML settings file at the root of an Eclipse project. The file
 * holds a working directory, a test-generation source folder, JVM arguments, an extra library
 * path, enabled plugins, exclusion patterns and two flags. The constructor resolves the project
 * location, refreshes the file if it is out of sync, calls parse to fill the fields, applies the
 * default working directory, and then creates and hides internal folders. Getters supply defaults
 * for unset values, setters and clear methods change only the in-memory state, and save rewrites
 * the whole file from that state. getCompleteRuntimeClassPath builds a new instance for each
 * required or referenced project to gather their extra library paths.
 */
package com.lanvotro.eclipse.core.resources;

import com.lanvotro.common.util.LanvotroProperties;
import com.lanvotro.common.util.ArrayUtil;
import com.lanvotro.common.util.GUID;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.common.util.ReaderInputStream;
import com.lanvotro.common.util.StringUtility;
import com.lanvotro.common.util.XMLUtility;
import com.lanvotro.eclipse.core.LanvotroException;
import com.lanvotro.eclipse.core.util.PluginUtils;
import com.lanvotro.lib.NoObfuscation;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DotAgitatorFile implements NoObfuscation {

    /**
     * Element names, defaults and file names below are final static strings assigned in the second
     * static block near the end of the class, which runs after decodedStrings is filled.
     */
    public static final String DOT_AGITATOR_NAME;
    private static final String SCENARIO_DIR_NAME_DEFAULT;
    private static final String SCENARIO_DIR_NAME;
    private static final String CONFIG_DIR_NAME_DEFAULT;
    private static final String CONFIG_DIR_NAME;
    public static final String LANVOTRO_DIR;
    private static final String TEST_GEN_SOURCE_DIR;
    private static final String RUN_DIR;
    private static final String LANVOTRO_DIR_DEFAULT;
    protected static final String VERSION;
    protected static final String VERSION_STR;
    protected static final String UID;
    protected static final String JAVA_ARGS;
    protected static final String TEST_GEN_JAVA_ARGS;
    protected static final String LIB_PATH;
    protected static final String EXPERT_PLUGINS;
    protected static final String EXPERT_PLUGIN;
    protected static final String PATTERN;
    private static final String DEFAULT_TEST_GEN_VM_ARGS;
    private static final String ROOT;
    /**
     * Handle to the settings file in the project root; set once in the constructor and used by
     * parse, save and exists.
     */
    private IFile dotAgitatorFile = null;
    /**
     * Initial JVM arguments come from decodedStrings, which the first static block fills before
     * any instance exists; clearJavaArgs restores the same value.
     */
    private String javaArgs = decodedStrings[2];
    /**
     * Absolute path of the working directory; parse resolves a relative stored value against the
     * project location, and the constructor falls back to the default name under the project when
     * nothing set it.
     */
    private String lanvotroDir;
    private String testGenVMArgs = DEFAULT_TEST_GEN_VM_ARGS;
    /**
     * Stored form of the extra library path, with entries relative to the parent of the working
     * directory; getExtraLibPath expands it to absolute paths.
     */
    private String extraLibPath = "";
    /**
     * True after setExtraLibPath changes the path, until parse reads the element again or save
     * writes it, so callers can detect an unsaved library path.
     */
    private boolean libPathDirty = false;
    private String runInDirectory;
    private String configDirName;
    /**
     * Canonical project location, or the absolute one when canonicalization throws; the base for
     * relative working and source directories.
     */
    private String eclipseProjectLocation;
    private GUID guid;
    /**
     * Null means no plugin element was read or set; getEnabledPlugins then returns an empty set.
     */
    private Set pluginNames;
    private String scenarioDirName;
    /**
     * Kept relative to the project location; an absolute value from the file is converted in
     * parse.
     */
    private String testGenSourceFolder;
    /**
     * Cached by getDefaultTestGenSourceFolder on first use.
     */
    private String defaultTestGenSourceFolder;
    private IProject eclipseProject;
    public static final String CHARGEBACK_CODE;
    private String chargebackCode = "";
    public static final String DOC_TYPE;
    private static final String EXCLUSION_PATTERNS;
    /**
     * Null means defaults apply and an empty set means no patterns; both states survive a save and
     * parse round trip because an empty set is still written.
     */
    private Set exclusionPatterns;
    public static final String GENERATE_WITHOUT_AGGRESSSIVE_MOCKS;
    private boolean generateWithoutAggressiveMocks;
    public static final String JUNIT4_DEVELOPER_DASHBOARD_ENABLED;
    private boolean junit4ForDeveloperDashboardEnabled;
    private static final Set DEFAULT_EXCLUDES;


    /**
     * Reading happens here, so each new instance reflects the file's current content; a missing
     * file leaves every field at its default and the file is not created.
     */
    public DotAgitatorFile(IProject eclipseProject) throws LanvotroException {
        this.eclipseProject = eclipseProject;
        dotAgitatorFile = eclipseProject.getFile(DOT_AGITATOR_NAME);
        try {
            // Canonicalizing may throw for unusual locations; falling back to the absolute path
            // keeps construction going.
            eclipseProjectLocation = IOUtility.getCanonicalPath(eclipseProject.getLocation().toFile());
        } catch (Exception ex) {
            eclipseProjectLocation = eclipseProject.getLocation().toFile().getAbsolutePath();
        }

        // Refreshing first makes parse read what is currently on disk rather than a stale
        // workspace copy.
        if (!dotAgitatorFile.isSynchronized(IResource.DEPTH_ZERO)) {
            try {
                dotAgitatorFile.refreshLocal(IResource.DEPTH_ZERO, new NullProgressMonitor());
            } catch (CoreException ex) {
                throw new LanvotroException(decodedStrings[17], ex);
            }
        }

        try {
            parse();
        } catch (Exception ex) {
            // Any parse failure, including malformed XML, becomes a LanvotroException carrying the
            // file's OS path and the original message; the cause itself is not attached.
            throw new LanvotroException(
                decodedStrings[18] + dotAgitatorFile.getLocation().toOSString() + " " + ex.getMessage());
        } finally {
            // Runs before any parse exception propagates, so lanvotroDir is filled on success and
            // on failure alike.
            if (StringUtility.nullOrEmpty(lanvotroDir)) {
                lanvotroDir =
                    eclipseProjectLocation + File.separator + LANVOTRO_DIR_DEFAULT;
            }
        }

        try {
            // Failures while preparing internal folders are only logged, so they never make
            // construction fail.
            hideInternalDirs();
        } catch (Exception ex) {
            PluginUtils.logExceptionInfo(ex, decodedStrings[7]);
        }
    }


  // True when the project has a source folder at the project root.
  private boolean hasSourceFolderAtRoot(IProject project) {
    try {
      // Any failure, including a missing nature or an unresolvable classpath, is logged and
      // reported as false.
      IClasspathEntry[] path = ((IJavaProject)project.getNature(decodedStrings[15])).getResolvedClasspath(false);
      for (int i = 0; i < path.length; i++) {
        // A source entry is the project itself when nothing is left after dropping its first
        // segment: "/Proj" leaves an empty rest and returns true, while "/Proj/src" leaves "src"
        // and is skipped.
        if (path[i].getEntryKind() == IClasspathEntry.CPE_SOURCE &&
            StringUtility.nullOrEmpty(path[i].getPath().removeFirstSegments(1).toString()))
          return true;
      }
      return false;
    } catch (Exception ce) {
      PluginUtils.logExceptionInfo(ce, decodedStrings[7]);
      return false;
    }
  }


    public boolean exists() {
        return dotAgitatorFile.exists();
    }


    public IFile getIFile() {
        return dotAgitatorFile;
    }


    /**
     * Converts the workspace handle to a file-system File through PluginUtils.
     */
    public File getFile() {
        return PluginUtils.getFile(dotAgitatorFile);
    }


    /**
     * Walks only the direct element children of the root, matching names case-insensitively; text
     * and comment nodes and unknown elements are ignored, and a repeated element overwrites the
     * earlier value.
     */
    private void parse() throws Exception {
        if (!dotAgitatorFile.exists()) {
            return;
        }
        Document doc = XMLUtility.parse(dotAgitatorFile.getContents());
        Element root = (Element) doc.getChildNodes().item(0);
        NodeList children = root.getChildNodes();
        
        boolean junit4DashboardFlagNotSet = true;

        for (int i = 0; i < children.getLength(); i++) {
            if (children.item(i).getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element child = (Element) children.item(i);
            String name = child.getNodeName();
            String value = XMLUtility.getValueOfTextNode(child);
            // Separators are normalized for every element, though only the path-valued branches
            // use the result.
            String localizedFilePath = getLocalizedFilePath(value);
            // Absolute working directories are kept as read; relative ones are anchored at the
            // project location, so "build/x" in a project at /ws/p becomes /ws/p/build/x on Unix.
            if (name.equalsIgnoreCase(LANVOTRO_DIR)) {
            	File lanvotroDir = new File(localizedFilePath);
                if (lanvotroDir.isAbsolute()) {
                setLanvotroDir(localizedFilePath);
            	}
            	else {
            		setLanvotroDir(eclipseProjectLocation + File.separator + localizedFilePath); 
            	}
            } else if (name.equalsIgnoreCase(TEST_GEN_SOURCE_DIR)) {
            	File testGenSourceDir = new File(localizedFilePath);
            	if (!testGenSourceDir.isAbsolute()) {
                	setTestGenSourceFolder(localizedFilePath);
            	}
            	else {
            		setTestGenSourceFolder(IOUtility.createRelativePath(localizedFilePath, eclipseProjectLocation));
            	}
            } else if (name.equalsIgnoreCase(CHARGEBACK_CODE)) {
                setChargebackCode(value);
            } else if (name.equalsIgnoreCase(JAVA_ARGS)) {
                setJavaArgs(value);
            } else if (name.equalsIgnoreCase(TEST_GEN_JAVA_ARGS)) {
                setTestGenJavaArgs(value);
            } else if (name.equalsIgnoreCase(LIB_PATH)) {
                // Stored as read and marked clean, because it now matches the file.
                extraLibPath = (localizedFilePath == null) ? "" : localizedFilePath;
                libPathDirty = false;
            } else if (name.equalsIgnoreCase(RUN_DIR)) {
                setRunInDirectory(localizedFilePath);
            } else if (CONFIG_DIR_NAME.equalsIgnoreCase(name)) {
                configDirName = localizedFilePath;
            } else if (UID.equalsIgnoreCase(name)) {
                guid = GUID.fromString(value);
            } else if (EXPERT_PLUGINS.equalsIgnoreCase(name)) {
                parseEnabledExpertPlugins(child);
            } else if (SCENARIO_DIR_NAME.equalsIgnoreCase(name)) {
                scenarioDirName = localizedFilePath;
            } else if (EXCLUSION_PATTERNS.equalsIgnoreCase(name)) {
                parseExclusionPatterns(child);
            } else if (JUNIT4_DEVELOPER_DASHBOARD_ENABLED.equalsIgnoreCase(name)) {
            	// Boolean.valueOf yields true only for "true" in any case; any other text,
            	// including empty or missing text, turns the flag off.
            	setJunit4ForDeveloperDashboardEnabled(Boolean.valueOf(value).booleanValue());
            	junit4DashboardFlagNotSet = false;
            } else if(GENERATE_WITHOUT_AGGRESSSIVE_MOCKS.equalsIgnoreCase(name)) {
            	setGenerateWithoutAggressiveMocks(Boolean.valueOf(value)
            			.booleanValue());
            }
        }

        // A file without this element gets the clear value, which is true, so the dashboard flag
        // defaults to on while the mock flag defaults to off.
        if (junit4DashboardFlagNotSet) {
        	this.clearJunit4ForDeveloperDashboardEnabled();
        }
        
        // A file lacking an identifier gets a fresh one written back at once, so parse can change
        // the file during construction; save(null) passes no UI context to validateEdit.
        if (guid == null) {
            guid = getGUID();
            save(null);
        }
    }


    /**
     * Collects the first text child of every pattern element anywhere below the given element into
     * a new set, replacing any earlier set; duplicates collapse and a pattern element without text
     * adds nothing.
     */
    private void parseExclusionPatterns(Element root) {
        exclusionPatterns = new HashSet();
        NodeList pluginTags = root.getElementsByTagName(PATTERN);
        if (pluginTags != null) {
            int tagsLength = pluginTags.getLength();
            for (int tagIndex = 0; tagIndex < tagsLength; tagIndex++) {
                Element node = (Element) pluginTags.item(tagIndex);
                NodeList children = node.getChildNodes();
                int len = children.getLength();
                for (int i = 0; i < len; i++) {
                    Node tagChild = children.item(i);
                    if (tagChild.getNodeType() == Node.TEXT_NODE) {
                        exclusionPatterns.add(tagChild.getNodeValue());
                        break;
                    }
                }
            }
        }
    }


    /**
     * Same collection rule as parseExclusionPatterns, applied to plugin elements; a group with no
     * plugin children leaves an empty set rather than null.
     */
    private void parseEnabledExpertPlugins(Element root) {
        pluginNames = new HashSet();
        NodeList pluginTags = root.getElementsByTagName(EXPERT_PLUGIN);
        if (pluginTags != null) {
            int tagsLength = pluginTags.getLength();
            for (int tagIndex = 0; tagIndex < tagsLength; tagIndex++) {
                Element node = (Element) pluginTags.item(tagIndex);
                NodeList children = node.getChildNodes();
                int len = children.getLength();
                for (int i = 0; i < len; i++) {
                    Node tagChild = children.item(i);
                    if (tagChild.getNodeType() == Node.TEXT_NODE) {
                        pluginNames.add(tagChild.getNodeValue());
                        break;
                    }
                }
            }
        }
    }


    public boolean isLibPathDirty() {
        return libPathDirty;
    }


    /**
     * Rebuilds the entire file from the current fields instead of editing the parsed document, so
     * any element parse ignored is dropped. The context is handed to validateEdit as its UI
     * context.
     */
    public void save(Object context) throws Exception {
        IStatus editResults = ResourcesPlugin.getWorkspace().validateEdit(
            new IFile[] { dotAgitatorFile }, context);
        // Any severity other than OK, warnings included, stops the save before anything is
        // written.
        if (editResults.getSeverity() != IStatus.OK) {
            throw new LanvotroException(editResults.getMessage(),
                editResults.getException());
        }

        StringWriter sw = new StringWriter();
        PrintWriter out = new PrintWriter(sw);

        try {
            out.println(DOC_TYPE);
            out.print(decodedStrings[20]);
            writeElement(out, VERSION, VERSION_STR);

            // The working directory is stored relative to the project location and resolved
            // against it again by parse.
            String relativeDir = IOUtility.createRelativePath(getLanvotroDir(), eclipseProjectLocation);
            writeElement(out, UID, getGUID().toString());
            writeElement(out, LANVOTRO_DIR, relativeDir);
            writeElement(out, TEST_GEN_SOURCE_DIR, getTestGenSourceFolder());
            writeElement(out, JAVA_ARGS, getJavaArgs());
            // Empty chargeback codes are left out; writeElement also skips any null value, so
            // unset optional values produce no element.
            if (!StringUtility.nullOrEmpty(getChargebackCode())) {
                writeElement(out, CHARGEBACK_CODE, getChargebackCode());
            }
            writeElement(out, TEST_GEN_JAVA_ARGS, getTestGenJavaArgs());            
            writeElement(out, LIB_PATH, extraLibPath);
            libPathDirty = false;
            writeElement(out, RUN_DIR, getRunInDirectory());
            // Config and scenario names are written only when explicitly set, so their defaults
            // are not pinned into the file.
            if (configDirName != null) {
                writeElement(out, CONFIG_DIR_NAME, getConfigDirName());
            }
            if (scenarioDirName != null) {
                writeElement(out, SCENARIO_DIR_NAME, getScenarioDirName());
            }
            writeEnabledPlugins(out);
            writeExclusionPatterns(out);
            writeElement(out, GENERATE_WITHOUT_AGGRESSSIVE_MOCKS,
                         Boolean.toString(isGenerateWithoutAggressiveMocks()));
            writeElement(out, JUNIT4_DEVELOPER_DASHBOARD_ENABLED,
            	Boolean.toString(isJunit4ForDeveloperDashboardEnabled()));
            out.println(XMLUtility.getEndTag(ROOT));
        } finally {
            out.close();
        }

        // The text is fully built before the folder or file is touched, so a failure while
        // formatting leaves the existing file unchanged.
        StringReader sr = new StringReader(sw.getBuffer().toString());
        String lanvotroDir = getLanvotroDir();
        // The working directory folder is created first so the file can be written; a null
        // container is skipped.
        IFolder lanvotroDirFolder = (IFolder)PluginUtils.getEclipseContainer(
            eclipseProject, new File(lanvotroDir));
        if (lanvotroDirFolder != null && !lanvotroDirFolder.exists()) {
            PluginUtils.mkdirs(lanvotroDirFolder);
        }
        // Both calls pass force true, so the workspace writes even when out of sync with disk;
        // setContents also keeps local history.
        if (!dotAgitatorFile.exists()) {
            dotAgitatorFile.create(new ReaderInputStream(sr, decodedStrings[19]),
                true, null);
        } else {
            dotAgitatorFile.setContents(new ReaderInputStream(sr, decodedStrings[19]),
                true, true, null);
        }
    }


    // Creates the internal folders under the lanvotro directory and marks them team-private.
    private void hideInternalDirs() throws Exception {
        String[] internalDirNames = new String[] {
            decodedStrings[12], decodedStrings[10], decodedStrings[11],
            decodedStrings[8], decodedStrings[9], decodedStrings[0],
            decodedStrings[3],
        };

        // Nothing is created or marked unless the working directory folder already exists in the
        // project.
        String relativeDir = IOUtility.createRelativePath(getLanvotroDir(), eclipseProjectLocation);
        IFolder containerFolder = dotAgitatorFile.getProject().getFolder(relativeDir);
        if (!containerFolder.exists()) {
            return;
        }

        for (int i = 0; i < internalDirNames.length; i++) {
            IFolder internalFolder =
                dotAgitatorFile.getProject().getFolder(relativeDir + "" +
                internalDirNames[i]);
            // A folder that cannot be created is logged and skipped, and the remaining names are
            // still processed.
            try {
                if (!internalFolder.exists()) {
                    internalFolder.create(true, true, null);
                }
            } catch (Exception ex) {
                PluginUtils.logExceptionInfo(ex, decodedStrings[7]);
            }

            // The exists check covers folders whose creation just failed; team-private members are
            // hidden from most workspace clients.
            if (internalFolder.exists() && !internalFolder.isTeamPrivateMember()) {
                internalFolder.setTeamPrivateMember(true);
            }
        }

        // Also marks each existing subfolder whose name passes the prefix test, not only those in
        // the fixed list.
        IResource[] childFolders = containerFolder.members();
        for (int i = 0; i < childFolders.length; i++) {
            if (childFolders[i].exists() && childFolders[i] instanceof IFolder) {
                IFolder folder = (IFolder) childFolders[i];
                if (!folder.isTeamPrivateMember() &&
                    folder.getName().startsWith("")) {
                    folder.setTeamPrivateMember(true);
                }
            }
        }
    }


    public String getScenarioDirName() {
        return (scenarioDirName == null) ? SCENARIO_DIR_NAME_DEFAULT : scenarioDirName;
    }


    /**
     * Writes the group even for an empty set, which keeps "no patterns" distinct from "use
     * defaults" once the file is read again.
     */
    private void writeExclusionPatterns(PrintWriter out) {
        if (exclusionPatterns != null) {
            out.write(decodedStrings[6]);
            Iterator it = exclusionPatterns.iterator();
            while (it.hasNext()) {
                writeElement(out, PATTERN, (String) it.next());
            }
            out.write(decodedStrings[5]);
            out.write(EXCLUSION_PATTERNS);
            out.write(decodedStrings[4]);
        }
    }


    /**
     * Unlike exclusion patterns, an empty plugin set writes nothing, so it reads back as null and
     * getEnabledPlugins still returns an empty set.
     */
    private void writeEnabledPlugins(PrintWriter out) {
        if (pluginNames != null && pluginNames.size() > 0) {
            out.write(decodedStrings[16]);
            Iterator it = pluginNames.iterator();
            while (it.hasNext()) {
                writeElement(out, EXPERT_PLUGIN, (String) it.next());
            }
            out.write(decodedStrings[5]);
            out.write(EXPERT_PLUGINS);
            out.write(decodedStrings[4]);
        }
    }


    /**
     * Maps both slash kinds to the platform separator, so "lib\a.jar" becomes "lib/a.jar" on Unix
     * and stays "lib\a.jar" on Windows; null stays null.
     */
    private String getLocalizedFilePath(String filePath) {
        if (filePath == null) {
            return null;
        }
        return filePath.replace('/', File.separatorChar).replace('\\',
            File.separatorChar);
    }


    /**
     * Null text writes nothing, which is how optional values are left out; the text is XML-escaped
     * while the element name is written as given.
     */
    public static void writeElement(PrintWriter out, String nodeName, String text) {
        // Checked only when assertions are enabled.
        assert !StringUtility.nullOrEmpty(nodeName);
        if (text == null) {
            return;
        }
        out.print("");
        out.print(nodeName);
        out.print("");
        out.print(XMLUtility.escape(text));
        out.print(decodedStrings[5]);
        out.print(nodeName);
        out.println("");
    }


    public String getLanvotroDir() {
        return lanvotroDir;
    }


    public String getRelativeLanvotroDir() {
        return IOUtility.createRelativePath(lanvotroDir, eclipseProjectLocation);
    }


    public String getRelativeExtraLibPath() {
        return extraLibPath;
    }


    /**
     * Splits the stored path, resolves each relative entry against the parent of the working
     * directory and canonicalizes it; with working directory /ws/p/wd, the entry lib/a.jar becomes
     * /ws/p/lib/a.jar. A null field is reset to empty first.
     */
    public String getExtraLibPath() {
        if (null == extraLibPath) {
            extraLibPath = "";
        }
        String[] paths = StringUtility.split(extraLibPath, "");
        File agDirFile = new File(getLanvotroDir());
        File parent = agDirFile.getParentFile();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < paths.length; i++) {
            if (i > 0) {
                sb.append("");
            }
            File f = new File(paths[i]);
            if (!f.isAbsolute()) {
                f = new File(parent, f.getPath());
            }
            String str = IOUtility.getCanonicalPath(f);
            sb.append(str);
        }
        return sb.toString();
    }


    /**
     * This project's entries come first, then those of required projects and, for projects with
     * the checked nature, referenced projects, each walked depth first; the linked set keeps the
     * first occurrence of each path in order.
     */
    public String[] getCompleteRuntimeClassPath() throws Exception {
        LinkedHashSet retval = new LinkedHashSet();
        String[] paths = StringUtility.split(getExtraLibPath(), "");
        for (int i = 0; i < paths.length; i++) {
            retval.add(paths[i]);
        }

        HashSet projectSet = new HashSet();
        // Seeding the visited set with this project stops a dependency cycle from reading its own
        // file again.
        projectSet.add(eclipseProject);

        IProject[] projects = getRequiredProjects(eclipseProject);

        appendProjectPaths(projects, retval, projectSet);

        if (eclipseProject.hasNature(decodedStrings[1])) {
            projects = eclipseProject.getReferencedProjects();
            appendProjectPaths(projects, retval, projectSet);
        }

        return (String[]) retval.toArray(new String[0]);
    }


    /**
     * Returns an empty array for projects without the Java nature or when the Java model throws;
     * required names come from the project's classpath and are looked up in the workspace root.
     */
    public static IProject[] getRequiredProjects(IProject project) {
        try {
            if (!project.hasNature(decodedStrings[15])) {
                return new IProject[0];
            }
            ArrayList reqProjects = new ArrayList();
            IJavaProject javaProject = (IJavaProject) project.getNature(
                decodedStrings[15]);
            String[] reqProjectNames = javaProject.getRequiredProjectNames();
            for (int i = 0; i < reqProjectNames.length; i++) {
                IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(
                    reqProjectNames[i]);
                if (p != null) {
                    reqProjects.add(p);
                }
            }
            return (IProject[]) reqProjects.toArray(new IProject[0]);
        } catch (CoreException ex) {
            PluginUtils.logExceptionInfo(ex, decodedStrings[7]);
            return new IProject[0];
        }
    }


    /**
     * Each unvisited project's file is read by constructing a new instance, which parses it and
     * may write back a missing identifier. The project is marked visited before recursing, so
     * cyclic dependencies terminate.
     */
    private void appendProjectPaths(IProject[] projects,
        LinkedHashSet retval, HashSet projectSet) throws Exception {
        for (int i = 0; i < projects.length; i++) {
            if (projectSet.contains(projects[i])) {
                continue;
            }
            String[] paths =
                StringUtility.split(new DotAgitatorFile(projects[i]).getExtraLibPath(), "");
            for (int j = 0; j < paths.length; j++) {
                retval.add(paths[j]);
            }

            projectSet.add(projects[i]);

            IProject[] reqProjects = getRequiredProjects(projects[i]);
            appendProjectPaths(reqProjects, retval, projectSet);

            if (projects[i].hasNature(decodedStrings[1])) {
                IProject[] referencedProjects = projects[i].getReferencedProjects();
                appendProjectPaths(referencedProjects, retval, projectSet);
            }
        }
    }


    public String getJavaArgs() {
        return javaArgs;
    }


    public String getRunInDirectory() {
        return runInDirectory;
    }


    public File getResultsDir() {
        return new File(getLanvotroDir(), decodedStrings[0]);
    }


    public File getPendingResultsDir() throws CoreException {
        return new File(getLanvotroDir(), decodedStrings[3]);
    }

  public File getServerDashboardHistoryDir() throws CoreException {
      return new File(getLanvotroDir(), decodedStrings[14]);
  }

    public File getCoverageDir() {
        return new File(getLanvotroDir(), decodedStrings[0]);
    }



    public String getConfigDirName() {
        return (configDirName == null) ? CONFIG_DIR_NAME_DEFAULT : configDirName;
    }


    public void setLanvotroDir(String lanvotroDir) {
        this.lanvotroDir = lanvotroDir;
    }


    /**
     * Restores the default, an absolute path under the project location.
     */
    public void clearLanvotroDir() {
        lanvotroDir =
            eclipseProjectLocation + File.separator + LANVOTRO_DIR_DEFAULT;
    }


    public String getChargebackCode() {
        return chargebackCode;
    }


    /**
     * Trims surrounding spaces, so save's emptiness check treats a blank code as unset.
     */
    public void setChargebackCode(String chargebackCode) {
        this.chargebackCode = chargebackCode.trim();
    }


    public void clearChargebackCode() {
        chargebackCode = "";
    }

    public void clearJavaArgs() {
        javaArgs = decodedStrings[2];
    }


    public void clearExtraLibPath() {
        extraLibPath = "";
    }


    /**
     * Inverse of getExtraLibPath: each entry is made relative to the parent of the working
     * directory, so that directory must be set first; the change stays marked dirty until saved or
     * reparsed.
     */
    public void setExtraLibPath(String libPath) {
        String[] paths = StringUtility.split(libPath, "");
        StringBuffer sb = new StringBuffer();
        String agDirParent =
            new File(getLanvotroDir()).getParentFile().getAbsolutePath();
        for (int i = 0; i < paths.length; i++) {
            if (i > 0) {
                sb.append("");
            }
            String str = IOUtility.createRelativePath(paths[i], agDirParent);
            sb.append(str);
        }
        extraLibPath = sb.toString();
        libPathDirty = true;
    }


    public void setJavaArgs(String args) {
        javaArgs = args;
    }


    public void setRunInDirectory(String path) {
        runInDirectory = path;
    }


    /**
     * Creates an identifier on first request and keeps it, so repeated calls and the next save use
     * the same value.
     */
    public GUID getGUID() {
        if (guid == null) {
            guid = new GUID(null);
        }
        return guid;
    }


    public void clearExclusionPatterns() {
        exclusionPatterns = null;
    }


    /**
     * Returns the live set or the shared default set, without copying either.
     */
    public Set getExclusionPatterns() {
        return (exclusionPatterns == null) ? DEFAULT_EXCLUDES : exclusionPatterns;
    }


    public void setExclusionPatterns(Set patterns) {
        exclusionPatterns = patterns;
    }


    public Set getEnabledPlugins() {
        return (pluginNames == null) ? ArrayUtil.EMPTYSET : pluginNames;
    }


    public void setEnabledPlugins(Set plugins) {
        this.pluginNames = plugins;
    }


  /**
   * Resolves the project-relative source folder against the project location, then expresses it
   * relative to the parent of the working directory.
   */
  public String getRelativeTestGenSourceFolder() {
      return IOUtility.createRelativePath(eclipseProjectLocation + File.separator +
                                getTestGenSourceFolder(), new File(lanvotroDir).getParent());
  }


  /**
   * Fills the field with the default on first read, so a later change of the default no longer
   * affects it.
   */
  public String getTestGenSourceFolder() {
      if (testGenSourceFolder == null)
          testGenSourceFolder = getDefaultTestGenSourceFolder();
      return testGenSourceFolder;
  }


  public void setTestGenSourceFolder(String testGenSourceFolder) {
      this.testGenSourceFolder = testGenSourceFolder;
  }


  /**
   * Plain string comparison, so an equivalent path spelled differently counts as not default.
   */
  public boolean isDefaultGenSourceFolder() {
      return getTestGenSourceFolder().equals(getDefaultTestGenSourceFolder());
  }


  public void clearTestGenSourceFolder() {
      this.testGenSourceFolder = getDefaultTestGenSourceFolder();
  }


  /**
   * The default is the platform separator when the project itself is a source folder, otherwise a
   * fixed subfolder of the relative working directory. The nested call at the end finds the cache
   * already set and just returns it.
   */
  public String getDefaultTestGenSourceFolder() {
      if (defaultTestGenSourceFolder == null) {
          if (hasSourceFolderAtRoot(eclipseProject))
            defaultTestGenSourceFolder = File.separator;
          else
            defaultTestGenSourceFolder = getRelativeLanvotroDir() + File.separator +
                                         decodedStrings[13];
          if (StringUtility.nullOrEmpty(testGenSourceFolder)) {
              testGenSourceFolder = getDefaultTestGenSourceFolder();
          }
      }
      return defaultTestGenSourceFolder;
  }


    /**
     * A blank value falls back to the default, so a blank setting and a cleared one give the same
     * arguments.
     */
    public String getTestGenJavaArgs() {
        return StringUtility.nullOrEmpty(testGenVMArgs.trim()) ? 
            DEFAULT_TEST_GEN_VM_ARGS : testGenVMArgs;
    }


    public void setTestGenJavaArgs(String testGenVMArgs) {
        this.testGenVMArgs = testGenVMArgs;
    }


    public void clearTestGenJavaArgs() {
        this.testGenVMArgs = DEFAULT_TEST_GEN_VM_ARGS;
    }

    public boolean isGenerateWithoutAggressiveMocks() {
        return this.generateWithoutAggressiveMocks;
    }

    public void setGenerateWithoutAggressiveMocks(boolean value) {
        this.generateWithoutAggressiveMocks = value;
    }

    public void clearGenerateWithoutAggressiveMocks() {
        this.generateWithoutAggressiveMocks = false;
    }

	public boolean isJunit4ForDeveloperDashboardEnabled() {
		return this.junit4ForDeveloperDashboardEnabled;
	}

	public void setJunit4ForDeveloperDashboardEnabled(boolean value) {
		this.junit4ForDeveloperDashboardEnabled = value;
	}
	
	/**
	 * Clearing turns the flag on, matching the default that parse applies when the element is
	 * absent.
	 */
	public void clearJunit4ForDeveloperDashboardEnabled() {
		this.junit4ForDeveloperDashboardEnabled = true;
	}
	

    /**
     * Only single-character strings get an extra XOR with 0x60 before decodeChars; longer strings
     * pass through unchanged as their char array.
     */
    private static char[] toXorChars(String value) {
        char[] result = value.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0x60;
        }
        return result;
    }


    // XORs each character with a repeating five-value key.
    private static String decodeChars(char[] value) {
        // The array passed in is changed in place and becomes the returned string's content; the
        // key repeats every five positions, so index 7 uses the same key as index 2.
        char[] result = value;
        for (int i = 0; i < result.length; i++) {
            char key;
            switch (i % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 2;
                    break;
                case 2:
                    key = 15;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 96;
                    break;
            }
            result[i] ^= key;
        }
        // Interning makes equal results share one String instance.
        return new String(result).intern();
    }


    static {
        // Fills the lookup table used for messages, nature identifiers and folder names across the
        // class; it must run before any instance field initializer reads it.
        decodedStrings = new String[]
            {
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
                decodeChars(toXorChars("")),
            };

    }

    /**
     * Declared without an initializer, so the array assigned by the earlier static block is kept.
     */
    private static String[] decodedStrings;

    static {
        // Runs after the table above, in textual order, to assign the element names and defaults.
        CHARGEBACK_CODE = decodeChars(toXorChars(""));
        JUNIT4_DEVELOPER_DASHBOARD_ENABLED = decodeChars(toXorChars(""));
        GENERATE_WITHOUT_AGGRESSSIVE_MOCKS = decodeChars(toXorChars(""));
        VERSION = decodeChars(toXorChars(""));
        VERSION_STR = decodeChars(toXorChars(""));
        UID = decodeChars(toXorChars(""));
        LANVOTRO_DIR = decodeChars(toXorChars(""));
        DOT_AGITATOR_NAME = decodeChars(toXorChars(""));
        LANVOTRO_DIR_DEFAULT = decodeChars(toXorChars(""));
        CONFIG_DIR_NAME = decodeChars(toXorChars(""));
        CONFIG_DIR_NAME_DEFAULT = decodeChars(toXorChars(""));
        RUN_DIR = decodeChars(toXorChars(""));
        DEFAULT_TEST_GEN_VM_ARGS = decodeChars(toXorChars(""));
        TEST_GEN_JAVA_ARGS = decodeChars(toXorChars(""));
        TEST_GEN_SOURCE_DIR = decodeChars(toXorChars(""));
        JAVA_ARGS = decodeChars(toXorChars(""));
        SCENARIO_DIR_NAME = decodeChars(toXorChars(""));
        SCENARIO_DIR_NAME_DEFAULT = decodeChars(toXorChars(""));
        LIB_PATH = decodeChars(toXorChars(""));
        EXCLUSION_PATTERNS = decodeChars(toXorChars(""));
        PATTERN = decodeChars(toXorChars(""));
        EXPERT_PLUGINS = decodeChars(toXorChars(""));
        EXPERT_PLUGIN = decodeChars(toXorChars(""));
        ROOT = decodeChars(toXorChars(""));
        DOC_TYPE =
            decodeChars(toXorChars("")) +
            LanvotroProperties.LINE_SEPARATOR;
        // Used by getExclusionPatterns whenever no patterns have been set or read.
        DEFAULT_EXCLUDES =
            ArrayUtil.toSet(new String[]
            {
                decodeChars(toXorChars("")),
            });
    }
}
