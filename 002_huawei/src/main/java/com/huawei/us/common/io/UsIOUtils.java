package com.huawei.us.common.io;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

/**
 * Stream helpers.
 */
public final class UsIOUtils {
    private UsIOUtils() {
    }

    /**
     * Reads a stream to its end. The stream is left open.
     *
     * @param input stream to read
     * @return the bytes read
     * @throws IOException if reading fails
     */
    public static byte[] toByteArray(InputStream input) throws IOException {
        // The caller owns the stream and closes it. The whole content is held in memory.
        return IOUtils.toByteArray(input);
    }
}
