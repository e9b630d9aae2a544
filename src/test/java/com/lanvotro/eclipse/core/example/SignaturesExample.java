/*
 * Builds a throw-away Java project holding one class, shop.Cart. For each method of Cart and of
 * its inner class Line, it prints two renderings from the library, then the type names the library
 * collects from the project's package fragments. EclipsePlatform starts the platform and creates
 * the project; control then passes to the library utilities.
 */
package com.lanvotro.eclipse.core.example;

import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IType;

import com.lanvotro.eclipse.core.host.EclipsePlatform;
import com.lanvotro.eclipse.core.util.JavaElementUtil;
import com.lanvotro.eclipse.core.util.JavaMethodSignatures;
import com.lanvotro.eclipse.core.util.JavaSignatureUtil;
import com.lanvotro.eclipse.core.util.TypeFilter;

/**
 * The library's example: starts Eclipse 3.3, makes a Java project with one class and prints what the
 * library makes of its methods and types. Run with {@code mvn -B -q test-compile exec:exec}.
 */
public class SignaturesExample {
    public static void main(String[] args) throws Exception {
        // The source covers a constructor, a primitive array parameter, a generic method with a
        // bounded type variable and a constructor of a non-static inner class.
        IJavaProject project = EclipsePlatform.createJavaProject("example", "shop/Cart.java",
                "package shop;\n"
                + "public class Cart {\n"
                + "    public Cart(int capacity) {}\n"
                + "    public long total(int[] prices, boolean rounded) { return 0; }\n"
                + "    public <T extends Comparable<T>> T max(java.util.List<T> items) { return null; }\n"
                + "    public class Line { public Line(int quantity, double price) {} }\n"
                + "}\n");
        IType cart = project.findType("shop.Cart");
        // The methods of Cart come first, then those of Line.
        IMethod[] methods = concat(cart.getMethods(), cart.getType("Line").getMethods());
        for (int i = 0; i < methods.length; i++) {
            System.out.println(methods[i].getElementName() + ":");
            System.out.println("  describeMethod:    " + call(methods[i], true));
            System.out.println("  toMethodSignature: " + call(methods[i], false));
        }
        Set<String> names = new TreeSet<String>();
        JavaElementUtil.collectTypeNames(project.getPackageFragments(), names, new TypeFilter() {
            // Returns each type it is given unchanged, so no type is filtered out.
            public IType isTypeOK(IType type) {
                return type;
            }
        });
        System.out.println("collectTypeNames: " + names);
        // The platform started for the project is never shut down here, so the JVM is ended
        // explicitly.
        System.exit(0);
    }

    private static String call(IMethod method, boolean describe) {
        try {
            return describe ? JavaSignatureUtil.describeMethod(method)
                    : String.valueOf(JavaMethodSignatures.toMethodSignature(method));
        } catch (Throwable t) {
            return t.toString();
        }
    }

    private static IMethod[] concat(IMethod[] a, IMethod[] b) {
        IMethod[] all = new IMethod[a.length + b.length];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
