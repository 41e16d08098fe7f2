/*
 * Checks that the mixin config names exactly the classes in the mixin package that carry the Mixin
 * annotation. It takes the names from the config's JSON with regexes, and it finds the annotated
 * classes by walking the compiled package directory and reading each class file with ASM. Both
 * sides are sorted sets of names relative to the package, so the assertion reports any missing or
 * extra entry.
 */
package com.pelnera.partysystem.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

class MixinConfigTest {
    private static final String PACKAGE = "com.pelnera.partysystem.mixin";

    @Test
    void mixinConfigListsExactlyTheMixinClasses() throws IOException, URISyntaxException {
        String config;
        try (InputStream in = getClass().getResourceAsStream("/solspartysystem.mixins.json")) {
            config = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first "package" value is taken, and if none is found, group(1) throws.
        Matcher packageMatch = Pattern.compile("\"package\"\\s*:\\s*\"([^\"]+)\"").matcher(config);
        packageMatch.find();
        assertEquals(PACKAGE, packageMatch.group(1));

        Set<String> listed = new TreeSet<>();
        // Names are gathered from the "mixins", "client" and "server" arrays. [^\]]* stops at the
        // first closing bracket, so each array is read as a flat list of strings.
        Matcher lists = Pattern.compile("\"(mixins|client|server)\"\\s*:\\s*\\[([^\\]]*)]").matcher(config);
        while (lists.find()) {
            Matcher names = Pattern.compile("\"([^\"]+)\"").matcher(lists.group(2));
            while (names.find()) listed.add(names.group(1));
        }

        // The package directory is found from the location the compiled mixin classes were loaded
        // from.
        Path root = Path.of(EntityHarmStateMixin.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve(PACKAGE.replace('.', '/'));
        Set<String> annotated = new TreeSet<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                if (isMixin(Files.readAllBytes(file))) {
                    String relative = root.relativize(file).toString();
                    // ".class" is stripped and path separators become dots, so
                    // client/FooMixin.class becomes client.FooMixin, the form the config uses.
                    annotated.add(relative.substring(0, relative.length() - ".class".length()).replace(file.getFileSystem().getSeparator(), "."));
                }
            }
        }

        assertEquals(annotated, listed);
        // The count is fixed at eleven, so a class that loses both its annotation and its config
        // entry still fails the test.
        assertEquals(11, listed.size());
    }

    private static boolean isMixin(byte[] classFile) {
        // A one-element array lets the anonymous visitor set a result that the enclosing method
        // can read.
        boolean[] found = {false};
        new ClassReader(classFile).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                found[0] |= descriptor.equals("Lorg/spongepowered/asm/mixin/Mixin;");
                // Returning null skips the annotation's values, because only its presence matters.
                return null;
            }
        }, ClassReader.SKIP_CODE);
        return found[0];
    }
}
