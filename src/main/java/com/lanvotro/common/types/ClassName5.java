package com.lanvotro.common.types;

/**
 * A class name that also carries its generic form.
 */
public class ClassName5 extends ClassName {
    private final String generic;

    public ClassName5(String erased, String generic) {
        super(erased);
        this.generic = generic;
    }

    public boolean equals(Object o) {
        return super.equals(o) && String.valueOf(generic).equals(String.valueOf(((ClassName5) o).generic));
    }
}
