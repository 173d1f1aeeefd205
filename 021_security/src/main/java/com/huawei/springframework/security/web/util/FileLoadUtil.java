/*
 * Reads a classpath resource as UTF-8 text and returns its whole content as one string. It tries
 * the class's own loader first, then the system loader, then the thread context loader. It returns
 * an empty string when none of them finds the resource.
 */
package com.huawei.springframework.security.web.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Load local file util.
 *
 */
public final class FileLoadUtil {
    private static final Logger LOG = LoggerFactory.getLogger(FileLoadUtil.class);

    private FileLoadUtil() {}

    /**
     * Load local file from classpath, return the file content as a whole string.
     *
     * @param fileName local file name
     * @return file content as a whole string
     * @throws IOException if reading the file fails
     */
    public static String loadFileFromClassPath(String fileName) throws IOException {
        InputStream inputStream = null;
        // getClassLoader may return null for classes loaded by the bootstrap loader, which is why
        // the next line checks for null.
        ClassLoader loader = FileLoadUtil.class.getClassLoader();
        if (loader != null) {
            inputStream = loader.getResourceAsStream(fileName);
        }
        if (inputStream == null) {
            inputStream = ClassLoader.getSystemResourceAsStream(fileName);
        }
        if (inputStream == null) {
            inputStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(fileName);
        }

        if (inputStream != null) {
            StringBuilder stringBuilder = new StringBuilder();
            try (InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
                int tempChar;
                tempChar = -1;
                // Reads one char at a time until read returns -1 at end of stream, so "ab" appends
                // 'a' then 'b'.
                while ((tempChar = inputStreamReader.read()) != -1) {
                    stringBuilder.append((char) tempChar);
                }
                return stringBuilder.toString();
            } finally {
                try {
                    // A failure to close is only logged, so it cannot replace the returned content
                    // or an earlier exception.
                    inputStream.close();
                } catch (IOException ex) {
                    LOG.error("[WSF-Core] Fail to close input stream: " + ex.getMessage());
                }
            }
        }

        // A missing resource and an empty file both yield "", so callers cannot tell them apart.
        return "";
    }
}
