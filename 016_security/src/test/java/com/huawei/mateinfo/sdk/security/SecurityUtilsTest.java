package com.huawei.mateinfo.sdk.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.huawei.mateinfo.sdk.security.os.process.ProcessExecuteResult;
import com.huawei.mateinfo.sdk.security.string.CubeStringUtils;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The smaller security helpers as callers reach them through SecurityUtils.INSTANCE.
 */
class SecurityUtilsTest {
    private static final SecurityUtils SECURITY = SecurityUtils.INSTANCE;

    @TempDir
    Path dir;

    @Test
    void commandRunsAndShellCharactersAreRefused() throws Exception {
        Path file = Files.write(dir.resolve("hello.txt"), "hello".getBytes(StandardCharsets.UTF_8));
        // The command is given as a list of separate arguments, not as one shell line.
        ProcessExecuteResult result = SECURITY.OS.executeCmd(Arrays.asList("cat", file.toString()), 10000, null, null);
        assertTrue(result.isSuccess());
        assertEquals("hello", result.getMixOutput().trim());
        assertThrows(IllegalArgumentException.class,
            () -> SECURITY.OS.executeCmd(Arrays.asList("cat", "a;rm -rf x"), 10000, null, null));
    }

    @Test
    void sqlValueIsEncoded() {
        // The quote and '=' characters are each escaped with a backslash.
        assertEquals("a\\' OR \\'1\\'\\=\\'1", SECURITY.SQL.encodeForMySQL("a' OR '1'='1"));
    }

    @Test
    void stringChecks() {
        // Text starting with '=' gets a leading quote. A plain negative number such as "-12" is
        // left as it is.
        assertEquals("'=SUM(A1)", CubeStringUtils.encodeFormula("=SUM(A1)"));
        assertEquals("-12", CubeStringUtils.encodeFormula("-12"));
        // Full-width letters and digits are normalised to their ASCII forms.
        assertEquals("ABC1", SECURITY.STRING.normalizeString("ＡＢＣ１"));
        // A nested quantifier such as (a+)+ is refused, while a bounded character class is
        // accepted.
        assertFalse(SECURITY.STRING.isSafeRegex("(a+)+$"));
        assertTrue(SECURITY.STRING.isSafeRegex("^[a-z]{1,8}$"));
    }

    @Test
    void sensitiveValuesAreMasked() {
        // For 10 characters, the first 4 and last 4 are kept and the 6 in between become '*'.
        assertEquals("abcd******ghij", SECURITY.SENSITIVE.anonymizationString("abcdefghij"));
    }

    @Test
    void compressedIpv6IsMasked() {
        assertEquals("fe80.*.*", SECURITY.SENSITIVE.anonymizationIP("fe80::1"));
    }

    @Test
    void ipAndUriChecks() {
        assertTrue(SECURITY.IP.isValidIP("::1"));
        assertFalse(SECURITY.IP.isValidIP("300.1.1.1"));
        assertEquals("/api/users", SECURITY.URI.removeGetParamForURL("/api/users?id=1"));
    }

    @Test
    void secureXmlParserRefusesExternalEntities() throws Exception {
        Path secret = Files.write(dir.resolve("secret.txt"), "top secret".getBytes(StandardCharsets.UTF_8));
        // The DOCTYPE declares an external entity that points at a local file. Parsing must fail
        // rather than expand it.
        String xml = "<!DOCTYPE r [<!ENTITY x SYSTEM \"" + secret.toUri() + "\">]><r>&x;</r>";
        DocumentBuilderFactory factory = SECURITY.XML.getSecurityXmlTool(DocumentBuilderFactory.class);
        assertThrows(Exception.class, () -> factory.newDocumentBuilder()
            .parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    void filePermissionsAreSetAndRead() throws Exception {
        Path file = Files.write(dir.resolve("attachment"), new byte[] {1});
        SECURITY.FILESYSTEM.setFilePermissonByNum(file.toString(), SECURITY.FILESYSTEM.ATTACHMENT_FILE_PERMISSION);
        // The expected value is the octal POSIX form: 600 means read and write for the owner only.
        assertEquals("600", SECURITY.FILESYSTEM.getFilePermissionNum(file.toString()));
    }
}
