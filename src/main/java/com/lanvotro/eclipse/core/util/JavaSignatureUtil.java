/*
 * Converts JDT method and type handles into readable descriptions and into ClassName and
 * MethodSignature values, and finds the method in a type that matches a given MethodSignature.
 * JDT-encoded type signatures become names in three ways: resolveParamType qualifies them against
 * the declaring type, resolveSimpleTypeName keeps them as written, and resolveGenericTypeString
 * keeps their type arguments. Type variables are replaced by their first bound. Constructors of
 * non-static nested classes get the enclosing type prepended as an extra first parameter.
 * findMethod tries erased fuzzy matching first and falls back to exact generic matching.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.types.ClassName5;
import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.common.util.ArrayUtil;
import com.lanvotro.common.util.Assertions;
import com.lanvotro.common.util.StringUtility;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

/**
 * The JavaSignatureUtil is a static set of methods that are responsible for
 * resolving elements like MethodSignatures to there respective JDT equivalents.
 */
public class JavaSignatureUtil {
    /**
     * Leading characters of JDT wildcard signatures with an extends bound (+) or a super bound
     * (-); resolveGenericTypeString switches on them.
     */
    public static final char PLUS_SIGN = '+';

    public static final char MINUS_SIGN = '-';

    /**
     * Scans the list of Types defined in the compilation unit of the given
     * type in the selected project, and returns them in an array of String.
     *
     * @param projectName
     *            name of the project
     * @param currentType
     *            the fully qualified name of the type to look up
     * @return an array of fully qualified type names, or null if the type was not found
     */
    public static String[] findTypeNames(String projectName, String currentType, boolean eclipse30) {
        // The Java project is taken from the project's nature, and the type is looked up in it;
        // getAllTypes then lists the top-level and member types of that type's compilation unit.
        try {
            IWorkspace workspace = ResourcesPlugin.getWorkspace();
            IProject project = workspace.getRoot().getProject(projectName);
            // The nature ID comes from the encodedStrings table, and any CoreException raised
            // during the lookup is logged and turned into a null result.
            IJavaProject javaProject = (IJavaProject) project.getNature(encodedStrings[9]);

            IType type = javaProject.findType(currentType);
            // Binary types read from class files have no compilation unit, so they also produce
            // null.
            if (type == null || type.getCompilationUnit() == null)
                return null;

            IType[] types = type.getCompilationUnit().getAllTypes();
            String[] result = new String[types.length];

            for (int i = 0; i < result.length; i++) {
                result[i] = types[i].getFullyQualifiedName();
            }

            return result;
        } catch (CoreException e) {
            PluginUtils.logExceptionInfo(e, encodedStrings[10]);
            return null;
        }
    }

    /**
     * Describes the method in the form myPackage.TestClass.testMethod(int xxx).
     */
    public static String describeMethod(IMethod m) throws CoreException, JavaModelException {
        String className = m.getDeclaringType().getFullyQualifiedName();
        // Constructors are described with a fixed name from encodedStrings instead of their
        // element name.
        String methodName = m.isConstructor() ? encodedStrings[1] : m.getElementName();
        String[] paramTypes = m.getParameterTypes();
        String[] paramNames = m.getParameterNames();

        String outerType = null;
        // The enclosing type is recorded only for a constructor whose class is non-static and has
        // a declaring type; top-level and static nested classes leave outerType null.
        if (m.isConstructor() && !Flags.isStatic(m.getDeclaringType().getFlags())) {
            if (m.getDeclaringType().getDeclaringType() != null)

                // outer most declaring class required for constructors
                // outer most declaring class only included if the constructed
                // class
                // is an inner class
                outerType = m.getDeclaringType().getDeclaringType().getFullyQualifiedName();
        }

        String[] resolvedParamTypeNames = new String[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            resolvedParamTypeNames[i] = resolveParamType(paramTypes[i], m);
        }
        // attempt to add outerType if this is a constructor of an inner class
        if (outerType != null) {
            // The enclosing type becomes the first parameter, matching the outer instance that an
            // inner-class constructor receives, and it is paired with a fixed parameter name from
            // encodedStrings.
            resolvedParamTypeNames = (String[]) ArrayUtil.cons(outerType, resolvedParamTypeNames);
            paramNames = (String[]) ArrayUtil.cons(encodedStrings[0], paramNames);
        }
        StringBuffer signature = new StringBuffer();
        signature.append(className).append('.').append(methodName).append('(');

        // Each parameter is written as "type name", joined by ", ", so a method m(int a, int b) in
        // pkg.C gives pkg.C.m(int a, int b). The assertions require names and resolved types to
        // line up one for one.
        for (int i = 0; i < paramNames.length; i++) {
            Assertions.assertNotNull(encodedStrings[7], paramNames[i]);
            Assertions.assertNotNull(encodedStrings[8], resolvedParamTypeNames[i]);

            if (i > 0)
                signature.append(',').append(' ');

            signature.append(resolvedParamTypeNames[i]).append(' ').append(paramNames[i]);
        }
        signature.append(')');

        return signature.toString();
    }

