package com.huawei.us.common.os;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ProcessBuilder methods encapsulation. check the command,cover java.lang.ProcessBuilder.
 * If you are already using the ProcessBuilder, you only need to replace the new ProcessBuilder() interface with the interface provided by this class to complete the transformation.
 */
public class UsProcessBuilderUtils {
    private static final Logger logger = LoggerFactory.getLogger(UsProcessBuilderUtils.class);


    /**
     * Creates a process builder.
     *
     * @param command command to run
     * @return ProcessBuilder instance created
     */
    public static ProcessBuilder getProcessBuilder(String... command) {
        // Throws IllegalArgumentException, not IOException as UsOSUtils does, when the check
        // fails.
        if (UsOSUtils.checkCommand(command)) {
            return new ProcessBuilder(command);
        }
        throw new IllegalArgumentException("invalid character found in command!");
    }

    /**
     * Creates a process builder.
     *
     * @param command command to run
     * @return ProcessBuilder instance created
     */
    public static ProcessBuilder getProcessBuilder(List<String> command) {
        if (UsOSUtils.checkCommand(command)) {
            return new ProcessBuilder(command);
        }
        throw new IllegalArgumentException("invalid character found in command!");
    }

    /**
     * Creates a process builder base on preencode command and parameters.
     *
     * @param command   commands without parameters
     * @param params command parameter list
     * @return ProcessBuilder instance created
     */
    public static ProcessBuilder getProcessBuilderByPreEncode(List<String> command, List<String> params) {

        try {
            // Both lists must be non-empty, so a command with no placeholders cannot be built
            // through this method.
            if (command == null || command.size() == 0 || params == null || params.size() == 0) {
                logger.error("command or params is null.");
                throw new IllegalArgumentException("command or params is null");
            }

            // This probes for HWEncoder before buildRealCommand runs, so a missing encoder library
            // fails with IllegalArgumentException instead of a linkage error.
            if (null != Class.forName("com.huawei.wsf.core.HWEncoder")) {
                // The result skips checkCommand. The program name is not checked against the
                // whitelist, and safety depends only on the parameter encoding.
                return new ProcessBuilder(UsOSUtils.buildRealCommand(command, params));
            } else {
                logger.error("please import huawei-secure-api for runtimeExecByPreEncode.");
                throw new IllegalArgumentException("please import huawei-secure-api for runtimeExecByPreEncode");
            }

        } catch (ClassNotFoundException e) {
            logger.error("please import huawei-secure-api for runtimeExecByPreEncode.");
            throw new IllegalArgumentException("please import huawei-secure-api for runtimeExecByPreEncode", e);
        }
    }

    /**
     * Set command.
     *
     * @param pb   instance of ProcessBuilder
     * @param command command to run
     * @return ProcessBuilder instance created
     */
    public static ProcessBuilder setCommand(ProcessBuilder pb, String... command) {
        if (UsOSUtils.checkCommand(command)) {
            // The command is checked before it replaces the builder's command. On failure the
            // builder is left unchanged.
            return pb.command(command);
        }
        throw new IllegalArgumentException("invalid character found in command!");
    }

    /**
     * Set command.
     *
     * @param pb   instance of ProcessBuilder
     * @param command command to run
     * @return ProcessBuilder instance created
     */
    public static ProcessBuilder setCommand(ProcessBuilder pb, List<String> command) {
        if (UsOSUtils.checkCommand(command)) {
            return pb.command(command);
        }
        throw new IllegalArgumentException("invalid character found in command!");
    }
}
