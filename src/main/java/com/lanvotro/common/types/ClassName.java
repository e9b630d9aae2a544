package com.lanvotro.common.types;

/**
 * The name of a class or type, compared by value.
 */
public class ClassName {
    private final String name;

    protected ClassName(String name) {
        this.name = name;
    }

    /** @param name a qualified or simple name, or a raw type signature */
    public static ClassName get(String name) {
        return new ClassName(name);
    }

    /** @return the name without its package and enclosing types */
    public String getSimpleName() {
        return name.substring(Math.max(name.lastIndexOf('.'), name.lastIndexOf('$')) + 1);
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && name.equals(((ClassName) o).name);
    }

    public int hashCode() {
        return name.hashCode();
    }

    public String toString() {
        return name;
    }
}
