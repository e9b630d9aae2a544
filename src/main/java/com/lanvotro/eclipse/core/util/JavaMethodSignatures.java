/*
 * Converts JDT IMethod elements into MethodSignature values and finds the method of a type that
 * matches a given signature. findMethod first compares each method's toGenericMethodSignature form
 * with fuzzyMatch and accepts only a single hit; otherwise it compares exact toMethodSignature
 * forms among methods with the same name. Type names are built from JDT signature strings:
 * toTypeName and resolveTypeString resolve through JavaSignatureUtil and add a generic display
 * string when JavaElementUtil's project option check passes, while toTypeNameAuto replaces type
 * variables by their first bound. Fixed strings come from encodedStrings, built once when the
 * class loads.
 */
package com.lanvotro.eclipse.core.util;

import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.types.ClassName5;
import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.common.util.ArrayUtil;
import com.lanvotro.common.util.StringUtility;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.Signature;

public class JavaMethodSignatures {

  /**
   * Returns null when nothing matches, or when the fuzzy pass is ambiguous and the exact pass also
   * finds nothing.
   */
  public static IMethod findMethod(IType type, MethodSignature signature)
      throws CoreException {
    IMethod[] methods = type.getMethods();

    IMethod result = null;

    String name = signature.getName();
    // JDT names constructors after their type, so the exact pass compares the simple class name
    // instead of the signature's name.
    if (signature.isConstructor()) {
      name = signature.getClassName().getSimpleName();
    }

    for (int i = 0; i < methods.length; i++) {
      MethodSignature curr = toGenericMethodSignature(methods[i]);
      if (signature.fuzzyMatch(curr)) {
        // A second fuzzy hit clears the result and stops the loop; for example, overloads
        // foo(List) and foo(Set) that both fuzzy-match fall through to the exact pass.
        if (result != null) {
          result = null;
          break;
        }
        result = methods[i];
      }
    }
    if (result != null) {
      return result;
    }

    // Only methods with the right element name are converted, which spares type resolution for all
    // others.
    for (int i = 0; i < methods.length; i++) {
      if (name.equals(methods[i].getElementName())) {
        MethodSignature curr = toMethodSignature(methods[i]);
        if (signature.equals(curr)) {
          return methods[i];
        }
      }
    }

    return null;
  }

  /**
   * Parameter and return types are passed to ClassName as raw JDT signature strings, without
   * resolution against imports.
   */
  public static MethodSignature describeMethod(IMethod method) {
    String declaringClass = method.getDeclaringType().getFullyQualifiedName();
    String[] paramTypes = method.getParameterTypes();
    ClassName[] paramTypeNames = new ClassName[paramTypes.length];

    for (int i = 0; i < paramTypes.length; i++) {
      paramTypeNames[i] = ClassName.get(paramTypes[i]);
    }

    String name = method.getElementName();
    String returnType;
    try {
      returnType = method.getReturnType();
    } catch (JavaModelException e) {
      // If the model cannot supply the return type, a fixed fallback string is used instead of
      // failing.
      returnType = encodedStrings[0];
    }

    return new MethodSignature(ClassName.get(declaringClass), name,
        paramTypeNames, ClassName.get(returnType));
  }

  public static final char PLUS_SIGN = '+';

  public static final char MINUS_SIGN = '-';

  public static MethodSignature toMethodSignature(IMethod method)
      throws CoreException, JavaModelException {

    // When this check passes, toTypeName builds ClassName5 values that also carry a generic
    // display string.
    boolean isGeneric = JavaElementUtil.hasProjectOptionWithPrefix(method);

    ClassName className = toClassName(method.getDeclaringType());
    String name =
        method.isConstructor() ? encodedStrings[6] : method.getElementName();

    String[] params = method.getParameterTypes();
    String[] names = method.getParameterNames();

    ClassName outerType = null;

    // A non-static member class's constructor takes the enclosing instance implicitly, so that
    // type is recorded here as an extra parameter.
    if ((method.isConstructor())
        && (!Flags.isStatic(method.getDeclaringType().getFlags()))
        && (method.getDeclaringType().getDeclaringType() != null)) {
      outerType =
          toClassName(method.getDeclaringType().getDeclaringType());
    }

    ClassName[] paramTypes = new ClassName[params.length];
    for (int i = 0; i < params.length; i++) {
      paramTypes[i] = toTypeName(params[i], method, isGeneric);
    }
    ClassName returnType;
    if (method.isConstructor()) {
      // Constructors report their declaring class as the return type.
      returnType = className;
    } else {
      returnType = toTypeName(method.getReturnType(), method, isGeneric);
    }

    // ArrayUtil.cons prepends, so for a constructor Inner(int) of Outer.Inner the parameters
    // become [Outer, int], with a fixed name added for the new first parameter.
    if (outerType != null) {
      paramTypes =
          (ClassName[]) ArrayUtil.cons(outerType, paramTypes);
      names = (String[]) ArrayUtil.cons(encodedStrings[7], names);
    }

    return new MethodSignature(className, name, paramTypes, names, returnType);
  }

