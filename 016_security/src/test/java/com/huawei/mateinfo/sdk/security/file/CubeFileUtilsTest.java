package com.huawei.mateinfo.sdk.security.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.security.SecurityUtils;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CubeFileUtilsTest {
    private static final byte[] PNG_HEADER = {(byte) 0x89, 'P', 'N', 'G', 0x0D, 0x0A, 0x1A, 0x0A, 0, 0, 0, 0x0D,
        'I', 'H', 'D', 'R', 0, 0, 0, 1};

    @TempDir
    Path dir;

    @Test
    void pngPassesHeaderCheckAndRenamedTextFails() throws Exception {
        // Only header bytes are written; the check goes by content, not by extension.
        Path png = Files.write(dir.resolve("image.png"), PNG_HEADER);
        // Same extension with text content, which must fail.
        Path renamed = Files.write(dir.resolve("notes.png"),
            "plain text, not an image at all".getBytes(StandardCharsets.UTF_8));
        assertTrue(SecurityUtils.INSTANCE.FILE.validateFileHeader(png.toString(), "png"));
        assertFalse(SecurityUtils.INSTANCE.FILE.validateFileHeader(renamed.toString(), "png"));
    }

    @Test
    void unzipRefusesEntryOutsideTarget() throws Exception {
        Path zip = dir.resolve("evil.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            // This entry would land in dir, the parent of target.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("outside".getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        Path target = Files.createDirectory(dir.resolve("out"));
        assertThrows(RuntimeException.class, () -> SecurityUtils.INSTANCE.ZIP.unzip(zip.toString(), target.toString()));
        // Also proves that nothing was written before the refusal.
        assertFalse(Files.exists(dir.resolve("escaped.txt")));
    }

    @Test
    void csvWithFormulaFailsContentCheck() throws Exception {
        Path clean = Files.write(dir.resolve("clean.csv"), "name,value\nx,1\n".getBytes(StandardCharsets.UTF_8));
        Path formula = Files.write(dir.resolve("formula.csv"), "name,value\nx,=cmd|' /C calc'!A0\n"
            .getBytes(StandardCharsets.UTF_8));
        // The 1024 limit is above both file sizes, so only the content decides: "0" for the clean
        // file, "4" for the formula. This relies on TestFileCheckConfig turning CSV injection
        // checking on.
        assertEquals("0", SecurityUtils.INSTANCE.FILE.checkFile(clean.toString(), "csv", 1024));
        assertEquals("4", SecurityUtils.INSTANCE.FILE.checkFile(formula.toString(), "csv", 1024));
    }
}
