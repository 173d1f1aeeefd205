package com.huawei.security.checkengine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.security.checkengine.bean.CheckInputDetail;
import com.huawei.security.checkengine.bean.CheckResult;
import com.huawei.security.checkengine.exception.RuleDefinitionIllegalException;
import com.huawei.security.checkengine.rulefile.FilesystemRuleFileLoader;
import com.huawei.security.checkengine.rulefile.RequestDefinitionContainer;
import com.huawei.security.checkengine.util.CheckTypeEnum;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests of the check engine through RuleEngineManager with the default rule archive.
 */
class RuleEngineManagerTest {
    /**
     * Input check types only; the archive and XML types go through fileContentCheck in their own
     * tests.
     */
    private static final CheckTypeEnum[] ALL_INPUT_TYPES = {CheckTypeEnum.SQL_INJECTION, CheckTypeEnum.XSS,
        CheckTypeEnum.COMMAND_INJECTION, CheckTypeEnum.LDAP_INJECTION, CheckTypeEnum.DIRECTORY_TRAVERSAL};

    /**
     * singletonMap is immutable, so a check that wrote to the given maps would throw.
     */
    private static Map<String, String[]> map(String name, String... values) {
        return Collections.singletonMap(name, values);
    }

    @Test
    void sqlInjectionParameterIsCaught() throws Exception {
        CheckInputDetail input = new CheckInputDetail();
        input.setParameterMap(map("user", "admin' OR '1'='1"));
        CheckResult result = RuleEngineManager.maliciousDataCheck(input, new CheckTypeEnum[] {CheckTypeEnum.SQL_INJECTION});
        assertFalse(result.isValidateResule());
        // The message is compared exactly, so changing the engine's error text breaks this test.
        assertEquals("Input exists attack risk", result.getErrorMessage());
    }

    @Test
    void xssHeaderIsCaught() throws Exception {
        CheckInputDetail input = new CheckInputDetail();
        input.setHeaderMap(map("Referer", "http://127.0.0.1/?q=<script>alert(document.cookie)</script>"));
        assertFalse(RuleEngineManager.maliciousDataCheck(input, new CheckTypeEnum[] {CheckTypeEnum.XSS})
            .isValidateResule());
    }

    @Test
    void plainInputPassesAllInputChecks() throws Exception {
        CheckInputDetail input = new CheckInputDetail();
        // Each value holds characters or words that attacks also use (quote, ampersand, semicolon,
        // "select", "union", parentheses). The test fails if a rule is broad enough to flag them.
        input.setParameterMap(map("comment", "O'Brien and Tom & Jerry; select the best one (see page 2)."));
        input.setQueryStringMap(map("q", "union+station"));
        input.setHeaderMap(map("User-Agent", "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko)"));
        input.setCookieMap(map("JSESSIONID", "8F3A2B1C; id=42"));
        input.setServletPath("/api/v1/users/profile");
        assertTrue(RuleEngineManager.maliciousDataCheck(input, ALL_INPUT_TYPES).isValidateResule());
    }

    @Test
    void zipBombIsRefused() throws Exception {
        // The zeros compress to a small archive, so only the unpacked size can cause the refusal.
        // The array takes 101 MiB of heap while the test runs.
        assertFalse(check(zip("bomb.txt", new byte[101 * 1024 * 1024]), CheckTypeEnum.ZIP).isValidateResule());
    }

    @Test
    void zipWithParentPathIsRefused() throws Exception {
        assertFalse(check(zip("../../etc/cron.d/job", "x".getBytes(StandardCharsets.UTF_8)), CheckTypeEnum.ZIP)
            .isValidateResule());
    }

    @Test
    void zipDeeperThanRulePathDepthIsRefused() throws Exception {
        // The name has 22 segments (21 separators), the last being "d.txt". The count must stay
        // above the rule's path depth limit.
        String deep = String.join("/", Collections.nCopies(22, "d")) + ".txt";
        assertFalse(check(zip(deep, new byte[1]), CheckTypeEnum.ZIP).isValidateResule());
    }