  /**
   * Single-signature entry point that applies the same generics check as toMethodSignature.
   */
  public static ClassName resolveParamType(String signature, IMethod method)
      throws JavaModelException {
    boolean isGeneric = JavaElementUtil.hasProjectOptionWithPrefix(method);
    return toTypeName(signature, method, isGeneric);
  }

  public static ClassName toTypeName(String signature, IMethod method,
      boolean generics) throws JavaModelException {
    if (generics) {
      return new ClassName5(JavaSignatureUtil.resolveParamType(signature,
          method), resolveTypeString(signature, method));
    } else {
      return ClassName.get(JavaSignatureUtil.resolveParamType(signature,
          method));
    }
  }

  /**
   * With no split point after index 0, part1 yields the whole string and the other part is null,
   * so resolveTypeString then appends nothing after '>'.
   */
  private static String selectPart(String retType, boolean part1) {
    int idx = retType.indexOf("");
    if (idx > 0) {
      String p1 = retType.substring(0, idx);
      String p2 = retType.substring(idx, retType.length());

      return part1 ? p1 : p2;
    }
    return part1 ? retType : null;
  }

  private static String resolveTypeString(String signature, IMethod method)
      throws JavaModelException {

    // Parameterized signatures are handled recursively: the base part from transformString is
    // resolved, then each type argument is resolved and joined with a fixed separator inside angle
    // brackets.
    if (signature.indexOf('<') != -1) {
      StringBuffer buf = new StringBuffer();

      // resolve base type name
      String base =
          ReflectionHelper.transformString(signature);
      String baseStr = resolveTypeString(base, method);

      // find any array modifiers
      String p1 = selectPart(baseStr, true);
      String p2 = selectPart(baseStr, false);

      // create TypeName
      buf.append(p1);
      buf.append('<');

      String[] generics = ReflectionHelper.splitStringArray(signature);
      if (generics.length > 0) {
        for (int i = 0; i < generics.length; i++) {
          if (i > 0) {
            buf.append(encodedStrings[5]);
          }
          buf.append(resolveTypeString(generics[i], method));
        }
      }
      buf.append('>');

      if (!StringUtility.nullOrEmpty(p2)) {
        buf.append(p2);
      }
      return buf.toString();
    }

    // A leading '-' or '+' is a JDT wildcard bound (super or extends); a fixed prefix is emitted
    // and the rest resolved recursively.
    if (signature.length() > 0) {
      switch (signature.charAt(0)) {
        case MINUS_SIGN:
          return encodedStrings[3]
              + resolveTypeString(signature.substring(1), method);
        case PLUS_SIGN:
          return encodedStrings[4]
              + resolveTypeString(signature.substring(1), method);
        case Signature.C_ARRAY:
          // For "[[I" the count is 2, so the element resolved from "I" is followed by two copies
          // of the array suffix.
          int count = Signature.getArrayCount(signature);
          StringBuffer buf = new StringBuffer();
          buf.append(resolveTypeString(Signature.getElementType(signature),
              method));
          for (int i = 0; i < count; i++) {
            buf.append(encodedStrings[2]);
          }
          return buf.toString();
        case Signature.C_UNRESOLVED:
        // fall through
        case Signature.C_RESOLVED:
          String resolvedName =
              JavaSignatureUtil.resolveParamType(signature, method);
          // When JavaSignatureUtil cannot resolve the name, the case falls through to the plain
          // Signature.toString fallback.
          if (resolvedName != null) {
            return resolvedName;
          }
          break;
        default:
          break;
      }
    }
    // Primitives and unhandled kinds end here; for example, "I" becomes "int".
    return Signature.toString(signature);
  }

  private static ClassName toClassName(IType type) throws JavaModelException {

    // see if this type might have generics
    if (JavaElementUtil.hasProjectOptionWithPrefix(type)) {
      return new ClassName5(type.getFullyQualifiedName(),
          ReflectionHelper.getTypeNameWithSeparator(type));
    } else {
      return ClassName.get(type.getFullyQualifiedName());
    }
  }

  /**
   * Unlike toMethodSignature, the outer type is taken from its simple element name, and types pass
   * through toTypeNameAuto, so type variables are erased to their bounds and plain ClassName
   * values are built.
   */
  private static MethodSignature toGenericMethodSignature(IMethod method)
      throws CoreException, JavaModelException {

    ClassName className = toClassName(method.getDeclaringType());
    String name =
        method.isConstructor() ? encodedStrings[6] : method.getElementName();

    String[] params = method.getParameterTypes();
    String[] names = method.getParameterNames();

    ClassName outerType = null;

    if ((method.isConstructor())
        && (!Flags.isStatic(method.getDeclaringType().getFlags()))
        && (method.getDeclaringType().getDeclaringType() != null)) {
      outerType =
          ClassName.get(method.getDeclaringType().getDeclaringType()
              .getElementName());
    }

    ClassName[] paramTypes = new ClassName[params.length];
    for (int i = 0; i < params.length; i++) {
      paramTypes[i] = ClassName.get(toTypeNameAuto(params[i], method));
    }
    ClassName returnType;
    if (method.isConstructor()) {
      returnType = className;
    } else {
      returnType =
          ClassName.get(toTypeNameAuto(method.getReturnType(), method));
    }

    if (outerType != null) {
      paramTypes =
          (ClassName[]) ArrayUtil.cons(outerType, paramTypes);
      names = (String[]) ArrayUtil.cons(encodedStrings[7], names);
    }

    return new MethodSignature(className, name, paramTypes, names, returnType);
  }

