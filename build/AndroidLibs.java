// Build step of libs/pom.xml: lays the Android libraries out for the app's build.
// - turns the androidx AARs (leanback, mediarouter) back into the support-library names the code
//   imports (jetifier's reverse mode);
// - unpacks every AAR into <aars>/<name>/ (aapt takes its res/ and AndroidManifest.xml from there);
// - puts each AAR's classes.jar and libs/*.jar into <classes>, the libs module's one jar;
// - puts the classes of the test AARs Robolectric brings (androidx.test) into <test-classes>, its test jar.
// Usage: java -cp <jetifier classpath> build/AndroidLibs.java <aar-files> <androidx-files> <aars> <classes>
//        <test-aar-files> <test-classes>
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class AndroidLibs {
    public static void main(String[] args) throws IOException {
        File aarFiles = new File(args[0]), androidx = new File(args[1]), aars = new File(args[2]), classes = new File(args[3]);
        Set<FileMapping> reversed = new LinkedHashSet<>();
        for (File in : androidx.listFiles()) {
            reversed.add(new FileMapping(in, new File(aarFiles, "support-" + in.getName())));
        }
        Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), true, false, true, false, false, null)
                .transform2(reversed, true, false);
        for (File aar : aarFiles.listFiles()) {
            File dir = new File(aars, aar.getName().replaceFirst("\\.aar$", ""));
            try (ZipFile zip = new ZipFile(aar)) {
                for (ZipEntry entry : java.util.Collections.list(zip.entries())) {
                    if (entry.isDirectory()) continue;
                    Path out = dir.toPath().resolve(entry.getName());
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    String name = entry.getName();
                    if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                        extractJar(out, classes.toPath());
                    }
                }
            }
        }
        for (File aar : new File(args[4]).listFiles()) {
            try (ZipFile zip = new ZipFile(aar)) {
                Path jar = Files.createTempFile("classes", ".jar");
                try (InputStream in = zip.getInputStream(zip.getEntry("classes.jar"))) {
                    Files.copy(in, jar, StandardCopyOption.REPLACE_EXISTING);
                }
                extractJar(jar, new File(args[5]).toPath());
                Files.delete(jar);
            }
        }
    }

    private static void extractJar(Path jar, Path classes) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) continue;
                Path out = classes.resolve(entry.getName());
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
