/*
 * Writes a jar of class files taken from the running JDK's java.base module through the jrt file
 * system, limited to the java.* packages. ASM rewrites each kept class with method code, debug
 * data and stack frames skipped and the version set to Java 6. Attributes newer than that format
 * are dropped.
 */
package com.lanvotro.eclipse.core.host;

import java.io.OutputStream;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.RecordComponentVisitor;

/**
 * JDT 3.3 cannot read Java 17's class files: this writes the public API of java.base's java.*
 * classes, without method bodies, as Java 6 class files.
 */
final class JreStubJar {
    private JreStubJar() {
    }

    static Path create(Path out) throws Exception {
        FileSystem jrt = FileSystems.getFileSystem(URI.create("jrt:/"));
        // module-info.class sits beside java/ rather than under it, so the walk never reaches it.
        Path root = jrt.getPath("/modules/java.base");
        try (OutputStream os = Files.newOutputStream(out); JarOutputStream jar = new JarOutputStream(os);
                Stream<Path> files = Files.walk(root.resolve("java"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Entry names are relative to the module root, for example java/lang/Object.class.
                String name = root.relativize(p).toString();
                if (!name.endsWith(".class")) {
                    continue;
                }
                ClassReader reader = new ClassReader(Files.readAllBytes(p));
                // Top-level classes with neither the public nor the protected flag are skipped;
                // any name with a $ is kept whatever its flags.
                if ((reader.getAccess() & (Opcodes.ACC_PUBLIC | Opcodes.ACC_PROTECTED)) == 0 && !name.contains("$")) {
                    continue;
                }
                // No frame or max computation is asked for, since no method code is written.
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    public void visit(int version, int access, String n, String sig, String sup, String[] itf) {
                        // Only the version changes; access flags, name, signature, superclass and
                        // interfaces pass through as read.
                        super.visit(Opcodes.V1_6, access, n, sig, sup, itf);
                    }

                    // Nest, permitted-subclass and record attributes belong to class formats after
                    // Java 6, so they are left out of the copy.
                    public void visitNestHost(String host) {
                    }

                    public void visitNestMember(String member) {
                    }

                    public void visitPermittedSubclass(String subclass) {
                    }

                    public RecordComponentVisitor visitRecordComponent(String n, String d, String s) {
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                jar.putNextEntry(new JarEntry(name));
                jar.write(writer.toByteArray());
                jar.closeEntry();
            }
        }
        return out;
    }
}
