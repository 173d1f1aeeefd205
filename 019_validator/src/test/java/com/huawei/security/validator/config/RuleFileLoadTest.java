package com.huawei.security.validator.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Rule files read from a directory and from the rules zip on the class path.
 */
class RuleFileLoadTest {
    /**
     * The url attribute ends its line and method follows on the next line. Both loaders must read
     * this layout the same way.
     */
    private static final String RULE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<param_validators>\n"
        + "<param_validator url=\"/a\"\nmethod=\"GET\" dataPattern=\"form\"/>\n</param_validators>\n";

    @Test
    void ruleWithAttributeOnTheNextLineLoadsFromZipAsFromDirectory(@TempDir Path dir) throws Exception {
        Path rules = Files.createDirectories(dir.resolve("validate"));
        Files.write(rules.resolve("validate-rule-a.xml"), RULE.getBytes(StandardCharsets.UTF_8));
        // The zip holds the same file under validate/, which matches the directory used above.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("rules.zip")))) {
            zip.putNextEntry(new ZipEntry("validate/validate-rule-a.xml"));
            zip.write(RULE.getBytes(StandardCharsets.UTF_8));
        }
        LoadConfigFile fromDirectory = new LoadConfigFile();
        // The directory loader is given the folder path with a trailing separator.
        fromDirectory.setPath(rules + File.separator);
        fromDirectory.loadConfigFile();

        ClassLoadZipConfigFile fromZip = loadZip(dir);

        assertEquals(1, fromDirectory.getValidateMap().size());
        // Equal keys show that the zip loader read the multi-line tag just as the directory loader
        // did.
        assertEquals(fromDirectory.getValidateMap().keySet(), fromZip.getValidateMap().keySet());
    }

    @Test
    void ruleFileAtTheTopOfTheZipLoads(@TempDir Path dir) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("rules.zip")))) {
            // This entry sits at the root of the zip, with no validate/ folder.
            zip.putNextEntry(new ZipEntry("validate-rule-orders.xml"));
            zip.write(RULE.replace("/a", "/orders").getBytes(StandardCharsets.UTF_8));
        }

        ClassLoadZipConfigFile fromZip = loadZip(dir);

        assertEquals(1, fromZip.getValidateMap().size());
        assertEquals("/orders", fromZip.getValidateMap().values().iterator().next().getUrl());
    }

    private static ClassLoadZipConfigFile loadZip(Path dir) throws Exception {
        ClassLoadZipConfigFile fromZip = new ClassLoadZipConfigFile();
        // The path is a resource name resolved through the context class loader, not a file path.
        fromZip.setPath("rules.zip");
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // This loader searches the temp directory, so rules.zip is found as a class path resource.
        // Using the old loader as parent keeps other resources visible.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, previous)) {
            thread.setContextClassLoader(loader);
            fromZip.loadConfigFile();
        } finally {
            // Restored in finally, so a failed load does not leave the temp loader on the thread
            // for later tests.
            thread.setContextClassLoader(previous);
        }
        return fromZip;
    }
}