    /**
     * Turn the raw/erasure formatted Signature paramType into a usable
     * paramType. Always has the declaring type. Optionally carries the
     * specifics about the Generic method being represented.
     */
    public static String resolveParamType(String paramType, IMethod m) throws JavaModelException {
        // arrayCount is the number of leading '[' characters and firstCodeLetter is the kind of
        // the element type; for example, "[[QList;" gives arrayCount 2 and the letter 'Q'.
        int arrayCount = Signature.getArrayCount(paramType);
        char firstCodeLetter = paramType.charAt(arrayCount);
        // Arrays resolve their element type recursively, then append one suffix from
        // encodedStrings per dimension.
        if (paramType.length() > 0 && paramType.charAt(0) == Signature.C_ARRAY) {
            StringBuffer sb = new StringBuffer();
            sb.append(resolveParamType(Signature.getElementType(paramType), m));
            for (int i = 0; i < arrayCount; i++) {
                sb.append(encodedStrings[3]);
            }
            return sb.toString();
        } else if (firstCodeLetter == Signature.C_UNRESOLVED) {
            // indictes a possible non-fully qualfields name so resolve

            String transformedString = ReflectionHelper.transformString(paramType);
            // The name runs from just after the 'Q' to the first ';' in the transformed string, so
            // "QList;" yields "List". With no ';' the signature cannot be read, and an
            // IllegalArgumentException is thrown.
            int index = transformedString.indexOf(Signature.C_SEMICOLON, arrayCount + 1);
            if (index == -1)
                throw new IllegalArgumentException();
            String resolvedParamType = transformedString.substring(arrayCount + 1, index);

            // A name equal to a type parameter is a type variable and resolves to its first bound,
            // so "T extends Number" resolves as Number; with no bound it gets a fixed fallback
            // from encodedStrings. The declaring type's parameters are checked before the method's
            // own, so when the two share a name, the class's bound is used.
            String[] paramsTypeParams = m.getDeclaringType().getTypeParameterSignatures();
            for (int i = 0; i < paramsTypeParams.length; i++) {
                if (resolvedParamType.equals(Signature.getTypeVariable(paramsTypeParams[i]))) {
                    String[] bounds = Signature.getTypeParameterBounds(paramsTypeParams[i]);

                    if (bounds == null || bounds.length == 0)
                        return encodedStrings[2];
                    else
                        return resolveParamType(bounds[0], m);
                }
            }

            paramsTypeParams = m.getTypeParameterSignatures();
            for (int i = 0; i < paramsTypeParams.length; i++) {
                if (resolvedParamType.equals(Signature.getTypeVariable(paramsTypeParams[i]))) {
                    String[] bounds = Signature.getTypeParameterBounds(paramsTypeParams[i]);

                    if (bounds == null || bounds.length == 0)
                        return encodedStrings[2];
                    else
                        return resolveParamType(bounds[0], m);
                }
            }

            // Any other name is resolved in the declaring type's context. Only the first
            // package/type pair is used, and dots within the type part become '$', so Map.Entry in
            // java.util gives java.util.Map$Entry. A name that cannot be resolved gets the fixed
            // fallback.
            String[][] resolvedType = m.getDeclaringType().resolveType(resolvedParamType);
            if (resolvedType != null && resolvedType.length > 0) {
                resolvedType[0][1] = resolvedType[0][1].replace('.', '$');
                return joinNames(resolvedType[0][0], resolvedType[0][1]);
            } else
                return encodedStrings[2];
        } else {
            // Primitive and already resolved ('L') signatures are rendered by Signature.toString;
            // for example, "Ljava.lang.String;" gives java.lang.String and "I" gives int. Arrays
            // never reach this branch, so arrayCount is 0 here.
            return Signature.toString(paramType.substring(arrayCount));
        }
    }

    /**
     * Joins a context and a name with a dot, skipping null or empty parts: ("java.util",
     * "Map$Entry") gives java.util.Map$Entry, (null, "X") gives X, and two empty parts give an
     * empty result.
     */
    public static String joinNames(String nameContext, String objectName) {
        StringBuffer name = new StringBuffer();

        if (nameContext != null && nameContext.length() > 0)
            name.append(nameContext);

        if (objectName != null && objectName.length() > 0) {
            if (name.length() > 0)
                name.append('.');

            name.append(objectName);
        }

        return name.toString();
    }

