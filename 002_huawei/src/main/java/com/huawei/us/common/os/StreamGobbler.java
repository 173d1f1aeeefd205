/*
 * A thread that copies an input stream byte by byte into an output stream until end of stream,
 * sending any bytes past an optional limit to System.out instead. UsOSSafeUtils starts one for a
 * child process's standard output, which is captured into a buffer with a limit, and one for its
 * error stream, which goes to System.err with no limit. It then joins both after the process
 * exits.
 */
package com.huawei.us.common.os;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read process stream content, implement:
 * 1. read out the process inputStream
 * 2. limit output size, bytes over the limit are printed to System.out instead
 */
public class StreamGobbler extends Thread {
    private static final Logger LOGGER = LoggerFactory.getLogger(StreamGobbler.class);

    private static final PrintStream DEFAULT_PRINT = System.out;

    private final InputStream inputStream;

    private final OutputStream outputStream;

    /**
     * A value of -1, the default from the two-argument constructor, or any other negative value,
     * turns the limit off, so every byte goes to outputStream.
     */
    private long outputLimit;

    private boolean overLimitReported = false;

    StreamGobbler(InputStream inputStream, OutputStream outputStream) {
        this(inputStream, outputStream, -1);
    }

    StreamGobbler(InputStream inputStream, OutputStream outputStream, long outputLimit) {
        this.inputStream = inputStream;
        this.outputStream = outputStream;
        this.outputLimit = outputLimit;
    }

    @Override
    public void run() {
        try {
            int readByte;
            long count = 0;
            while ((readByte = inputStream.read()) != (-1)) {
                // The count only advances while a limit is active. With limit 3 and five bytes
                // read, bytes 1 to 3 go to outputStream and bytes 4 and 5 go to System.out.
                if (outputLimit > (-1) && (++count) > outputLimit) {
                    // over output limit, change output
                    reportLimitIfNecessary();
                    DEFAULT_PRINT.print((char) readByte);
                } else {
                    outputStream.write(readByte);
                }
            }
        } catch (IOException ex) {
            // A read or write failure ends the copy. Bytes already written stay in the output, and
            // the thread simply finishes.
            LOGGER.error("Failed to read input stream to output stream cause by {}!", ExceptionUtils.getRootCauseMessage(ex));
        }
    }

    private void reportLimitIfNecessary() {
        if (!overLimitReported) {
            LOGGER.warn("Output stream will over the {} limit bytes, change output to System.out.", outputLimit);
            overLimitReported = true;
        }
    }
}
