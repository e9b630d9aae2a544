/*
 * Unit tests that pin the behaviour of the common helpers: relative paths, array prepending,
 * splitting, signature matching, XML round trips, ids and the reader-backed stream.
 */
package com.lanvotro.common;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanvotro.common.types.ClassName;
import com.lanvotro.common.types.MethodSignature;
import com.lanvotro.common.util.ArrayUtil;
import com.lanvotro.common.util.GUID;
import com.lanvotro.common.util.IOUtility;
import com.lanvotro.common.util.ReaderInputStream;
import com.lanvotro.common.util.StringUtility;
import com.lanvotro.common.util.XMLUtility;

/** The rules of the common classes that the library's jobs rest on. */
public class CommonRulesTest {

    @Test
    public void relativePathInsideEqualAndOutsideTheBase() {
        // With base /ws/project (on a slash separator), /ws/project/src/A.java gives src/A.java.
        String base = File.separator + "ws" + File.separator + "project";
        assertEquals("src" + File.separator + "A.java",
                IOUtility.createRelativePath(base + File.separator + "src" + File.separator + "A.java", base));
        assertEquals("", IOUtility.createRelativePath(base, base));
        // This path starts with the text /ws/project but not with /ws/project/, so it comes back
        // unchanged; the appended separator is what keeps project2 out.
        String outside = File.separator + "ws" + File.separator + "project2" + File.separator + "B.java";
        assertEquals(outside, IOUtility.createRelativePath(outside, base));
    }

    @Test
    public void consPrependsAndKeepsTheComponentType() {
        // The result takes the component type of the array passed in, here String[], not Object[].
        Object[] names = ArrayUtil.cons("outer", new String[] {"a", "b"});
        assertEquals(String[].class, names.getClass());
        assertArrayEquals(new String[] {"outer", "a", "b"}, names);
        // With an empty rest array the result has length one, and the cast to ClassName[] works
        // because the component type is kept.
        ClassName[] types = (ClassName[]) ArrayUtil.cons(ClassName.get("p.Outer"), new ClassName[0]);
        assertEquals(ClassName.get("p.Outer"), types[0]);
    }

    @Test
    public void splitDropsEmptyPieces() {
        // The leading and doubled separators produce no empty strings.
        assertArrayEquals(new String[] {"a.jar", "b.jar"}, StringUtility.split(";a.jar;;b.jar", ";"));
        assertTrue(StringUtility.nullOrEmpty(""));
        // A single space counts as not empty, because nullOrEmpty does not trim.
        assertFalse(StringUtility.nullOrEmpty(" "));
    }

    @Test
    public void fuzzyMatchComparesSimpleNamesWhereEqualsIsExact() {
        ClassName owner = ClassName.get("p.Owner");
        MethodSignature qualified = new MethodSignature(owner, "put",
                new ClassName[] {ClassName.get("java.lang.String")}, new String[] {"key"}, ClassName.get("void"));
        MethodSignature simple = new MethodSignature(owner, "put",
                new ClassName[] {ClassName.get("String")}, ClassName.get("void"));
        // Both parameter types have the simple name String, so the fuzzy match holds while equals
        // fails on the qualified names.
        assertTrue(qualified.fuzzyMatch(simple));
        assertFalse(qualified.equals(simple));
        // Parameter names take no part in equals, so the copy without names is equal.
        assertEquals(qualified, new MethodSignature(owner, "put",
                new ClassName[] {ClassName.get("java.lang.String")}, ClassName.get("void")));
        assertFalse(qualified.fuzzyMatch(new MethodSignature(owner, "put", new ClassName[0], ClassName.get("void"))));
        assertFalse(qualified.isConstructor());
        // A constructor is modelled by a return type equal to its own class, whatever the name.
        assertTrue(new MethodSignature(owner, "", new ClassName[0], owner).isConstructor());
        // The last '.' is at index 1 and the '$' at index 7, so the simple name starts at index 8.
        assertEquals("Inner", ClassName.get("p.Outer$Inner").getSimpleName());
    }

    @Test
    public void xmlEscapesAndParsesBack() throws Exception {
        String text = "a < b & \"c\" > 'd'";
        String xml = "<root><v>" + XMLUtility.escape(text) + "</v><e/>" + XMLUtility.getEndTag("root");
        Document doc = XMLUtility.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        Element root = doc.getDocumentElement();
        // The first child of root is v, whose escaped text must parse back to the original with
        // all five special characters.
        assertEquals(text, XMLUtility.getValueOfTextNode((Element) root.getFirstChild()));
        // The element e is empty, so it has no text node and the helper gives null.
        assertNull(XMLUtility.getValueOfTextNode((Element) root.getLastChild()));
    }

    @Test
    public void guidRoundTripsAndIsFresh() {
        GUID guid = new GUID(null);
        assertEquals(guid.toString(), GUID.fromString(guid.toString()).toString());
        // Two fresh ids built from null must differ.
        assertFalse(guid.toString().equals(new GUID(null).toString()));
    }

    @Test
    public void readerInputStreamGivesTheTextInTheEncoding() throws Exception {
        InputStream in = new ReaderInputStream(new StringReader("\u00e9t\u00e9"), "UTF-8");
        byte[] buffer = new byte[16];
        // The three characters encode to five UTF-8 bytes: two for each accented e and one for t.
        int n = in.read(buffer, 0, buffer.length);
        assertArrayEquals("\u00e9t\u00e9".getBytes("UTF-8"), java.util.Arrays.copyOf(buffer, n));
        assertEquals(-1, in.read());
        try {
            // An empty encoding name fails only on the first read, when the text is encoded.
            new ReaderInputStream(new StringReader("x"), "").read();
            fail("an empty encoding name is no encoding");
        } catch (java.io.IOException expected) {
        }
    }
}
