/*
 * Describes a method or constructor and compares signatures in two ways. equals needs the same
 * class, name, qualified parameter types and return type. fuzzyMatch needs only the name and the
 * simple names of the parameter types. Parameter names are read only by toString.
 */
package com.lanvotro.common.types;

import java.util.Arrays;

/**
 * A method or constructor: its class, name, parameter types (and names) and return type.
 * A constructor's signature has its own class as return type.
 */
public class MethodSignature {
    private final ClassName className;
    private final String name;
    private final ClassName[] paramTypes;
    /**
     * Null when the four-argument constructor built the signature. Otherwise toString reads it at
     * the same index as each parameter type, so it needs at least as many entries as paramTypes.
     */
    private final String[] paramNames;
    private final ClassName returnType;

    public MethodSignature(ClassName className, String name, ClassName[] paramTypes, String[] paramNames,
            ClassName returnType) {
        this.className = className;
        this.name = name;
        this.paramTypes = paramTypes;
        this.paramNames = paramNames;
        this.returnType = returnType;
    }

    public MethodSignature(ClassName className, String name, ClassName[] paramTypes, ClassName returnType) {
        this(className, name, paramTypes, null, returnType);
    }

    public String getName() {
        return name;
    }

    public ClassName getClassName() {
        return className;
    }

    /**
     * A constructor is recognised only by a return type equal to its class; the name is not
     * checked.
     */
    public boolean isConstructor() {
        return className.equals(returnType);
    }

    /** @return true when the other has the same name and parameters of the same simple (erased) names */
    public boolean fuzzyMatch(MethodSignature other) {
        if (!name.equals(other.name) || paramTypes.length != other.paramTypes.length) {
            return false;
        }
        for (int i = 0; i < paramTypes.length; i++) {
            if (!paramTypes[i].getSimpleName().equals(other.paramTypes[i].getSimpleName())) {
                return false;
            }
        }
        return true;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MethodSignature)) {
            return false;
        }
        MethodSignature other = (MethodSignature) o;
        return className.equals(other.className) && name.equals(other.name)
                && Arrays.equals(paramTypes, other.paramTypes) && returnType.equals(other.returnType);
    }

    /**
     * The return type is left out, which still gives equal hashes to equal signatures because
     * equals checks more fields than this.
     */
    public int hashCode() {
        return className.hashCode() ^ name.hashCode() ^ Arrays.hashCode(paramTypes);
    }

    /**
     * For example, the result reads void p.Owner.put(java.lang.String key).
     */
    public String toString() {
        StringBuffer sb = new StringBuffer().append(returnType).append(' ').append(className).append('.').append(name).append('(');
        for (int i = 0; i < paramTypes.length; i++) {
            sb.append(i > 0 ? ", " : "").append(paramTypes[i]);
            if (paramNames != null) {
                sb.append(' ').append(paramNames[i]);
            }
        }
        return sb.append(')').toString();
    }
}
