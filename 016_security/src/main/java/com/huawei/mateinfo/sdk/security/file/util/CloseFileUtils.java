package com.huawei.mateinfo.sdk.security.file.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quiet closing of streams, readers and writers: null is ignored and a failure to close is only
 * logged.
 */
public final class CloseFileUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CloseFileUtils.class);

    private CloseFileUtils() {
    }

    /**
     * Closes an input stream quietly.
     *
     * @param ins input stream, may be null
     */
    public static void closeInputStream(InputStream ins) {
        close(ins);
    }

    /**
     * Closes an output stream quietly (flushing it first, as close does).
     *
     * @param out output stream, may be null
     */
    public static void closeOutPutStream(OutputStream out) {
        close(out);
    }

    /**
     * Closes a writer quietly.
     *
     * @param writer writer, may be null
     */
    public static void closeWriter(Writer writer) {
        close(writer);
    }

    /**
     * Closes a reader quietly.
     *
     * @param reader reader, may be null
     */
    public static void closeReader(Reader reader) {
        close(reader);
    }

    /**
     * Only IOException is caught. Other runtime exceptions from close still reach the caller.
     */
    private static void close(Closeable closeable) {
        if (null == closeable) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Only the message is logged, without the stack trace, and the failure is not passed
            // on.
            LOGGER.warn("Close stream failed: {}", e.getMessage());
        }
    }
}
