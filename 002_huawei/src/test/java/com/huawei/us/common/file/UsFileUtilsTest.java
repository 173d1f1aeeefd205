package com.huawei.us.common.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UsFileUtilsTest {
    private static final long MB = 1024L * 1024L;

    @Test
    void parentPathIsRefused() {
        assertThrows(IllegalArgumentException.class, () -> UsFileUtils.getFileInputStream("logs/../../etc/passwd"));
        // A single leading "../" is already refused.
        assertEquals(UsFileUtils.CHECK_INVALID_PATH, UsFileUtils.checkFile("../a.zip", "zip", MB, false, ""));
    }

    @Test
    void zipBombIsRefusedAndSmallZipPasses(@TempDir Path dir) throws IOException {
        // 3 MB of zeros deflates to a few kilobytes, so only the unpacked size can exceed the 1 MB
        // limit.
        Path bomb = zip(dir.resolve("bomb.zip"), 3 * (int) MB);
        Path small = zip(dir.resolve("small.zip"), 10);
        assertEquals(UsFileUtils.CHECK_CONTENT_FAILED, UsFileUtils.checkFile(bomb.toString(), "zip", MB, false, ""));
        assertEquals(UsFileUtils.CHECK_OK, UsFileUtils.checkFile(small.toString(), "zip", MB, false, ""));
    }

    @Test
    void fileHeaderMustMatchTheRegisteredType(@TempDir Path dir) throws IOException {
        UsFileUtils.setFileHeader("png", "89504e47");
        Path fake = Files.write(dir.resolve("a.png"), "hello".getBytes(StandardCharsets.UTF_8));
        // "hello" does not start with the registered header bytes, so the .png name alone fails.
        assertEquals(UsFileUtils.CHECK_TYPE_FAILED, UsFileUtils.checkFile(fake.toString(), "png", MB, false, ""));
    }

    private static Path zip(Path path, int zeros) throws IOException {
        // Resources close in reverse order: the zip stream writes its directory first, which makes
        // the file a valid archive.
        try (OutputStream out = Files.newOutputStream(path); ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("data.txt"));
            zip.write(new byte[zeros]);
            zip.closeEntry();
        }
        return path;
    }
}
