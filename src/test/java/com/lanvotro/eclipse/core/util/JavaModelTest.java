/*
 * Builds one Java project holding p/Sample.java (a generic class with overloads, a generic method,
 * array types, an anonymous Runnable and a member class) and q/Other.java. It then checks the
 * signature, element and reflection utilities against the types found in that project.
 * createProject runs once before the tests and fills the static project, sample and unit fields,
 * which the tests only read. The method helper picks Sample's members by name and parameter count.
 * Several tests pin down the exception a utility throws for a given input, as well as the values
 * it returns.
 */
package com.lanvotro.eclipse.core.util;

import static org.junit.Assert.*;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.eclipse.core.host.EclipsePlatform;

/** Signatures, Java elements and reflection on a real Java project in the Eclipse 3.3 platform. */
public class JavaModelTest {
    /**
     * The selection test takes its offset from indexOf on this string, so an edit here also shifts
     * that offset.
     */
    static final String SOURCE = "package p;\n"
            + "public class Sample<T> {\n"
            + "    public Sample(int size) {}\n"
            + "    public int add(int a, long b) { return a; }\n"
            + "    public String greet(String name, int times) { return name; }\n"
            + "    public String greet(Object name) { return null; }\n"
            + "    public <E extends Number> E first(java.util.List<E> list, T extra) { return null; }\n"
            + "    public int[][] grid(String[] rows) { return null; }\n"
            + "    public Runnable task() { return new Runnable() { public void run() { add(1, 2); } }; }\n"
            + "    public class Inner { public Inner(int label) {} }\n"
            + "}\n";
    /**
     * Set once by createProject and shared by the tests: sample is p.Sample and unit is its
     * compilation unit.
     */
    static IJavaProject project;
    static IType sample;
    static ICompilationUnit unit;

    @BeforeClass
    public static void createProject() throws Exception {
        // The second file declares two top-level types, Other and Second, so the type-name
        // collector test has one type to filter out.
        project = EclipsePlatform.createJavaProject("model", "p/Sample.java", SOURCE, "q/Other.java",
                "package q;\nclass Other {}\nclass Second {}\n");
        sample = project.findType("p.Sample");
        unit = sample.getCompilationUnit();
    }

