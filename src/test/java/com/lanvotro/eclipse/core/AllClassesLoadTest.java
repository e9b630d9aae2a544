/*
 * Walks the compiled main classes under target/classes and loads and initialises each one with
 * Class.forName. Every failure is collected, so a single run reports all failing classes at once.
 */
package com.lanvotro.eclipse.core;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.junit.Test;

/** Every class of the library loads and initialises (the hidden-string decoders run in static initialisers). */
public class AllClassesLoadTest {

    @Test
    public void everyMainClassInitialises() throws Exception {
        Path classes = new File("target/classes").toPath();
        List<String> failures = new ArrayList<>();
        int count = 0;
        try (Stream<Path> files = Files.walk(classes)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                String name = classes.relativize(p).toString();
                if (!name.endsWith(".class") || name.startsWith("org/")) {
                    continue;
                }
                count++;
                // Drops the six characters of .class and turns separators into dots, so
                // com/lanvotro/common/util/GUID.class becomes com.lanvotro.common.util.GUID.
                String className = name.substring(0, name.length() - 6).replace(File.separatorChar, '.');
                try {
                    Class.forName(className, true, getClass().getClassLoader());
                } catch (Throwable t) {
                    failures.add(className + ": " + t);
                }
            }
        }
        // Guards against a wrong or empty directory, which would otherwise pass with no failures.
        assertTrue(count > 80);
        assertEquals(new ArrayList<String>(), failures);
    }
}
