package com.huawei.us.common.os;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * safe method for running system command
 */
public abstract class UsOSSafeUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(UsOSSafeUtils.class);

    private static final int SUCCEED_EXIT_VALUE = 0;

    private static final int DEFAULT_LINE_LIMIT = 65535;

    private static final String DEFAULT_COMMAND_SEPARATOR = StringUtils.SPACE;

    /**
     * Run command on system, and return the messages that the command printed.
     *
     * @param commands commands to run
     * @return stdout of command executed
     */
    public static String runtimeTrimExec(String... commands) {
        return runtimeTrimExec(DEFAULT_LINE_LIMIT, commands);
    }

    /**
     * Run command on system, and return the messages that the command printed.
     *
     * @param commands commands to run
     * @return stdout of command executed
     */
    public static String runtimeExec(String... commands) {
        return runtimeExec(DEFAULT_LINE_LIMIT, commands);
    }

    /**
     * Run command on system, and return the message which removed leading and trailing whitespace that the command printed.
     *
     * @param limit output bytes beyond this limit are redirected to the system output
     * @param commands commands to run
     * @return stdout of command executed
     */
    public static String runtimeTrimExec(long limit, String... commands) {
        return StringUtils.trimToEmpty(runtimeExec(limit, commands));
    }

    /**
     * Run designated command on system, and return the message which that the command printed.
     *
     * @param limit    output bytes beyond this limit are redirected to the system output
     * @param commands commands to run
     * @return stdout of command executed
     */
    public static String runtimeExec(long limit, String... commands) {
        // Null entries are dropped, and each entry is split on single spaces into separate
        // arguments. For example "ls -l" becomes ["ls", "-l"], so no argument can contain a space.
        String[] splitCommands = Arrays.stream(commands)
                .filter(Objects::nonNull)
                .flatMap(command -> Arrays.stream(command.split(DEFAULT_COMMAND_SEPARATOR)))
                .toArray(String[]::new);

        try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
            Process process = UsOSUtils.runtimeExec(splitCommands);
            // Only stdout is captured and limited. stderr is copied to System.err with no limit.
            StreamGobbler outputGobbler = new StreamGobbler(process.getInputStream(), byteArrayOutputStream, limit);
            StreamGobbler errorGobbler = new StreamGobbler(process.getErrorStream(), System.err);
            // Both streams are drained on their own threads before waitFor, so a full pipe buffer
            // cannot block the child process.
            outputGobbler.start();
            errorGobbler.start();
            int exitValue = process.waitFor();
            // Joining after waitFor makes sure all of stdout has been written to the buffer before
            // it is read.
            outputGobbler.join();
            errorGobbler.join();
            // A non-zero exit code returns an empty string, so it looks the same as success with
            // no output.
            return exitValue == SUCCEED_EXIT_VALUE ? byteArrayOutputStream.toString(StandardCharsets.UTF_8.name()) : "";
        } catch (IOException | InterruptedException ex) {
            // An interrupt is caught and logged, and the thread's interrupt flag is not set again.
            LOGGER.error("Failed to execute command and read result cause by {}!", ExceptionUtils.getStackTrace(ex));
            return "";
        }
    }
}
