/*
 * Abstract facade over a selection dialog whose concrete class is loaded by name at run time;
 * which of two names is used depends on PluginUtils.isEclipse30. Both factories look up a
 * constructor whose parameter classes are loaded from encodedNames, then invoke it with the shell,
 * the project and, in createWithScope, the scope. Callers work only through the abstract
 * accessors. The parameter classes are cached in static fields after their first load.
 */
package com.lanvotro.eclipse.core.util;

import java.lang.reflect.Constructor;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.search.IJavaSearchScope;
import org.eclipse.swt.widgets.Shell;

/**
 * ReflectiveDialog acts as a facade for a selection dialog whose implementation class
 * depends on the Eclipse version. For this reason we instantiate the implementation
 * through Reflection.
 */
public abstract class ReflectiveDialog {
  abstract public void setInputText(String value);

  abstract public void setLabel(String value);

  abstract public Object[] getSelection();

  abstract public void setFilter(String value);

  abstract public int getSelectionCount();

  abstract public IType getSelectedType();

  public static ReflectiveDialog create(Shell parentShell, IJavaProject project) throws Exception {
    Class dialogClass;

    if (PluginUtils.isEclipse30())
      dialogClass = Class.forName(encodedNames[1]);
    else
      dialogClass = Class.forName(encodedNames[3]);

    // Each conditional expression loads a parameter class only while its cache field is still
    // null, then reuses the stored Class.
    Constructor constructor = dialogClass.getDeclaredConstructor(new Class[] { shellClass == null ? (shellClass = loadClass(encodedNames[2])) : shellClass, 
        projectClass == null ? (projectClass = loadClass(encodedNames[4])) : projectClass });

    // Reflective exceptions from a missing class or constructor propagate through the throws
    // Exception clause, and the cast requires the loaded class to extend ReflectiveDialog.
    return (ReflectiveDialog) constructor.newInstance(new Object[] { parentShell, project });
  }

  public static ReflectiveDialog createWithScope(Shell parentShell, IJavaProject project, IJavaSearchScope scope) throws Exception {
    Class dialogClass;

    if (PluginUtils.isEclipse30())
      dialogClass = Class.forName(encodedNames[1]);
    else
      dialogClass = Class.forName(encodedNames[3]);

    Constructor constructor = dialogClass.getDeclaredConstructor(new Class[] { shellClass == null ? (shellClass = loadClass(encodedNames[2])) : shellClass,
        projectClass == null ? (projectClass = loadClass(encodedNames[4])) : projectClass,
        scopeClass == null ? (scopeClass = loadClass(encodedNames[0])) : scopeClass });
    return (ReflectiveDialog) constructor.newInstance(new Object[] { parentShell, project, scope });
  }

  /**
   * Cached parameter classes shared by both factories; each stays null until it is first needed.
   */
  static Class shellClass;

  static Class projectClass;

  static Class scopeClass;

  /**
   * Class names decoded once during class initialization. Indices 1 and 3 name the two dialog
   * implementations, and the others name constructor parameter types.
   */
  private static String[] encodedNames =
      { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
          decodeString(decodeChars("")), decodeString(decodeChars("")) };

  /**
   * Only a one-character input has its char XORed with 41 before decodeString; longer input passes
   * through unchanged.
   */
  private static char[] decodeChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length == 1)
      chars[0] ^= 41;

    return chars;
  }

  /**
   * XORs each char with one of five keys, chosen by the index modulo 5, and interns the result.
   */
  static private String decodeString(char[] chars) {
    for (int i = 0, len = chars.length; i < len; i++)
      chars[i] ^= i % 5 == 0 ? 90 : i % 5 == 1 ? 74 : i % 5 == 2 ? 31 : i % 5 == 3 ? 109 : 41;

    return new String(chars).intern();
  }

  /**
   * Loads the named class, turning a missing class into a NoClassDefFoundError.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e) {
      // initCause keeps the ClassNotFoundException as the cause. Because the thrown error is
      // unchecked, the field-caching expressions can call this method without a try block.
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }
}
