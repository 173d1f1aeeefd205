/*
 * Reads this machine's ESN by running ESN.exe from the robot install's components folder and
 * parsing its console output. pushEsn then sends that value with the agent id to the server as
 * JSON. Every failure inside getEsn is logged and yields an empty string. pushEsn turns that empty
 * result into an exception.
 */
package com.huawei.mateinfo.common;

import com.huawei.mateinfo.agent.config.HttpUrlHolder;
import com.huawei.mateinfo.agent.config.InstallPaths;
import com.huawei.mateinfo.agent.config.RPAConfiguration;
import com.huawei.mateinfo.agent.exception.AgentRuntimeException;
import com.huawei.mateinfo.agent.service.httpclient.AgentHttpClientFactory;
import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.common.utils.JsonUtils;
import com.huawei.us.common.os.UsProcessBuilderUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * get esn helper
 */
public class EsnUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(EsnUtils.class);

    /**
     * get esn
     *
     * @return esn
     */
    public static String getEsn() {
        final String executePath = InstallPaths.ROBOT_BOOT_PATH + File.separator + "components" + File.separator + "ESN.exe";
        String esn = "";
        // A missing executable returns "" at once, which pushEsn treats as failure.
        if (!CommonFileTool.isFileExsit(executePath)) {
            LOGGER.error("Unable to find ESN.exe , please check the path!");
            return esn;
        }

        List<String> command = Arrays.asList(executePath, "%s");
        List<String> args = Collections.singletonList("");
        // redirectErrorStream(true) merges stderr into stdout, so nearly all output arrives
        // through the first reader.
        ProcessBuilder pb = UsProcessBuilderUtils.getProcessBuilderByPreEncode(command, args).redirectErrorStream(true);

        String inline = null;
        StringBuffer sb = new StringBuffer();
        try {
            final Process proc = pb.start();
            try (BufferedReader bufferedReader = CommonFileTool.newBufferedReader(proc.getInputStream(), Charset.forName("GBK"));
                 BufferedReader bufferedErrorReader = CommonFileTool.newBufferedReader(proc.getErrorStream(), Charset.forName("GBK"))){
                // Writes a newline to the tool's stdin before reading, then flushes it so the
                // bytes reach the process.
                proc.getOutputStream().write('\n');
                proc.getOutputStream().flush();
                // Non-empty lines are joined with no separator, so multi-line output becomes one
                // string.
                while ((inline = bufferedReader.readLine()) != null) {
                    if (StringUtils.isNotEmpty(inline)) {
                        sb.append(inline);
                    }
                }
                while ((inline = bufferedErrorReader.readLine()) != null) {
                    if (StringUtils.isNotEmpty(inline)) {
                        sb.append(inline);
                    }
                }
                // Waits only after both streams reach end of file; a non-zero exit is logged but
                // the collected output is still parsed.
                int exitValue = proc.waitFor();
                if (exitValue != 0) {
                    LOGGER.error("Get ESN exit 1! ");
                }
                inline = sb.toString();
            } catch (InterruptedException e) {
                LOGGER.error("Get esn has been cancel:{}", e.getMessage());
            }

        } catch (IOException e) {
            LOGGER.error("execute file occur exception:{}", e.getMessage());
        }

        // inline stays null if start fails or the read is interrupted, because the read loops end
        // on null; esn then stays "".
        if (inline != null) {
            // Keeps text after the first colon: "ESN:AB12CD" gives "AB12CD". With no colon indexOf
            // returns -1, so the whole string is kept.
            esn = inline.substring(inline.indexOf(":") + 1);
        }

        return esn;
    }

    public static String pushEsn() {
        String esn = getEsn();
        if (StringUtils.isBlank(esn)) {
            throw new AgentRuntimeException("Failed to run esn.exe to get esn!");
        }
        Map<String, String> request = new HashMap<>();
        request.put("workstationId", RPAConfiguration.getAgentId());
        request.put("esn", esn);
        // Returns the server's response body as a string.
        return AgentHttpClientFactory.getHttpClient().sendJsonRequest(HttpUrlHolder.pushEsn(), JsonUtils.toString(request));
    }
}