    /**
     * When the type's project has the option checked by hasProjectOptionWithPrefix, a ClassName5
     * is built, carrying a second name from ReflectionHelper. Otherwise a plain ClassName is built
     * from the fully qualified name.
     */
    public static ClassName toClassName(IType type) throws JavaModelException {
        if (JavaElementUtil.hasProjectOptionWithPrefix(type))
            return new ClassName5(type.getFullyQualifiedName(), ReflectionHelper.getTypeNameWithSeparator(type));
        else
            return ClassName.get(type.getFullyQualifiedName());
    }

    /**
     * Follows the same steps as resolveParamType but keeps unresolved names as written and cuts
     * them at '<', so "QList<QString;>;" yields List. Type variables are still replaced by their
     * bounds.
     */
    public static String resolveSimpleTypeName(String paramType, IMethod m) throws JavaModelException {
        int arrayCount = Signature.getArrayCount(paramType);
        char firstCodeLetter = paramType.charAt(arrayCount);
        if (paramType.length() > 0 && paramType.charAt(0) == Signature.C_ARRAY) {
            StringBuffer sb = new StringBuffer();
            sb.append(resolveSimpleTypeName(Signature.getElementType(paramType), m));
            for (int i = 0; i < arrayCount; i++) {
                sb.append(encodedStrings[3]);
            }
            return sb.toString();
        } else if (firstCodeLetter == Signature.C_UNRESOLVED) {
            // indictes a possible non-fully qualfields name so resolve

            String parameterizedTypeName = "";
            int startOfGeneric = paramType.indexOf('<', arrayCount + 1);
            String resolvedParamType;
            if (startOfGeneric > 0) {
                resolvedParamType = paramType.substring(arrayCount + 1, startOfGeneric);
            } else {
                int index = paramType.indexOf(Signature.C_SEMICOLON, arrayCount + 1);
                if (index == -1)
                    throw new IllegalArgumentException();
                resolvedParamType = paramType.substring(arrayCount + 1, index);
            }

            String[] paramsTypeParams = m.getDeclaringType().getTypeParameterSignatures();
            for (int i = 0; i < paramsTypeParams.length; i++) {
                if (resolvedParamType.equals(Signature.getTypeVariable(paramsTypeParams[i]))) {
                    String[] bounds = Signature.getTypeParameterBounds(paramsTypeParams[i]);

                    if (bounds == null || bounds.length == 0)
                        return encodedStrings[2];
                    else
                        return resolveSimpleTypeName(bounds[0], m);
                }
            }

            paramsTypeParams = m.getTypeParameterSignatures();
            for (int i = 0; i < paramsTypeParams.length; i++) {
                if (resolvedParamType.equals(Signature.getTypeVariable(paramsTypeParams[i]))) {
                    String[] bounds = Signature.getTypeParameterBounds(paramsTypeParams[i]);

                    if (bounds == null || bounds.length == 0)
                        return encodedStrings[2];
                    else
                        return resolveSimpleTypeName(bounds[0], m);
                }
            }

            // A name that is not a type variable is returned unqualified, without any lookup in
            // the declaring type.
            return resolvedParamType;

        } else {
            return Signature.toString(paramType.substring(arrayCount));
        }
    }

    /**
     * Builds the erased signature that findMethod uses for fuzzy matching. Parameter and return
     * types come from resolveSimpleTypeName, and a constructor's return type is its own class.
     */
    public static MethodSignature toMethodSignature(IMethod m) throws CoreException, JavaModelException {
        ClassName className = toClassName(m.getDeclaringType());
        String methodName = m.isConstructor() ? encodedStrings[1] : m.getElementName();
        String[] paramTypes = m.getParameterTypes();
        String[] paramNames = m.getParameterNames();

        ClassName outerType = null;
        if (m.isConstructor() && !Flags.isStatic(m.getDeclaringType().getFlags())) {
            if (m.getDeclaringType().getDeclaringType() != null)
                // outer most declaring class required for constructors
                // outer most declaring class only included if the constructed
                // class
                // is an inner class
                outerType = ClassName.get(m.getDeclaringType().getDeclaringType().getElementName());
        }

        ClassName[] resolvedParamTypes = new ClassName[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            resolvedParamTypes[i] = ClassName.get(resolveSimpleTypeName(paramTypes[i], m));
        }
        ClassName resolvedReturnType;
        if (m.isConstructor()) {
            resolvedReturnType = className;
        } else {
            resolvedReturnType = ClassName.get(resolveSimpleTypeName(m.getReturnType(), m));
        }
        // attempt to add outerType if this is a constructor of an inner class
        if (outerType != null) {
            resolvedParamTypes = (ClassName[]) ArrayUtil.cons(outerType, resolvedParamTypes);
            paramNames = (String[]) ArrayUtil.cons(encodedStrings[0], paramNames);
        }

        return new MethodSignature(className, methodName, resolvedParamTypes, paramNames, resolvedReturnType);
    }

