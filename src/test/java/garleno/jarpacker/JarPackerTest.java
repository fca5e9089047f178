/*
 * Packs small directory trees under a per-test temporary folder with JarPacker.build and reads the
 * resulting JAR back to check it. One test checks entry names, file contents and the default
 * manifest version. Another checks that a supplied manifest is kept and comes first in the stream.
 * A third checks that a missing source directory raises FileNotFoundException. The read helper
 * drains one entry into a byte array for comparison.
 */
package garleno.jarpacker;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarPackerTest {
    /**
     * JUnit injects a fresh directory for each test, so every test can reuse the names "dir" and
     * "out.jar" without clashing.
     */
    @TempDir
    Path temp;

    @Test
    void packsEveryFileAndDirectoryWithTheDefaultManifest() throws Exception {
        Path dir = Files.createDirectory(temp.resolve("dir"));
        byte[] top = "top".getBytes(StandardCharsets.UTF_8);
        byte[] nested = "nested".getBytes(StandardCharsets.UTF_8);
        // Over the 1024-byte buffer and not a multiple of it, so the last read is partial.
        byte[] big = new byte[2500];
        for (int i = 0; i < big.length; i++) {
            // The cast wraps every 256 values (i = 300 stores 44), so chunks differ and a
            // misplaced or repeated chunk would fail the comparison.
            big[i] = (byte) i;
        }
        Files.write(dir.resolve("top.txt"), top);
        Files.write(Files.createDirectories(dir.resolve("a/b")).resolve("nested.txt"), nested);
        Files.write(dir.resolve("a/big.bin"), big);
        // Holds no files, so it can only appear in the JAR as its own "empty/" entry.
        Files.createDirectory(dir.resolve("empty"));
        File out = temp.resolve("out.jar").toFile();

        // Exercises the String overload; the other tests use the File overloads.
        JarPacker.build(out.getPath(), dir.toString());

        try (JarFile jar = new JarFile(out)) {
            Set<String> names = new HashSet<>();
            for (JarEntry entry : Collections.list(jar.entries())) {
                names.add(entry.getName());
            }
            // Names are relative to the packed directory, use forward slashes, and directories end
            // in "/". The root itself has no entry. A set ignores entry order.
            assertEquals(new HashSet<>(Arrays.asList("META-INF/MANIFEST.MF", "top.txt", "a/", "a/b/",
                    "a/b/nested.txt", "a/big.bin", "empty/")), names);
            assertArrayEquals(top, read(jar, "top.txt"));
            assertArrayEquals(nested, read(jar, "a/b/nested.txt"));
            assertArrayEquals(big, read(jar, "a/big.bin"));
            assertEquals("1.0", jar.getManifest().getMainAttributes().getValue(Attributes.Name.MANIFEST_VERSION));
        }
    }

    @Test
    void writesTheGivenManifestAsTheFirstEntry() throws Exception {
        Path dir = Files.createDirectory(temp.resolve("dir"));
        Files.write(dir.resolve("x.txt"), new byte[] {1});
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "app.Main");
        File out = temp.resolve("out.jar").toFile();

        JarPacker.build(out, dir.toFile(), manifest);

        try (JarFile jar = new JarFile(out)) {
            assertEquals("app.Main", jar.getManifest().getMainAttributes().getValue(Attributes.Name.MAIN_CLASS));
        }
        // JarInputStream only finds a manifest that comes first in the stream.
        try (JarInputStream in = new JarInputStream(new FileInputStream(out))) {
            Manifest read = in.getManifest();
            assertNotNull(read);
            assertEquals("app.Main", read.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS));
        }
    }

    @Test
    void missingDirectoryThrowsFileNotFound() {
        File out = temp.resolve("out.jar").toFile();
        File missing = temp.resolve("missing").toFile();
        // The path is resolved but never created.
        assertThrows(FileNotFoundException.class, () -> JarPacker.build(out, missing));
    }

    private static byte[] read(JarFile jar, String name) throws Exception {
        try (InputStream in = jar.getInputStream(jar.getEntry(name))) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[512];
            int n;
            // A read may return fewer than 512 bytes, so only the first n are copied; -1 marks the
            // end of the entry.
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