    /**
     * Returns the first of Sample's own members with that name and parameter count; JDT lists
     * constructors among getMethods, which is how method("Sample", 1) finds the constructor. Name
     * plus count is enough here because the two greet overloads differ in count. A renamed member
     * in SOURCE fails the calling test at once with an AssertionError carrying the name.
     */
    private static IMethod method(String name, int params) throws Exception {
        IMethod[] methods = sample.getMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getElementName().equals(name) && methods[i].getNumberOfParameters() == params) {
                return methods[i];
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void javaSignatureUtilDescribesAndConvertsMethods() throws Exception {
        IMethod add = method("add", 2);
        // describeMethod joins the qualified declaring type, the name, and each source parameter
        // type with its parameter name.
        assertEquals("p.Sample.add(int a, long b)", JavaSignatureUtil.describeMethod(add));
        assertEquals("the constructor's name is hidden", "p.Sample.(int size)",
                JavaSignatureUtil.describeMethod(method("Sample", 1)));
        // Inner declares only its constructor, so index 0 is that constructor.
        IMethod inner = sample.getType("Inner").getMethods()[0];
        // The expected text puts an unnamed p.Sample before label, so the constructor of this
        // non-static member class is described with the enclosing type as an extra leading
        // parameter.
        assertEquals("p.Sample$Inner.(p.Sample , int label)", JavaSignatureUtil.describeMethod(inner));
        MethodSignature signature = JavaSignatureUtil.toMethodSignature(method("greet", 2));
        // The declaring type comes out fully qualified, while String stays unqualified as written
        // in the source.
        assertEquals(new MethodSignature(ClassName.get("p.Sample"), "greet",
                new ClassName[] {ClassName.get("String"), ClassName.get("int")}, ClassName.get("String")), signature);
        // The inner-class constructor, with its extra leading parameter, is still recognised as a
        // constructor.
        assertTrue(JavaSignatureUtil.toMethodSignature(inner).isConstructor());
        assertEquals(ClassName.get("p.Sample"), JavaSignatureUtil.toClassName(sample));
    }

    @Test
    public void typeNamesResolveThroughTheDeclaringTypeAndItsTypeVariables() throws Exception {
        IMethod first = method("first", 2);
        assertEquals("int", JavaSignatureUtil.resolveParamType("[[I", first));
        assertEquals("long", JavaSignatureUtil.resolveParamType("J", first));
        assertEquals("String", JavaSignatureUtil.resolveSimpleTypeName("QString;", first));
        // A bounded type variable resolves to its bound, so E extends Number gives Number.
        assertEquals("Number", JavaSignatureUtil.resolveSimpleTypeName("QE;", first));
        assertEquals("an unbounded type variable is the hidden Object name", "",
                JavaSignatureUtil.resolveSimpleTypeName("QT;", first));
        // Type arguments are stripped from a parameterized signature, leaving the raw qualified
        // name java.util.List.
        assertEquals("java.util.List", JavaSignatureUtil.resolveSimpleTypeName("Qjava.util.List<QE;>;", first));
        assertEquals("int", JavaSignatureUtil.resolveGenericTypeString("I", first));
        // A null package yields the simple name alone, and an empty simple name yields the package
        // alone.
        assertEquals("p.A", JavaSignatureUtil.joinNames("p", "A"));
        assertEquals("A", JavaSignatureUtil.joinNames(null, "A"));
        assertEquals("p", JavaSignatureUtil.joinNames("p", ""));
        // selectPart returns its input when the flag is true and null when it is false.
        assertEquals("abc", JavaSignatureUtil.selectPart("abc", true));
        assertNull(JavaSignatureUtil.selectPart("abc", false));
        // Unlike the primitive and variable signatures above, an unresolved source type signature
        // passed to resolveParamType ends in NoClassDefFoundError.
        try {
            JavaSignatureUtil.resolveParamType("QString;", first);
            fail("source types are resolved through a reflected helper whose class name is hidden");
        } catch (NoClassDefFoundError expected) {
        }
    }

    @Test
    public void findMethodTellsOverloadsApartAndMissesUnknownOnes() throws Exception {
        // Parameter and return types are fully qualified here, while toMethodSignature gave the
        // simple String; findMethod still matches the two-parameter greet.
        MethodSignature greet = new MethodSignature(ClassName.get("p.Sample"), "greet",
                new ClassName[] {ClassName.get("java.lang.String"), ClassName.get("int")}, ClassName.get("java.lang.String"));
        assertEquals(method("greet", 2), JavaSignatureUtil.findMethod(sample, greet));
        MethodSignature add = new MethodSignature(ClassName.get("p.Sample"), "add",
                new ClassName[] {ClassName.get("int"), ClassName.get("long")}, ClassName.get("int"));
        // JavaMethodSignatures offers the same lookup, checked here with primitive parameter types
        // only.
        assertEquals(method("add", 2), JavaMethodSignatures.findMethod(sample, add));
        // Same name as add but one parameter: both finders must return null rather than the
        // two-parameter add.
        MethodSignature missing = new MethodSignature(ClassName.get("p.Sample"), "add",
                new ClassName[] {ClassName.get("int")}, ClassName.get("int"));
        assertNull(JavaSignatureUtil.findMethod(sample, missing));
        assertNull(JavaMethodSignatures.findMethod(sample, missing));
        try {
            JavaSignatureUtil.findTypeNames("model", "p.Missing", false);
            fail("the Java nature's id is hidden, so the project has no such nature");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void javaMethodSignaturesDescribeAndConvert() throws Exception {
        IMethod add = method("add", 2);
        MethodSignature raw = JavaMethodSignatures.describeMethod(add);
        assertEquals(new MethodSignature(ClassName.get("p.Sample"), "add",
                new ClassName[] {ClassName.get("I"), ClassName.get("J")}, ClassName.get("I")), raw);
        assertEquals(new MethodSignature(ClassName.get("p.Sample"), "add",
                new ClassName[] {ClassName.get("int"), ClassName.get("long")}, ClassName.get("int")),
                JavaMethodSignatures.toMethodSignature(add));
        assertEquals(ClassName.get("int"), JavaMethodSignatures.resolveParamType("I", add));
        assertTrue(JavaMethodSignatures.toMethodSignature(method("Sample", 1)).isConstructor());
        // The Object overload of greet makes toMethodSignature throw NoClassDefFoundError, whereas
        // the primitive-only add converts.
        try {
            JavaMethodSignatures.toMethodSignature(method("greet", 1));
            fail();
        } catch (NoClassDefFoundError expected) {
        }
    }

    @Test
    public void javaElementUtilFindsTypesMembersAndSelections() throws Exception {
        // A member type is named with dots through its enclosing type, unlike the $ form
        // ReflectionHelper gives further down.
        assertEquals("p.Sample.Inner", JavaElementUtil.getQualifiedTypeName(sample.getType("Inner")));
        Set names = new HashSet();
        // The filter rejects a type by returning null and accepts it by returning the type;
        // rejecting Second leaves only q.Other of the package's two types.
        JavaElementUtil.collectTypeNames(project.findPackageFragment(new Path("/model/src/q")), names, new TypeFilter() {
            public IType isTypeOK(IType type) {
                return type.getElementName().equals("Second") ? null : type;
            }
        });
        assertEquals(java.util.Collections.singleton("q.Other"), names);
        // Starting from a compilation unit, the enclosing member found is its top-level type.
        assertEquals(sample, JavaElementUtil.findEnclosingMember(unit));
        IMethod task = method("task", 0);
        // task's first child is the anonymous Runnable, and that type's first method is run.
        IJavaElement run = ((IType) task.getChildren()[0]).getMethods()[0];
        assertEquals("an anonymous type's member resolves to the enclosing method", task,
                JavaElementUtil.getMemberWithSource(run));
        // A project lies outside any member, so the search gives null.
        assertNull(JavaElementUtil.findEnclosingMember(project));
        // A zero-length selection at the start of greet(Object resolves to the one-parameter
        // greet, not the two-parameter overload.
        int offset = SOURCE.indexOf("greet(Object");
        assertEquals(method("greet", 1), JavaElementUtil.getElementAtSelection(unit, new TextSelection(offset, 0)));
        // The String in the middle is not a Java element: the first element is sample, and only
        // sample and task are counted.
        StructuredSelection selection = new StructuredSelection(new Object[] {sample, "text", task});
        assertEquals(sample, JavaElementUtil.getFirstJavaElement(selection));
        assertEquals(2, JavaElementUtil.getSelectedElementsOrEmpty(selection).length);
        assertEquals(sample, JavaElementUtil.findTypeInWorkspace("p.Sample"));
        assertNull(JavaElementUtil.findTypeInWorkspace("p.Missing"));
        assertFalse("the option's key is hidden", JavaElementUtil.hasProjectOptionWithPrefix(sample));
    }

    @Test
    public void javaElementUtilAddsAClasspathEntryOnce() throws Exception {
        // Created with no source files, yet hasSourceEntry already finds a source entry on its
        // classpath.
        IJavaProject other = EclipsePlatform.createJavaProject("classpath");
        assertTrue(JavaElementUtil.hasSourceEntry(other));
        int before = other.getRawClasspath().length;
        // Adding the same project entry twice grows the raw classpath by one only, so an entry
        // already present is not added again.
        JavaElementUtil.addClasspathEntry(other, JavaCore.newProjectEntry(new Path("/model")));
        JavaElementUtil.addClasspathEntry(other, JavaCore.newProjectEntry(new Path("/model")));
        assertEquals(before + 1, other.getRawClasspath().length);
        // An empty raw classpath removes the source entry as well.
        other.setRawClasspath(new org.eclipse.jdt.core.IClasspathEntry[0], null);
        assertFalse(JavaElementUtil.hasSourceEntry(other));
    }

    @Test
    public void reflectionHelperFallsBackOrFailsWithoutItsHiddenNames() throws Exception {
        // ReflectionHelper names a member type with $ between the enclosing and member names.
        assertEquals("p.Sample$Inner", ReflectionHelper.getTypeNameWithSeparator(sample.getType("Inner")));
        assertEquals("", ReflectionHelper.getVersionConstant());
        assertNull(ReflectionHelper.createComparatorInstance());
        // configureProject fails with the checked ClassNotFoundException, while the helpers after
        // it end in NoClassDefFoundError.
        try {
            ReflectionHelper.configureProject(project);
            fail();
        } catch (ClassNotFoundException expected) {
        }
        try {
            ReflectionHelper.transformString("QString;");
            fail();
        } catch (NoClassDefFoundError expected) {
        }
        try {
            ReflectionHelper.splitStringArray("QList<QString;>;");
            fail();
        } catch (NoClassDefFoundError expected) {
        }
        try {
            ReflectionHelper.getOptionalField();
            fail("only exceptions fall back, not the error of a class that is not found");
        } catch (NoClassDefFoundError expected) {
        }
        try {
            // The empty anonymous subclass reaches BooleanFieldEditor's protected no-argument
            // constructor, so no label or parent is supplied.
            ReflectionHelper.setFieldEditorInt(new BooleanFieldEditor() {
            }, 3);
            fail();
        } catch (NoClassDefFoundError expected) {
        }
    }
}