    /**
     * Builds the full signature that findMethod compares with equals in its second pass. Types are
     * qualified through toTypeName and, when the project option is set, also carry their generic
     * form.
     */
    public static MethodSignature toGenericMethodSignature(IMethod m) throws CoreException, JavaModelException {
        boolean isGeneric = JavaElementUtil.hasProjectOptionWithPrefix(m);
        ClassName className = toClassName(m.getDeclaringType());
        String methodName = m.isConstructor() ? encodedStrings[1] : m.getElementName();
        String[] paramTypes = m.getParameterTypes();
        String[] paramNames = m.getParameterNames();

        ClassName outerType = null;
        if (m.isConstructor() && !Flags.isStatic(m.getDeclaringType().getFlags())) {
            if (m.getDeclaringType().getDeclaringType() != null)
                // outer most declaring class required for constructors
                // outer most declaring class only included if the constructed
                // class
                // is an inner class
                outerType = toClassName(m.getDeclaringType().getDeclaringType());
        }

        ClassName[] resolvedParamTypes = new ClassName[paramTypes.length];
        for (int i = 0; i < paramTypes.length; i++) {
            resolvedParamTypes[i] = toTypeName(paramTypes[i], m, isGeneric);
        }
        ClassName resolvedReturnType;
        if (m.isConstructor()) {
            resolvedReturnType = className;
        } else {
            resolvedReturnType = toTypeName(m.getReturnType(), m, isGeneric);
        }
        // attempt to add outerType if this is a constructor of an inner class
        if (outerType != null) {
            resolvedParamTypes = (ClassName[]) ArrayUtil.cons(outerType, resolvedParamTypes);
            paramNames = (String[]) ArrayUtil.cons(encodedStrings[0], paramNames);
        }

        return new MethodSignature(className, methodName, resolvedParamTypes, paramNames, resolvedReturnType);
    }

    /**
     * With isGeneric set, the qualified erasure from resolveParamType is paired with the generic
     * string from resolveGenericTypeString in a ClassName5; otherwise only the erasure is kept.
     */
    public static ClassName toTypeName(String paramSig, IMethod m, boolean isGeneric) throws JavaModelException {
        if (isGeneric)
            return new ClassName5(resolveParamType(paramSig, m), resolveGenericTypeString(paramSig, m));
        else
            return ClassName.get(resolveParamType(paramSig, m));
    }

    /**
     * isGeneric is taken from the method's project option.
     */
    public static ClassName toTypeNameAuto(String paramSig, IMethod m) throws JavaModelException {
        return toTypeName(paramSig, m, JavaElementUtil.hasProjectOptionWithPrefix(m));
    }

