/*
 * Reaches Eclipse and JDT classes, methods and fields by name through reflection and invokes them.
 * Classes are loaded lazily through loadClass into static fields and reused afterwards. The names
 * come from the encodedStrings table, built once at class initialization. Public methods either
 * catch failures and fall back, by logging through PluginUtils or returning null, an empty result
 * or the unchanged input, or declare throws Exception and leave handling to the caller.
 */
package com.lanvotro.eclipse.core.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.internal.ui.wizards.JavaProjectWizardFirstPage;
import org.eclipse.jdt.internal.ui.wizards.JavaProjectWizardSecondPage;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.texteditor.AbstractTextEditor;

import com.lanvotro.eclipse.core.action.UpdatableAction;

public class ReflectionHelper {
    /**
     * Class caches: each stays null until the first method that needs it calls loadClass, and is
     * then reused by every later lookup.
     */
    static Class textEditorClass;
    
    static Class secondPageClass;
    
    static Class utilityClass;
    
    static Class fieldEditorClass;
    
    static Class firstPageClass;
    
    static Class stringClass;
    
    static Class progressMonitorClass;
    
    static Class projectClass;
    /**
     * Name table indexed by position throughout this class. Each entry passes through encodeChars
     * and then decodeString during static initialization, so reordering entries means updating
     * every index that uses them.
     */
    private static String[] encodedStrings = 
    {decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars("")),
	decodeString(encodeChars(""))};

    public static Method getWizardRunMethod() throws Exception
    {
	try
	{
	    // Looks up the method in slot 23 with a (boolean, progress monitor) signature. If that
	    // lookup throws, the same name is retried with only the monitor parameter, so the caller
	    // has to handle either form, as runSecondPage does.
	    return (secondPageClass == null ? (secondPageClass = 
		    loadClass(encodedStrings[2])) : secondPageClass).
		getDeclaredMethod(encodedStrings[23], 
				  new Class[]
				  { Boolean.TYPE, (progressMonitorClass == 
						   null ? (progressMonitorClass
							   = loadClass(encodedStrings[24])) : 
						   progressMonitorClass)
				    });
	}
	catch (Exception exception)
	{
	    return (secondPageClass == null ? (secondPageClass = 
		    loadClass(encodedStrings[2])) : secondPageClass).
		getDeclaredMethod(encodedStrings[23], 
				  new Class[]
				  { (progressMonitorClass == null ? (progressMonitorClass
						    = loadClass(encodedStrings[24])) : 
					  progressMonitorClass) });
	}
    }
    
    public static String 
    getFirstPageValue(JavaProjectWizardFirstPage firstPage)
    {
	try
	{
	    // Calls a no-argument method on the first page and casts the result; any exception,
	    // including a non-String result, yields null.
	    return (String) ((firstPageClass == null ? (firstPageClass = 
		    loadClass(encodedStrings[9])) : firstPageClass).
		getDeclaredMethod(encodedStrings[10], new Class[0]).
		invoke(firstPage, new Object[0]));
	}
	catch (Exception exception)
	{
	    return null;
	}
    }
    
    public static void setFieldEditorInt
	(FieldEditor fieldEditor, int value)
    {
	try
	{
	    // The setter takes a primitive int, so Method.invoke unboxes the Integer argument.
	    // Failures are logged, not rethrown.
	    Method method = getFieldEditorSetter();
	    method.setAccessible(true);
	    method.invoke(fieldEditor, 
			  (new Object[]
			   { new Integer(value) }));
	}
	catch (Exception exception)
	{
	    PluginUtils.logExceptionInfo(exception, encodedStrings[17]);
	}
    }
    
    public static Method getFieldEditorSetter() throws Exception
    {
	try
	{
	    // Finds the int-taking method named in slot 4 on the class in slot 5. getDeclaredMethod
	    // searches only that class, not its superclasses.
	    return (fieldEditorClass == null ? (fieldEditorClass = 
		    loadClass(encodedStrings[5])) : fieldEditorClass).
		getDeclaredMethod(encodedStrings[4], 
				  new Class[]
				  { Integer.TYPE });
	}
	catch (Exception exception)
	{
	    return (fieldEditorClass == null ? (fieldEditorClass = 
		    loadClass(encodedStrings[5])) : fieldEditorClass).
		getDeclaredMethod(encodedStrings[4], 
				  new Class[]
				  { Integer.TYPE });
	}
    }
    
    public static void 
    runSecondPage(JavaProjectWizardSecondPage secondPage, 
		  IProgressMonitor monitor)
	throws Exception
    {
	// The lookup sits outside the try, so a missing method propagates to the caller.
	Method method = getWizardRunMethod();
	try
	{
	    method.setAccessible(true);
	    method.invoke(secondPage, 
			  (new Object[]
			   { Boolean.TRUE, monitor }));
	}
	catch (IllegalArgumentException exception)
	{
	    // This is reached when the method found takes only the monitor: invoking it with two
	    // arguments throws IllegalArgumentException, so it is called again with the monitor alone.
	    // Exceptions thrown inside the method arrive as InvocationTargetException and are not
	    // retried.
	    method.invoke(secondPage, 
			  (new Object[]
			   { monitor }));
	}
    }
    
    public static String getVersionConstant()
    {
	try
	{
	    Class constantsClass;
	    try
	    {
		// The class in slot 14 is tried only when the one in slot 13 cannot be found.
		constantsClass = Class.forName(encodedStrings[13]);
	    }
	    catch (ClassNotFoundException e)
	    {
		constantsClass = Class.forName(encodedStrings[14]);
	    }
	    // Reads a static field, hence the null receiver, and casts it to String.
	    return (String) constantsClass.getDeclaredField(encodedStrings[12]).get(null);
	}
	catch (Exception exception)
	{
	    // With assertions enabled this throws AssertionError; otherwise the fallback string in
	    // slot 11 is returned.
	    assert false;
	    return encodedStrings[11];
	}
    }
    
    public static Method getActionRunMethod() throws Exception
    {
	// The three action lookups call Class.forName on slot 1 every time, without caching, and need
	// no-argument methods declared directly on that class.
	return Class.forName(encodedStrings[1]).
	    getDeclaredMethod(encodedStrings[20], new Class[0]);
    }
    
    public static Method getActionInitMethod() throws Exception
    {
	return Class.forName(encodedStrings[1]).
	    getDeclaredMethod(encodedStrings[0], new Class[0]);
    }
    
    public static Method getActionEnablementMethod() throws Exception
    {
	return Class.forName(encodedStrings[1]).
	    getDeclaredMethod(encodedStrings[16], new Class[0]);
    }
    
    private static void invokeActionLifecycle(IAction action)
    {
	try
	{
	    // The run method, the init method and the enablement method are invoked in that order. If
	    // any step throws, the later steps are skipped and the exception is logged.
	    Method method = getActionRunMethod();
	    method.setAccessible(true);
	    method.invoke(action, new Object[0]);
	    Method initMethod = getActionInitMethod();
	    initMethod.setAccessible(true);
	    initMethod.invoke(action, new Object[0]);
	    Method enablementMethod = getActionEnablementMethod();
	    enablementMethod.setAccessible(true);
	    Object object = enablementMethod.invoke(action, new Object[0]);
	    // Only an UpdatableAction result gets updateEnablement; any other return value, null
	    // included, is ignored.
	    if (object instanceof UpdatableAction)
	    {
		UpdatableAction updatableAction = (UpdatableAction) object;
		updatableAction.updateEnablement();
	    }
	}
	catch (Exception exception)
	{
	    PluginUtils.logExceptionInfo(exception, encodedStrings[17]);
	}
    }
    
    public static Field getEditorContextMenuField() throws Exception
    {
	Class editorClass = textEditorClass == null ? 
	    (textEditorClass = loadClass(encodedStrings[18])) : 
	    textEditorClass;
	Field field = editorClass.getDeclaredField(encodedStrings[21]);
	// Accessibility is granted here, so callers can read the field directly even if it is private.
	field.setAccessible(true);
	return field;
    }
    
    public static Method getSourceViewerMethod() throws Exception
    {
	Class editorClass = textEditorClass == null ? 
	    (textEditorClass = loadClass(encodedStrings[18])) : 
	    textEditorClass;
	// Unlike getEditorContextMenuField, this leaves accessibility to the caller, which must call
	// setAccessible before invoking.
	return editorClass.getDeclaredMethod(encodedStrings[19], new Class[0]);
    }
    
    public static void addContextMenuListener
	(AbstractTextEditor editor)
    {
	try
	{
	    Method method = getSourceViewerMethod();
	    method.setAccessible(true);
	    ISourceViewer sourceViewer = 
		((ISourceViewer) 
		 method.invoke(editor, new Object[0]));
	    // If the viewer, its text widget or its menu is null, no listener is added and nothing is
	    // logged.
	    if (sourceViewer != null
		&& sourceViewer.getTextWidget() != null
		&& sourceViewer.getTextWidget().getMenu() != null)
	    {
		Menu menu = sourceViewer.getTextWidget().getMenu();
		// The same adapter instance is registered on both the text widget's menu and the editor's
		// context-menu field.
		MenuShownAdapter menuListener = 
		    new MenuShownAdapter();
		menu.addMenuListener(menuListener);
		Menu contextMenu = 
		    (Menu) (getEditorContextMenuField().get
			    (editor));
		// If the field holds null, this throws NullPointerException after the first menu already
		// has the listener, and the catch below logs it.
		contextMenu.addMenuListener(menuListener);
	    }
	}
	catch (Exception exception)
	{
	    PluginUtils.logExceptionInfo(exception, encodedStrings[17]);
	}
    }
    
    public static Field getSecondPageField() throws Exception
    {
	Class pageClass = secondPageClass == null ? 
	    (secondPageClass = loadClass(encodedStrings[2])) : 
	    secondPageClass;
	// Throws when the field is absent, unlike getOptionalField, which returns null.
	Field field = pageClass.getDeclaredField(encodedStrings[3]);
	field.setAccessible(true);
	return field;
    }
    
    public static Field getOptionalField()
    {
	try
	{
	    Class pageClass = secondPageClass == null ? 
		(secondPageClass = loadClass(encodedStrings[2])) : 
		secondPageClass;
	    // Any failure to find or open the field returns null, so callers treat null as the field
	    // not being available.
	    Field field = pageClass.getDeclaredField(encodedStrings[15]);
	    if (field == null)
		return null;
	    field.setAccessible(true);
	    return field;
	}
	catch (Exception exception)
	{
	    return null;
	}
    }
    
    public static Method getProjectConfigureMethod() throws Exception
    {
	// The declaring class in slot 27 is loaded with Class.forName on every call, while the
	// parameter type is cached in projectClass.
	Class declaringClass = 
	    Class.forName(encodedStrings[27]);
	Method method = 
	    declaringClass.getDeclaredMethod(encodedStrings[25], 
					     new Class[]
		    { (projectClass == null ? 
		       (projectClass = loadClass(encodedStrings[26]))
		       : projectClass) });
	return method;
    }
    
    public static Object 
    configureProject(IJavaProject project)
	throws Exception
    {
	Method method = getProjectConfigureMethod();
	// Invoked on the project with a new WorkingCopyOwnerAdapter; exceptions, including
	// InvocationTargetException, reach the caller.
	return method.invoke(project, 
			     new Object[]
			     { (new WorkingCopyOwnerAdapter()) });
    }
    
    public static Comparator createComparatorInstance()
    {
	Class comparatorClass = null;
	try
	{
	    // The class in slot 30 is preferred and slot 29 is tried only if it fails; a second
	    // failure is logged and yields null.
	    comparatorClass = Class.forName(encodedStrings[30]);
	}
	catch (Exception exception)
	{
	    try
	    {
		comparatorClass = Class.forName(encodedStrings[29]);
	    }
	    catch (Exception fallbackException)
	    {
		PluginUtils.logExceptionInfo(fallbackException, 
					     encodedStrings[17]);
		return null;
	    }
	}
	try
	{
	    // No setAccessible is called, so the no-argument constructor must be accessible from here.
	    // A class that is not a Comparator fails the cast and is also logged and returns null.
	    Comparator comparator = 
		(Comparator) comparatorClass.getDeclaredConstructor
				 (new Class[0]).newInstance(new Object[0]);
	    return comparator;
	}
	catch (Exception instantiationException)
	{
	    PluginUtils.logExceptionInfo(instantiationException, 
					 encodedStrings[17]);
	    return null;
	}
    }
    
    public static String transformString
	(String string)
    {
	try
	{
	    // Invokes a static, String-taking method, hence the null receiver. On any exception the
	    // input is returned unchanged, so a failure looks the same as a no-op.
	    return (String) (utilityClass == null ? 
			     (utilityClass = loadClass(encodedStrings[6])) : utilityClass).getDeclaredMethod(encodedStrings[22], 
													     new Class[]
													 { (stringClass 
													    == null ? (stringClass
														       = loadClass(encodedStrings[7])) : 
													    stringClass) }).invoke(null, new Object[]
		  { string });
	}
	catch (Exception exception)
	{
	    return string;
	}
    }
    
    public static String[] splitStringArray(String string)
    {
	try
	{
	    // Same lookup as transformString, using the method in slot 8; failure yields an empty
	    // array rather than null.
	    return (String[]) (utilityClass == null ? 
			       (utilityClass = loadClass(encodedStrings[6])) : utilityClass).getDeclaredMethod(encodedStrings[8], 
													       new Class[]
													   { (stringClass 
													      == null ? (stringClass
															 = loadClass(encodedStrings[7])) : 
													      stringClass) }).invoke(null, new Object[]
		    
		    { string });
	}
	catch (Exception exception)
	{
	    return new String[0];
	}
    }
    
    public static String getTypeNameWithSeparator(IType type)
    {
	try
	{
	    // getDeclaredMethod on the runtime class finds only methods declared by that concrete
	    // class, so an inherited method is not found and the fallback runs. The call passes '$' as
	    // the separator and true as the flag.
	    return ((String)
		    type.getClass().getDeclaredMethod
		    (encodedStrings[28],
		     new Class[]
		     { Character.TYPE, Boolean.TYPE }).invoke
		    (type, new Object[]
		     { new Character('$'), Boolean.TRUE }));
	}
	catch (Exception exception)
	{
	    return type.getFullyQualifiedName();
	}
    }
    
    /**
     * Package-level entry point that delegates to invokeActionLifecycle.
     */
    static void runAction(IAction action)
    {
	invokeActionLifecycle(action);
    }
    
    static Class loadClass(String className)
    {
	try
	{
	    return Class.forName(className);
	}
	catch (ClassNotFoundException e)
	{
	    // Wraps the checked exception in a NoClassDefFoundError with the original as its cause.
	    // Being an Error, it passes through the catch (Exception) blocks of callers such as
	    // getFirstPageValue and transformString.
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }
    
    private static char[] encodeChars(String string)
    {
	char[] cs = string.toCharArray();
	// Only a one-character input is changed, by XOR with a fixed mask; any other length comes back
	// as its unchanged char array.
	if (cs.length == 1)
	    cs[0] ^= 0x1;
	return cs;
    }
    
    private static String decodeString(char[] cs)
    {
	int length = cs.length;
	for (int index = 0; index < length; index++)
	{
	    char c = cs[index];
	    // Each character is XORed with one of five masks chosen by index mod 5, so index 7 uses
	    // the same mask as index 2. The array is modified in place and the result interned.
	    switch (index % 5)
	    {
	    case 0:
		c = (char) (c ^ 0x68);
		break;
	    case 1:
		c = (char) (c ^ 0x68);
		break;
	    case 2:
		c = (char) (c ^ 0x42);
		break;
	    case 3:
		c = (char) (c ^ 0x64);
		break;
	    default:
		c = (char) (c ^ 0x1);
	    }
	    cs[index] = c;
	}
	return new String(cs).intern();
    }
}