    @Test
    void xmlWithExternalEntityIsRefused() throws Exception {
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE r [<!ENTITY x SYSTEM \"file:///etc/passwd\">]><r>&x;</r>";
        // Only the bytes are checked. The test passes if the XML check refuses a document
        // declaring an external entity.
        assertFalse(check(xml.getBytes(StandardCharsets.UTF_8), CheckTypeEnum.XML).isValidateResule());
    }

    @Test
    void plainZipPassesAndStreamStaysOpen() throws Exception {
        TrackingStream stream = new TrackingStream(zip("docs/readme.txt", "hello".getBytes(StandardCharsets.UTF_8)));
        // With false the stream stays open after the check, as asserted below; check() passes
        // true.
        CheckResult result = RuleEngineManager.fileContentCheck(stream, new CheckTypeEnum[] {CheckTypeEnum.ZIP}, false);
        assertTrue(result.isValidateResule());
        assertFalse(stream.closed);
    }

    @Test
    void plainTarAndTarGzPass() throws Exception {
        // The same tar bytes are gzipped below, so TAR and TARGZ are checked with identical
        // entries.
        byte[] tar = tar("docs/readme.txt", "hello".getBytes(StandardCharsets.UTF_8));
        assertTrue(check(tar, CheckTypeEnum.TAR).isValidateResule());
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
            out.write(tar);
        }
        assertTrue(check(gz.toByteArray(), CheckTypeEnum.TARGZ).isValidateResule());
    }

    @Test
    void plainRarPasses() throws Exception {
        assertTrue(check(storedRar("readme.txt", "hello".getBytes(StandardCharsets.UTF_8)), CheckTypeEnum.RAR)
            .isValidateResule());
    }

    @Test
    void ruleFileWithoutDescriptionIsIllegal(@TempDir Path dir) throws Exception {
        // The name carries the .ce suffix so the loader picks it up. ISO 8859-1 is the charset
        // Properties.load reads.
        Files.write(dir.resolve("9A_Test.ce"), "requestParam=abc\n".getBytes(StandardCharsets.ISO_8859_1));
        FilesystemRuleFileLoader loader = new FilesystemRuleFileLoader();
        loader.setPath(dir.toString());
        // The file reads fine; the exception comes from parsing the definitions, not from loading.
        assertThrows(RuleDefinitionIllegalException.class, () -> new RequestDefinitionContainer(loader).parseDefinitions());
    }

    private static CheckResult check(byte[] content, CheckTypeEnum type) throws Exception {
        return RuleEngineManager.fileContentCheck(new ByteArrayInputStream(content), new CheckTypeEnum[] {type}, true);
    }

    private static byte[] zip(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            out.putNextEntry(new ZipEntry(name));
            out.write(data);
            out.closeEntry();
        }
        return bytes.toByteArray();
    }

    private static byte[] tar(String name, byte[] data) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(bytes)) {
            TarArchiveEntry entry = new TarArchiveEntry(name);
            entry.setSize(data.length);
            out.putArchiveEntry(entry);
            out.write(data);
            out.closeArchiveEntry();
        }
        return bytes.toByteArray();
    }

    /**
     * A RAR 4 archive holding one stored (uncompressed) file, written by hand as no rar tool is at hand.
     */
    private static byte[] storedRar(String name, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1A, 0x07, 0x00});
        writeBlock(out, new LittleEndian().b(0x73).s(0).s(13).s(0).i(0));
        CRC32 crc = new CRC32();
        crc.update(data);
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        // The name length is part of the header size, and the name is written into file.bytes
        // before writeBlock. That way the header CRC covers the name. Non-ASCII characters in the
        // name become '?'.
        LittleEndian file = new LittleEndian().b(0x74).s(0x8000).s(32 + nameBytes.length).i(data.length)
            .i(data.length).b(0).i((int) crc.getValue()).i(0x5A210000).b(20).b(0x30).s(nameBytes.length).i(0x20);
        file.bytes.write(nameBytes);
        writeBlock(out, file);
        // The data follows its header unchanged, as the entry is stored without compression.
        out.write(data);
        writeBlock(out, new LittleEndian().b(0x7B).s(0x4000).s(7));
        return out.toByteArray();
    }

    private static void writeBlock(OutputStream out, LittleEndian header) throws IOException {
        byte[] body = header.bytes.toByteArray();
        CRC32 crc = new CRC32();
        crc.update(body);
        // Each block is prefixed with only the low 16 bits of the CRC-32 of its header bytes, low
        // byte first.
        out.write(new byte[] {(byte) crc.getValue(), (byte) (crc.getValue() >> 8)});
        out.write(body);
    }

    private static final class LittleEndian {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        /**
         * ByteArrayOutputStream.write(int) keeps the low 8 bits. s writes 2 bytes and i writes 4,
         * low byte first; e.g. s(0x8000) writes 0x00, 0x80.
         */
        LittleEndian b(int v) {
            bytes.write(v);
            return this;
        }

        LittleEndian s(int v) {
            return b(v).b(v >> 8);
        }

        LittleEndian i(int v) {
            return s(v).s(v >> 16);
        }
    }

    /**
     * Records close() so a test can assert whether the engine closed the caller's stream.
     */
    private static final class TrackingStream extends ByteArrayInputStream {
        private boolean closed;

        TrackingStream(byte[] content) {
            super(content);
        }

        @Override
        public void close() throws IOException {
            closed = true;
            super.close();
        }
    }
}
