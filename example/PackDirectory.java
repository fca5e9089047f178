import garleno.jarpacker.JarPacker;

import java.io.File;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Packs a directory into a JAR:
 * java -cp target/jarpacker-1.0.jar example/PackDirectory.java OUT.jar DIR [MAIN-CLASS]
 */
public class PackDirectory {
    /**
     * Fewer than two arguments ends in ArrayIndexOutOfBoundsException, as OUT.jar and DIR are read
     * unchecked.
     */
    public static void main(String[] args) throws Exception {
        File out = new File(args[0]);
        File dir = new File(args[1]);
        // Given only OUT.jar and DIR, the default manifest is written, which carries no
        // Main-Class.
        if (args.length < 3) {
            JarPacker.build(out, dir);
        } else {
            // A Main-Class makes the JAR runnable with java -jar.
            Manifest manifest = new Manifest();
            manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
            manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, args[2]);
            JarPacker.build(out, dir, manifest);
        }
    }
}