  // find any arrays
  private static String toTypeNameAuto(String signature, IMethod method)
      throws JavaModelException {
    // count is the number of leading '[' and elementType is the character after them; for "[[QT;"
    // that gives 2 and 'Q'.
    int count = Signature.getArrayCount(signature);
    char elementType = signature.charAt(count);

    if (signature.length() > 0 && signature.charAt(0) == Signature.C_ARRAY) {
      StringBuffer buf = new StringBuffer();
      buf.append(toTypeNameAuto(Signature.getElementType(signature), method));
      for (int i = 0; i < count; i++) {
        buf.append(encodedStrings[2]);
      }
      return buf.toString();
    }
    // unresolved type, possibly a type variable
    else if (elementType == Signature.C_UNRESOLVED) {
      // The name ends at the first '<' or ';' after the kind character: "QList<QT;>;" gives "List"
      // and "QT;" gives "T"; with neither present the signature is rejected.
      String elementSig = "";
      int endIdx = signature.indexOf('<', count + 1);
      if (endIdx > 0) {
        elementSig = signature.substring(count + 1, endIdx);
      } else {
        endIdx = signature.indexOf(Signature.C_SEMICOLON, count + 1);
        if (endIdx == -1) {
          throw new IllegalArgumentException();
        }
        elementSig = signature.substring(count + 1, endIdx);
      }

      // look up first in the declaring class, then in the current method

      // this class
      String[] typeParams = method.getDeclaringType().getTypeParameterSignatures();
      for (int i = 0; i < typeParams.length; i++) {
        String param = typeParams[i];
        String name = Signature.getTypeVariable(param);
        if (!elementSig.equals(name)) {
          continue;
        }

        String[] bounds = Signature.getTypeParameterBounds(param);
        // An unbounded variable maps to a fixed default name; otherwise only the first bound is
        // used and resolved recursively.
        if (bounds == null || bounds.length == 0) {
          return encodedStrings[1];
        }

        // For <T extends Number> the bound "QNumber;" recurses, matches no type parameter and
        // returns "Number".
        String bound = bounds[0];
        return toTypeNameAuto(bound, method);
      }

      // method
      typeParams = method.getTypeParameterSignatures();
      for (int i = 0; i < typeParams.length; i++) {
        String param = typeParams[i];
        String name = Signature.getTypeVariable(param);
        if (!elementSig.equals(name)) {
          continue;
        }

        String[] bounds = Signature.getTypeParameterBounds(param);
        if (bounds == null || bounds.length == 0) {
          return encodedStrings[1];
        }

        String bound = bounds[0];
        return toTypeNameAuto(bound, method);
      }

      // otherwise it's already resolved
      return elementSig;
    } else {
      // Resolved and primitive element types are rendered by Signature.toString, so
      // "Ljava.lang.String;" becomes "java.lang.String".
      return Signature.toString(signature.substring(count));
    }
  }

  /**
   * Eight entries, indexed 0 to 7 by the methods above, each built once at class initialization.
   */
  private static String[] encodedStrings = {
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars("")),
      decodeXorString(toXorChars(""))};

  /**
   * Turns a string into a char array, XORing the first char of short strings.
   */
  private static char[] toXorChars(String decoded) {
    // An empty input yields an empty array; a one-character input gets an extra XOR on its only
    // char before decodeXorString applies its own key.
    char[] decodedChars = decoded.toCharArray();

    if (decodedChars.length == 1) {
      decodedChars[0] ^= 'u';
    }

    return decodedChars;
  }

  /**
   * XOR Decryptor--destructively returns a decrypted string from a char array.
   */
  private static String decodeXorString(char[] encoded) {
    // Each char is XORed in place with a key picked by its index modulo 5, so index 7 uses 7 % 5 =
    // 2 and key 127; the passed array is overwritten.
    for (int i = 0, max = encoded.length; i < max; i++) {
      char curr = encoded[i];
      int xor = 0;
      switch ((i % 5)) {
        case 0:
          xor = '+';
          break;
        case 1:
          xor = '^';
          break;
        case 2:
          xor = 127;
          break;
        case 3:
          xor = 31;
          break;
        default:
          xor = 'u';
          break;
      }
      encoded[i] = (char) (curr ^ xor);
    }

    // The result is interned, so equal entries share one String instance.
    return new String(encoded).intern();
  }
}
