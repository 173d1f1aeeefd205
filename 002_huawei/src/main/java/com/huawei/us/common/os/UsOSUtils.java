package com.huawei.us.common.os;

import com.huawei.us.common.resource.SystemConfigUtil;
import com.huawei.us.common.string.UsStringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * system run method features:
 * 1. check the command before running,to avoid injection
 * 2. dynamic join running commands
 * 3. encode parameters
 */
public class UsOSUtils {
    private static final Logger logger = LoggerFactory.getLogger(UsOSUtils.class);

    /**
     * Executes the specified string command in a separate process.
     *
     * @param command the specified string command
     * @return the new process
     * @throws IOException If an I/O error occurred
     */
    public static Process runtimeExec(String command) throws IOException {
        return runtimeExec(command, null);
    }

    /**
     * Executes the specified string command in a separate process with the specified environment.
     *
     * @param command the specified string command
     * @param envp the environment
     * @return the new process
     * @throws IOException If an I/O error occurred
     */
    public static Process runtimeExec(String command, String[] envp) throws IOException {
        return runtimeExec(command, envp, null);
    }

     /**
     * Executes the specified string command in a separate process with the specified environment and working directory.
     *
      * @param command the specified string command
      * @param envp the environment
      * @param dir the working directory
      * @return the new process
      * @throws IOException If an I/O error occurred
      */
    public static Process runtimeExec(String command, String[] envp, File dir) throws IOException {
        // Only the whole command string is checked, as a one-element list. The whitelist looks at
        // its first space-separated word and the blacklist at the full text.
        if (checkCommand(command)) {
            return Runtime.getRuntime().exec(command, envp, dir);
        }
        throw new IOException("invalid character found in command");
    }

    /**
     * Executes the specified command and arguments in a separate process.
     *
     * @param cmdarray the specified command and arguments
     * @return new process
     * @throws IOException If an I/O error occurred
     */
    public static Process runtimeExec(String[] cmdarray) throws IOException {
        return runtimeExec(cmdarray, null);
    }

    /**
     * Executes the specified command and arguments in a separate process with the specified environment.
     *
     * @param cmdarray the specified command and arguments
     * @param envp the environment
     * @return new process
     * @throws IOException If an I/O error occurred
     */
    public static Process runtimeExec(String[] cmdarray, String[] envp) throws IOException {
        return runtimeExec(cmdarray, envp, null);
    }

    /**
     * Executes the specified command and arguments in a separate process with the specified environment and working directory.
     *
     * @param cmdarray the specified command and arguments
     * @param envp the environment
     * @param dir the working directory
     * @return new process
     * @throws IOException If an I/O error occurred
     */
    public static Process runtimeExec(String[] cmdarray, String[] envp, File dir) throws IOException {
        if (checkCommand(cmdarray)) {
            return Runtime.getRuntime().exec(cmdarray, envp, dir);
        }
        throw new IOException("invalid character found in command");
    }

    /**
     * A null or empty command throws IllegalArgumentException instead of returning false.
     */
    static boolean checkCommand(String... command) {
        if (command == null || command.length == 0) {
            throw new IllegalArgumentException("Empty command");
        }
        return checkCommand(Arrays.asList(command));
    }

    static boolean checkCommand(List<String> command) {
        if (command == null || command.isEmpty()) {
            throw new IllegalArgumentException("Empty command");
        }
        // The whitelist runs first, so a command not on the whitelist never reaches the blacklist
        // or the checkengine.
        return checkWhiteList(command) && checkBlackList(command);
    }

    private static boolean checkBlackList(List<String> command) {
        // The list comes from configuration and is split on commas, so a comma itself can never be
        // a blacklisted token.
        String[] blackList = SystemConfigUtil.getStringValueByName("us.os.command.blacklist", "&,$,|,;,>,<,`,!,\n,\\,?").split(",");
        // blacklist check
        for (String black : blackList) {
            for (String com : command) {
                // Each argument is normalized before matching, so the check applies to the
                // normalized form and not the raw text.
                if (StringUtils.contains(UsStringUtils.normalizeString(com), black)) {
                    logger.error("invalid character [{}] found in command!", black);
                    return false;
                }
            }
        }

        // check command by wsf checkengine, if checkengine can be found
        try {
            if (null != Class.forName("com.huawei.security.checkengine.RuleEngineManager")) {
                // The first element is the program name, which the whitelist already checked, so
                // only the arguments are sent to the checkengine. A command with no arguments
                // passes at this point.
                List<String> commandParam = new ArrayList<>(command);
                commandParam.remove(0);
                if (commandParam.size() == 0) {
                    return true;
                }
                return UsOSWsfTools.checkCommandByWsf(commandParam);
            }
            logger.warn("command check by wsf skip!if you need, please import huawei-secure-checkengine.");
        } catch (ClassNotFoundException e) {
            logger.warn("command check by wsf skip!if you need, please import huawei-secure-checkengine.");
        }

        return true;
    }

    private static boolean checkWhiteList(List<String> command) {
        // check command in whitelist
        String realCommand = UsStringUtils.normalizeString(command.get(0)).trim().split(" ")[0];
        String[] whiteList = SystemConfigUtil.getStringValueByName("us.os.command.whitelist", "chmod,cd,cat,date,pwd,ll,ls,mkdir,cp,df,zip,unzip,tar,free,grep,java,mknod,stat").split(",");
        for (String white : whiteList) {
            if (StringUtils.equalsIgnoreCase(realCommand, white)) {
                return true;
            }
        }
        logger.error("can not find this command in us White List! command is {}", command.get(0));
        return false;
    }

    /**
     * Every "%s" in each command element is filled in order with the next encoded parameter. The
     * number of placeholders must equal params.size(), or IllegalArgumentException is thrown. For
     * example, ["cp", "%s", "%s"] with two params is accepted, while the same list with three
     * params is rejected.
     */
    static List<String> buildRealCommand(List<String> command, List<String> params) {
        // encode parameters
        List<String> encodeParams = new ArrayList<>();
        for (String param : params) {
            encodeParams.add(UsOSWsfTools.encodeForOS(param));
        }

        // join parameters to command format
        List<String> realCommand = new ArrayList<>();
        for (String cmd : command) {
            String realCmd = cmd;
            while (realCmd.contains("%s")) {
                try {
                    // quoteReplacement stops "$" and "\" in an encoded parameter from being read
                    // as regex group references.
                    realCmd = realCmd.replaceFirst("%s", Matcher.quoteReplacement(encodeParams.get(0)));
                    encodeParams.remove(0);
                } catch (IndexOutOfBoundsException e) {
                    throw new IllegalArgumentException("inconsistent number of parameters!");
                }
            }
            realCommand.add(realCmd);
        }

        if (encodeParams.size() > 0) {
            throw new IllegalArgumentException("inconsistent number of parameters!");
        }

        return realCommand;
    }
}
