package com.lanvotro.eclipse.core.util;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.IClassFile;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IImportContainer;
import org.eclipse.jdt.core.IImportDeclaration;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaModel;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMember;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageDeclaration;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IParent;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;

/** Utils for dealing with IJavaLements. */
@SuppressWarnings({"PMD.MoreThanOneLogger", "PMD.LongVariable", "PMD.CyclomaticComplexity", "PMD.StdCyclomaticComplexity", "PMD.NPathComplexity"})
public class JavaElementUtil
{
	private static String [] encodedStrings;
	static
	{
		encodedStrings = new String []
		{
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars("")),
			decodeXorString(toXorChars(""))};
	}

	private JavaElementUtil()
	{
		super();
	}

	/** fully qualifying nested types (@see IType#getFullyQualifiedName returns
	 *  the $ qualified thing).
	 *  @param element
	 *  @return fully qualified name. */
	public static String getQualifiedTypeName(IType element)
	{
		try
		{
			if(element.isBinary() && !element.isAnonymous() )
			{
				IType enclosingType = element.getDeclaringType();
				if(enclosingType != null) {
					return getQualifiedTypeName(enclosingType) + '.'
						+ element.getElementName();
				}
			}
		}
		catch (JavaModelException e) {}
		return element.getFullyQualifiedName('.');
	}

	public static void collectTypeNames(
			IJavaElement[] elements,
			Set typeNamesResult,
			TypeFilter filter
            ) throws JavaModelException
	{
		for(int i = 0; elements != null && i < elements.length; i++)
			collectTypeNames(elements[i], typeNamesResult,filter);
	}

	public static void collectTypeNames(
			IJavaElement element,
			Set typeNamesResult,
			TypeFilter filter
            ) throws JavaModelException
	{
		if(     element.getElementType() >= IJavaElement.PACKAGE_FRAGMENT
			||  !(element instanceof IParent)
		)
		{
			if (element instanceof IPackageFragment)
			{
				ICompilationUnit [] compUnits = ((IPackageFragment)element).getCompilationUnits();
				for(int i =0; i<compUnits.length; i++)
				{
					IType [] types = compUnits[i].getTypes();
					for(int j =0; j< types.length; j++)
					{
						IType typeUsed = filter.isTypeOK(types[j]);
						if(typeUsed != null)
							typeNamesResult.add(typeUsed.getFullyQualifiedName());
					}
				}
			}
			else
			{
				IMember member = getMemberWithSource(element);
				if(member == null)
					return;

				ICompilationUnit compUnit = member.getCompilationUnit();
				if(compUnit == null)
					return;

				IType [] types = compUnit.getTypes();
				for(int i =0; i<types.length; i++)
				{
					IType typeUsed = filter.isTypeOK(types[i]);
					if(typeUsed != null)
						typeNamesResult.add(typeUsed.getFullyQualifiedName());
				}
			}
		}
		else
		{
			IJavaElement [] children = ((IParent) element).getChildren();
			for(int i = 0; i<children.length; i++)
				collectTypeNames(children[i], typeNamesResult,filter);
		}
	}

	public static IJavaElement getActiveJavaElement()
	{
		return getEditorJavaElement(PluginUtils.getActiveEditor());
	}

	public static IJavaElement getElementAtSelection(
			IJavaElement javaElement,
			ITextSelection sel
            ) throws JavaModelException
	{
		if(javaElement instanceof ICompilationUnit)
		{
			IJavaElement result = ((ICompilationUnit) javaElement).getElementAt(sel.getOffset());
			if(result == null)
				return javaElement; //Return the CompilationUnit.
			return result;
		}
		if(javaElement instanceof IClassFile)
		{
			IJavaElement result = ((IClassFile)javaElement).getElementAt(sel.getOffset());
			if(result == null)
				return javaElement; //Return the ClassFile.
			return result;
		}
		return null;
	}

	public static IJavaElement getJavaElementFromSelection(ISelection sel)
	{
		if( sel instanceof ITextSelection )
			return getActiveJavaElement();

		if( sel instanceof IStructuredSelection )
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) sel;
			Object firstElement = structuredSelection.getFirstElement();
			if(firstElement instanceof IJavaElement)
			{
				return (IJavaElement)firstElement;
			}
		}
		return null;

	}
	public static IJavaElement[] getSelectedJavaElements(ISelection sel)
	{
		if(sel instanceof ITextSelection)
			return getSelectedElementsOrEmpty(sel);

		else if( sel instanceof IStructuredSelection )
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) sel;
			java.util.List selected = structuredSelection.toList();
			java.util.List result = new ArrayList();
			for(int i = 0; selected != null && i < selected.size(); i++)
			{
				Object selectedObject = selected.get(i);
				if(selectedObject instanceof JavaElementHolder)

					result.add(((JavaElementHolder)selectedObject).getJavaElement());
			}
			return (IJavaElement[]) result.toArray(new IJavaElement[result.size()]);
		}
		return null;
	}

	public static IJavaElement[] getSelectedElementsOrEmpty(ISelection sel)
	{
		if( sel instanceof ITextSelection )
		{
			IJavaElement element = getActiveJavaElement();
			return element == null ? new IJavaElement[0] : new IJavaElement[] {element};

		}
		else if( sel instanceof IStructuredSelection )
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) sel;
			List selected = structuredSelection.toList();
			List result = new ArrayList();
			for(int i = 0; selected != null && i < selected.size(); i++)
			{
				Object selectedObject = selected.get(i);
				if(selectedObject instanceof IJavaElement)
					result.add(selectedObject);
			}
			return (IJavaElement[]) result.toArray(new IJavaElement[result.size()]);
		}
		return null;
	}

	public static IJavaElement getFirstJavaElement(ISelection sel)
	{
		if( sel instanceof IStructuredSelection )
		{
			IStructuredSelection structuredSelection = (IStructuredSelection) sel;
			Object firstElement = structuredSelection.getFirstElement();
			if(firstElement instanceof IJavaElement)
				return (IJavaElement)firstElement;
		}
		return null;
	}


	public static IJavaElement getEditorJavaElement(IEditorPart editorPart)
	{

		if(editorPart instanceof AbstractTextEditor)
		{
			try
			{
				AbstractTextEditor textEditor
					= (AbstractTextEditor) editorPart ;
				IJavaElement javaElement = SelectionHelper.getEditorPartElement(textEditor);
				return getElementAtSelection(javaElement,
					(ITextSelection)textEditor.getSelectionProvider().getSelection());
			}
			catch (Exception e){PluginUtils.logExceptionInfo(e, encodedStrings[0]);}
		}
		return null;

	}

	/** Adds a new classpath entry to the given JavaProject. */
	public static void addClasspathEntry(IJavaProject javaProject, IClasspathEntry newEntry)
		throws JavaModelException, InvocationTargetException, InterruptedException
		{
			IClasspathEntry[] prevEntries = javaProject.getRawClasspath();
			for (int i = 0; i < prevEntries.length; i++)
				if (prevEntries[i].equals(newEntry))
					return;

				int nEntries = prevEntries.length;
				IClasspathEntry[] newEntries = new IClasspathEntry[nEntries + 1];
				System.arraycopy(prevEntries, 0, newEntries, 0, nEntries);
				newEntries[nEntries] = newEntry;

				javaProject.setRawClasspath(newEntries, new NullProgressMonitor());
		}

	/** Does the JavaElement's project have an option value starting with
	 *  one of the expected prefixes?
	 *  @param javaElement
	 *  @return */
	public static boolean hasProjectOptionWithPrefix(IJavaElement javaElement)
	{
		IJavaProject proj = javaElement.getJavaProject();
		String option = proj.getOption(encodedStrings[3], true);
		return (option != null)
				? (       option.startsWith(encodedStrings[1])
                        || option.startsWith(encodedStrings[2])  )
				: false;
	}
	public static boolean hasSourceEntry(IJavaProject jProj)
	{
		try
		{
			IClasspathEntry[] classpaths = jProj.getRawClasspath();
			if(classpaths== null)
				return false;
			for(int i = 0; i < classpaths.length; i++)
				if(classpaths[i].getEntryKind() == IClasspathEntry.CPE_SOURCE)
					return true;
		}
		catch(JavaModelException e){PluginUtils.logExceptionInfo(e, encodedStrings[0]);}
		return false;
	}


	/** Search for a type in all java projects in the workspace.
	 * @param qualName
	 * @throws JavaModelException
	 * @return
	 */
	public static IType findTypeInWorkspace(String qualName)
            throws JavaModelException
	{
		IJavaModel workspaceModel = JavaCore.create(
				ResourcesPlugin.getWorkspace().getRoot());
		IJavaProject [] allJavaProjects =   workspaceModel.getJavaProjects();

		for(int i=0; i<allJavaProjects.length; i++)
		{
			IType classType = allJavaProjects[i].findType(qualName);
			if(classType!= null)
				return classType;
		}
		return null;
	}

	/** find enclosing type (including inner class) or member declaration for Java
	 *  element.
	 *  @return The enclosing element.  If element is an IType, returns that
	 *  element (it is its own enclosing element.)  If element is a
	 *  binary class file then return its primary root type.
	 *  @param element
	 *  @return
	 */
	public static IMember findEnclosingMember(IJavaElement element)
	{
		if(element == null)
			return null;
		if(element instanceof IJavaProject
					|| element instanceof IPackageFragment)
		{
			return null;
		}
		// if the selection is an import container, get the parent (a compilation unit)
		if(element instanceof IPackageDeclaration)
			element = element.getParent();
		if(element instanceof IImportDeclaration)
			element = element.getParent();
		if(element instanceof IImportContainer)
			element = element.getParent();

		// if the selection is a compilation unit, get the primary type
		if(element instanceof ICompilationUnit)
			element = ((ICompilationUnit)element).findPrimaryType();

		// if the selection is a class file, get the primary type
		if(element instanceof IClassFile)
		{
			try{ element = ((IClassFile)element).getType(); }
			catch (Exception ex) { return null; }
		}

		if(!(element instanceof IMember))
			return null;

		try
		{
			return resolveNonAnonymousMember((IMember)element);
		}
		catch (JavaModelException e) { return null; }
	}

	// for pruning anonymous types from enclosing types/members
	private static IMember resolveNonAnonymousMember(IMember member ) throws JavaModelException
	{
		if(member == null)
			return null;
		if( (member instanceof IType || member instanceof IMethod) && isInAnonymousType(member) == false )
			return member;
		else
			return resolveNonAnonymousMember(findEnclosingMethodOrType(member.getParent())) ;
	}

	// for pruning anonymous types from enclosing types/members
	private static IMember findEnclosingMethodOrType(IJavaElement element)
	{
		if(element == null)
			return null;
		if( (element instanceof IMethod || element instanceof IType) == false)
			return findEnclosingMethodOrType(element.getParent());
		else
			return (IMember)element;
	}

	// for pruning anonymous types from enclosing types/members
	private static boolean isInAnonymousType(IJavaElement element ) throws JavaModelException
	{
		if(element == null)
			return false;
		if( ( element instanceof IType  && ((IType) element).isAnonymous() ) == true)
			return true;
		else
			return isInAnonymousType(element.getParent());
	}

	/** find enclosing type or member declaration for Java element if it has
	 *  source.  Calls {{@link #findEnclosingMember} first so it need
	 *  not repeat all that logic, but differs by return null if it is
	 *  a binary type file.
	 *
	 *  @param element the Java element which will be used to find an enclosing member.
	 *  @return The enclosing element.  If element is an IType, returns that
	 *  element (it is its own enclosing element.)  If element is a
	 *  binary class file then return its primary root type.
	 *  If declaration has no source, this method returns null.
	*/
	public static IMember getMemberWithSource(IJavaElement element)
	{
		// are we just looking for the enclosing member or method if defined in source?
        IMember member = findEnclosingMember(element);
        if( member != null && member.getCompilationUnit() == null)
            member = null;

		return member;
	}

	private static char [] toXorChars(String str)
	{
		char [] chars =  str.toCharArray();
		if(chars.length == 1) chars[0] ^= (char) 21;
		return chars;
	}
	private static String decodeXorString(char [] chars)
	{
		for (int i = 0, max = chars.length; max > i; i++)
		{
			chars[i] ^= new char[] { '>','R','&','\u0014','\u0015'}[i%5];
		}
		return (new String(chars)).intern();
	}

}
