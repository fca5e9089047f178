package garleno.jarpacker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Optional;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

public class JarPacker {
    /**
     * This method creates a JAR file from the contents of the specified
     * directory. The resulting JAR is saved at the specified path. The method
     * recursively adds all files and subdirectories within the directory to the
     * JAR.
     *
     * @param outputJarPath The path where the generated JAR file will be
     * saved.
     * @param directoryPath The path to the directory whose contents should be
     * added to the JAR.
     * @throws IOException If an I/O error occurs while reading from or writing
     * to the filesystem.
     */
    public static void build(String outputJarPath, String directoryPath) throws IOException {
        build(new File(outputJarPath), new File(directoryPath));
    }

    /**
     * This method packages the contents of the specified directory into a JAR
     * file. The resulting JAR file is saved as the specified output file.
     *
     * @param outputJar The file object representing the JAR file to be created.
     * @param directory The directory whose contents will be added to the JAR
     * file.
     * @throws IOException If an I/O error occurs.
     */
    public static void build(File outputJar, File directory) throws IOException {
        // Create a new manifest object
        Manifest manifest = new Manifest();

        // Set the manifest version
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");

        // Build the JAR file
        build(outputJar, directory, manifest);
    }

    /**
     * This method creates a JAR file from the contents of a specified directory
     * with a provided manifest.
     *
     * @param outputJar The output JAR file.
     * @param directory The directory containing the files to be added to the
     * JAR file.
     * @param manifest The manifest for the JAR file.
     * @throws IOException If an I/O error occurs.
     */
    public static void build(File outputJar, File directory, Manifest manifest) throws IOException {
        // The manifest is written by the stream constructor as the first entry, before any
        // directory content; a file named META-INF/MANIFEST.MF inside the directory would then be
        // a second entry with the same name and fail.
        try (JarOutputStream jarOutputStream = new JarOutputStream(new FileOutputStream(outputJar), manifest)) {
            // Iterate through the files in the directory and add them to the JAR
            for (File file : Optional.ofNullable(directory.listFiles()).orElseThrow(() -> new FileNotFoundException("This abstract pathname does not denote a directory, or an I/O error occurs: " + directory))) {
                // The top directory's own name is never used: its children start at an empty base,
                // so directory/a/b.txt becomes entry "a/b.txt".
                addFilesToJar(jarOutputStream, file, "");
            }
        }
    }

    /**
     * This method recursively adds files and directories to a JAR.
     *
     * @param jarOutputStream The JarOutputStream used to write to the JAR file.
     * @param source The source file or directory to be added to the JAR.
     * @param base The base path within the JAR where the files should be stored.
     * @throws IOException If an I/O error occurs while accessing files.
     */
    private static void addFilesToJar(JarOutputStream jarOutputStream, File source, String base) throws IOException {
        // Check if the source is a directory
        if (source.isDirectory()) {
            // If it's a directory, create a directory entry in the JAR
            String name = base + source.getName() + "/";
            // Entry names always use '/' regardless of the platform separator, and the trailing
            // slash is what marks this entry as a directory, so an empty directory still appears
            // in the JAR.
            jarOutputStream.putNextEntry(new JarEntry(name));
            jarOutputStream.closeEntry();

            // Recursively add files in the directory to the JAR
            for (File file : Optional.ofNullable(source.listFiles()).orElseThrow(() -> new FileNotFoundException("An I/O error occurs, or the path cannot be read: " + source))) {
                // Passing the name with its trailing slash as the new base builds each child path,
                // e.g. base "a/" plus "b.txt" gives "a/b.txt".
                addFilesToJar(jarOutputStream, file, name);
            }
        } else {
            // If it's a file, add the file to the JAR
            JarEntry jarEntry = new JarEntry(base + source.getName());
            // Anything that is not a directory is read as a file, so an unreadable or vanished
            // path throws here and aborts the whole build.
            jarOutputStream.putNextEntry(jarEntry);

            try (FileInputStream fileInputStream = new FileInputStream(source)) {
                byte[] buffer = new byte[1024];
                int bytesRead;
                // Only bytesRead bytes are written, because the final read usually fills just part
                // of the buffer.
                while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                    jarOutputStream.write(buffer, 0, bytesRead);
                }
            }

            // Each entry must be closed before the next putNextEntry call.
            jarOutputStream.closeEntry();
        }
    }
}