    /**
     * Turn the raw/erasure formatted Signature paramType into a usable
     * paramType. Always has the declaring type. Optionally carries the
     * specifics about the Generic method being represented.
     */
    public static String resolveGenericTypeString(String paramSig, IMethod m) throws JavaModelException {
        // A '<' means the signature has type arguments. The erasure, from transformString resolved
        // recursively, is split by selectPart and its head is written first. Each argument from
        // splitStringArray is then resolved recursively, joined by a fixed separator inside '<'
        // and '>', and any tail is appended.
        if (paramSig.indexOf('<') != -1) {
            StringBuffer innerTypeString = new StringBuffer();
            String erasureTypeName = resolveGenericTypeString(ReflectionHelper.transformString(paramSig), m);

            String firstPart = selectPart(erasureTypeName, true);
            String lastPart = selectPart(erasureTypeName, false);

            innerTypeString.append(firstPart);

            // now add the formal type paramerizations
            innerTypeString.append('<');

            String[] referenceTypes = ReflectionHelper.splitStringArray(paramSig);
            if (referenceTypes.length > 0) {
                for (int i = 0; i < referenceTypes.length; i++) {
                    if (i > 0)
                        innerTypeString.append(encodedStrings[5]);
                    // ensure that each paramerization is fully qualified
                    innerTypeString.append(resolveGenericTypeString(referenceTypes[i], m));
                }
            }

            innerTypeString.append('>');

            if (!StringUtility.nullOrEmpty(lastPart)) {
                // now append the remaining ending
                innerTypeString.append(lastPart);
            }
            return innerTypeString.toString();

        } else if (paramSig.length() > 0) {
            // we determined this is not a parameterized type
            // but it still may be an array or SimpleClassName
            switch (paramSig.charAt(0)) {
            // An array resolves its element type recursively, then adds one suffix per dimension.
            case Signature.C_ARRAY: {
                int arrayCount = Signature.getArrayCount(paramSig);
                StringBuffer sb = new StringBuffer();
                sb.append(resolveGenericTypeString(Signature.getElementType(paramSig), m));
                for (int i = 0; i < arrayCount; i++) {
                    sb.append(encodedStrings[3]);
                }
                return sb.toString();
            }

            // handle wildcard types
            case PLUS_SIGN:
                // A wildcard bound gets a fixed prefix from encodedStrings, followed by its
                // resolved bound type.
                return new StringBuffer().append(encodedStrings[6]).append(
                        resolveGenericTypeString(paramSig.substring(1), m)).toString();
            case MINUS_SIGN:
                return new StringBuffer().append(encodedStrings[4]).append(
                        resolveGenericTypeString(paramSig.substring(1), m)).toString();

            // Class types, whether resolved or not, take their qualified name from
            // resolveParamType.
            case Signature.C_RESOLVED:
            case Signature.C_UNRESOLVED:
                String fqn = resolveParamType(paramSig, m);

                // A null result falls through to Signature.toString below, as do primitives, other
                // signature kinds and an empty signature.
                if (fqn != null)
                    return fqn;
                else
                    break;
            }
        }

        return Signature.toString(paramSig);
    }

    /**
     * Splits s at genericStarts. For a positive index, the first part is the text before it and
     * the last part is the rest. Otherwise the whole string is the first part and the last part is
     * null, which resolveGenericTypeString treats as having no tail.
     */
    public static String selectPart(String s, boolean firstPart) {
        int genericStarts = s.indexOf("");

        if (genericStarts > 0) {
            String firstSection = s.substring(0, genericStarts);
            String lastSection = s.substring(genericStarts, s.length());

            return firstPart ? firstSection : lastSection;
        } else {
            return firstPart ? s : null;
        }
    }

    /**
     * In the first pass, every method is converted with toMethodSignature and fuzzy-matched. A
     * single hit is returned, but a second hit clears the candidate and ends the loop, so
     * ambiguous overloads fall through to the exact pass.
     */
    public static IMethod findMethod(IType type, MethodSignature signature) throws CoreException {
        IMethod[] methods = type.getMethods();
        IMethod bestCandidate = null;
        String methodNameMatcher = signature.getName();
        // A constructor's element name is its class's simple name, so the exact pass compares
        // against that instead of the signature's name.
        if (signature.isConstructor())
            methodNameMatcher = signature.getClassName().getSimpleName();

        for (int i = 0; i < methods.length; i++) {
            // find the erased signatures that best matches
            if (signature.fuzzyMatch(toMethodSignature(methods[i]))) {
                if (bestCandidate != null) {
                    // we need an exact match
                    bestCandidate = null;
                    break;
                }
                bestCandidate = methods[i];
            }
        }

        if (bestCandidate != null)
            return bestCandidate;

        // we didn't find a match, so we will have to walk the generic compatible
        // methods looking for a better match....
        for (int i = 0; i < methods.length; i++) {
            // The exact pass needs both an equal element name and full equality with the generic
            // signature, and it returns the first method that meets both; if none does, the result
            // is null.
            if (methodNameMatcher.equals(methods[i].getElementName())
                    && signature.equals(JavaSignatureUtil.toGenericMethodSignature(methods[i])))
                return methods[i];
        }

        return null;
    }

    /**
     * Table of fixed strings, looked up by index throughout the class and decoded once when the
     * class is initialized.
     */
    private static String[] encodedStrings =
            { decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
                    decodeString(decodeChars("")), decodeString(decodeChars("")) };

    /**
     * Only a one-character input has its char XORed with 25 here; longer input passes to
     * decodeString unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 25;

        return chars;
    }

    /**
     * XORs each char with one of five keys, chosen by the index modulo 5, and interns the result
     * so that equal strings share one instance.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] ^= i % 5 == 0 ? 17 : i % 5 == 1 ? 39 : i % 5 == 2 ? 115 : i % 5 == 3 ? 30 : 25;

        return new String(chars).intern();
    }
}
