package com.huawei.mateinfo.ipa.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Path checks and the caps of unzip.
 */
class CommonFileToolTest {
    @TempDir
    Path dir;

    @Test
    void refusesParentPathsAndSkipsThemInZips() throws IOException {
        // A "../" path is refused, not normalised into the directory.
        FileSecurityException e = assertThrows(FileSecurityException.class,
            () -> CommonFileTool.newFile(dir.toFile(), "../escape.txt"));
        assertEquals(FileErrorCode.FILE_PATH_INVALID, e.getErrorCode());

        // Each entry is 10 zero bytes; the first would land outside the target.
        File zip = zip("a.zip", 10, "../escape.txt", "ok.txt");
        File target = dir.resolve("out").toFile();
        // The escaping entry is skipped without an exception and the rest is still extracted.
        CommonFileTool.unzip(zip, target);
        assertTrue(new File(target, "ok.txt").isFile());
        // "out/../escape.txt" would resolve into dir, so its absence there is what shows the skip.
        assertFalse(dir.resolve("escape.txt").toFile().exists());
    }

    @Test
    void unzipStopsAtSizeAndCountLimits() throws IOException {
        // Two entries of 2048 bytes each.
        File zip = zip("big.zip", 2048, "one.txt", "two.txt");
        File target = dir.resolve("out").toFile();

        FileSecurityException size = assertThrows(FileSecurityException.class,
            () -> CommonFileTool.unzip(zip, target, 1024 * 1024, 1024, 10));
        assertEquals(FileErrorCode.WRITE_FILE_SINGLE_SIZE, size.getErrorCode());

        FileSecurityException count = assertThrows(FileSecurityException.class,
            () -> CommonFileTool.unzip(zip, target, 1024 * 1024, 1024 * 1024, 1));
        assertEquals(FileErrorCode.UNZIP_OVER_SIZE, count.getErrorCode());
        assertEquals("The number of files in the package exceeds the limit of 1.", count.getMessage());
    }

    private File zip(String name, int entrySize, String... entries) throws IOException {
        File zip = dir.resolve(name).toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(new byte[entrySize]);
                out.closeEntry();
            }
        }
        return zip;
    }
}
