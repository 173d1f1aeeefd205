package com.huawei.security.checkengine.util;

import com.huawei.security.checkengine.bean.WordDictionaryClass;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server side utilities for check engine.
 *
 */
public final class ServerUtil {

    /**
     * 模糊匹配Trie树的匹配率阈值
     */
    private static final int TRIE_MATCHING_THRSHOLD = 60;

    private static final Logger LOG = LoggerFactory.getLogger(ServerUtil.class);

    /**
     * Avoid to construct
     */
    private ServerUtil() {
        super();
    }

    /**
     * Clean log content.
     *
     * @param varLog
     *            Log content.
     * @return Cleaned log content.
     */
    public static String cleanLog(String varLog) {
        // Line breaks are replaced so a value cannot start a new log line; null logs as an empty
        // string.
        return varLog == null ? "" : varLog.replace('\n', '_').replace('\r', '_');
    }

    /**
     * Get the key value of all parameters and to for judge
     *
     * @param params
     *            Name and its value in input url
     * @param filter
     *            Trie Tree
     * @param blockPattern
     *            locked rules
     * @return true if attack is detected
     */
    public static boolean isVariantMatching(Map<String, String[]> params, // NOSONAR
            WordDictionaryClass filter, Pattern blockPattern) {
        // A null map or a missing pattern means nothing to check, and the result is "no attack".
        if (params == null) {
            return false;
        }
        /*
         * blockPattern不存在时没有相关的检查，直接跳过
         */
        if (blockPattern == null) {
            return false;
        }
        for (Map.Entry<String, String[]> entry : params.entrySet()) {
            String varVal[] = entry.getValue();
            if (varVal == null) {
                continue;
            }
            // Stops at the first matching parameter, so only that parameter's name is logged.
            if (matching(varVal, filter, blockPattern)) {
                LOG.error("[WSF-CheckEngine] Exist attack risk, parameter name is {}.", cleanLog(entry.getKey()));
                return true;
            }
        }
        return false;
    }

    /**
     * Regular expression matching
     *
     * @param pathValues
     *            paths
     * @param filter
     *            Trie Tree
     * @param blockPattern
     *            locked rules
     * @return true if attack is detected
     */
    private static boolean matching(String[] pathValues, WordDictionaryClass filter,
            Pattern blockPattern) {
        for (String pathValue : pathValues) {
            if (pathValue == null) {
                continue;
            }
            Matcher matcher = blockPattern.matcher(pathValue);
            // 匹配到危险字符后，再对其进行正则匹配
            if (WordMatchingTools.matchesWord(filter, pathValue, TRIE_MATCHING_THRSHOLD) // NOSONAR
                    && matcher.reset(pathValue).find()) {
                return true;
            }
        }
        return false;
    }
}
