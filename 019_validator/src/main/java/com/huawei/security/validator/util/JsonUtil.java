/*
 * Turns flattened JSON paths into map keys and resolves configured keys against them. handleEmpty
 * and processJsonValue take a path whose segments are joined by the marker @#9#%*@ and rewrite it
 * with dots. They file each leaf value, as a string or null, in a list under that dotted key.
 * getJsonValueList and removeContainKey expand a configured key holding a {name} placeholder into
 * every nesting depth it allows. removeStarContainKey drops keys that match * patterns. getJsonKey
 * parses the placeholder and reports bad config through ValidateException.
 */
package com.huawei.security.validator.util;

import com.huawei.security.validator.config.FileCache;
import com.huawei.security.validator.exception.ValidateException;
import com.huawei.security.validator.log.WSFValidatorLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * JsonUtil
 *
 */
public class JsonUtil {
    private static final Logger LOG = WSFValidatorLog.getLogger();

    /**
     * 子串下标
     */
    private static final int SUB_STRING_INDEX = 2;

    /**
     * One or two digits, so a configured nesting level can only be 0 to 99 before it is checked
     * against the config maximum.
     */
    private static Pattern pattern = Pattern.compile("\\d{1,2}");

    private JsonUtil() {
    }

    /**
     * 处理空的json
     *
     * @param completeKey 完整的key
     * @param dataMap 保存数据的map
     */
    public static void handleEmpty(String completeKey, Map<String, List<String>> dataMap) {
        // Example: @#9#%*@a@#9#%*@b becomes .a.b, then a.b once the leading dot is dropped. An
        // existing key keeps its values. A new key gets an empty list, which records that the path
        // was present but held nothing.
        String completeKeyTmp = completeKey.replace("@#9#%*@", ".");
        if (completeKeyTmp.startsWith(".")) {
            completeKeyTmp = completeKeyTmp.substring(1);
        }

        if (!dataMap.containsKey(completeKeyTmp)) {
            List<String> valueList = new ArrayList<String>(10);
            dataMap.put(completeKeyTmp, valueList);
        } else {
            LOG.warn("[WSF-ParamValidate] Traverse json data about {} have exist, but this is empty. it will skip.", completeKeyTmp);
        }
    }

    /**
     * 处理Json值
     *
     * @param json 数据
     * @param dataMap 保存数据的map
     * @param completeKey 完整的key
     * @param <T> 类型
     */
    public static <T> void processJsonValue(T json, Map<String, List<String>> dataMap, String completeKey) {
        // The first seven characters, the length of the marker, are dropped without checking what
        // they are, so the key is expected to start with the marker. A shorter key maps to the
        // empty key. Example: @#9#%*@a@#9#%*@b gives a@#9#%*@b, then a.b.
        String completeKeySub = completeKey.length() < "@#9#%*@".length()
            ? "" : completeKey.substring("@#9#%*@".length());
        String completeKeyReplaced = completeKeySub.replace("@#9#%*@", ".");
        if (dataMap.containsKey(completeKeyReplaced)) {
            if (null == json) {
                dataMap.get(completeKeyReplaced).add(null);
            } else {
                dataMap.get(completeKeyReplaced).add(String.valueOf(json));
            }
        } else {
            List<String> valueList = new ArrayList<String>(10);
            if (null == json) {
                valueList.add(null);
            } else {
                valueList.add(String.valueOf(json));
            }
            dataMap.put(completeKeyReplaced, valueList);
        }
    }

    /**
     * 获取Json值
     *
     * @param jsonInfoMap 解析失败后字符串数据map
     * @param key 敏感数据KEY
     * @return 数据Map
     * @throws ValidateException 校验异常
     */
    public static Map<String, List<String>> getJsonValueList(Map<String, List<String>> jsonInfoMap, String key)
        throws ValidateException {
        // Example: a.{c}[1,2].d splits into a., c and d, with levels 1 to 2. The loop tries a.c.d
        // and then a.c.c.d, and copies only keys that are present. The buffer starts as the name
        // repeated min times and gains one name plus a dot on each pass.
        Map<String, List<String>> jsonNodeMap = new HashMap<>(jsonInfoMap.size());
        if (key.contains("{") && key.contains("}")) {
            DetailInfo info = new DetailInfo();
            getJsonKey(key, info);
            StringBuilder nestingKeyBuilder = info.getNestingKeyBuffer();
            for (int i = info.getMinNestingLevel(); i <= info.getMaxNestingLevel(); i++) {
                StringBuilder paramKeyBuilder = new StringBuilder(16);
                paramKeyBuilder.append(info.getKeyPart1()).append(nestingKeyBuilder).append(info.getKeyPart3());
                String paramKeyStr = paramKeyBuilder.toString();
                if (jsonInfoMap.containsKey(paramKeyStr)) {
                    LOG.info("[WSF-ParamValidate] Config original jsonKey is {}, parse jsonKey is {}.", key, paramKeyStr);
                    jsonNodeMap.put(paramKeyStr, jsonInfoMap.get(paramKeyStr));
                }
                nestingKeyBuilder.append(info.getNestingKeyName()).append('.');
            }

            return jsonNodeMap;
        }
        // A plain key is copied as it is, so its value is null when the key is absent from
        // jsonInfoMap.
        jsonNodeMap.put(key, jsonInfoMap.get(key));
        return jsonNodeMap;
    }



    /**
     * 删除map中key包含没找到的
     *
     * @param jsonInfoMap 原始数据
     * @param key 带变量的key
     */
    public static void removeContainKey(Map<String, List<String>> jsonInfoMap, String key) {
        if (key.contains("{") && key.contains("}")) {
            DetailInfo info = new DetailInfo();
            try {
                // Unlike getJsonValueList, a malformed placeholder here is swallowed and the map
                // is left unchanged.
                getJsonKey(key, info);
            } catch (ValidateException e) {
                return;
            }


            // Uses the same expansion as getJsonValueList, but removes each expanded key it finds
            // from the caller's map in place.
            StringBuilder nestingKeyBuffer = info.getNestingKeyBuffer();
            for (int i = info.getMinNestingLevel(); i <= info.getMaxNestingLevel(); i++) {
                StringBuilder paramKeyBuilder = new StringBuilder(16);
                paramKeyBuilder.append(info.getKeyPart1()).append(nestingKeyBuffer)
                    .append(info.getKeyPart3());
                String paramKeyStr = paramKeyBuilder.toString();
                if (jsonInfoMap.containsKey(paramKeyStr)) {
                    LOG.info("[WSF-ParamValidate] Config original json key is {}, parse json key is {}.", key, paramKeyStr);
                    jsonInfoMap.remove(paramKeyStr);
                }
                nestingKeyBuffer.append(info.getNestingKeyName()).append('.');
            }
        } else {
            jsonInfoMap.remove(key);
        }
    }

    /**
     * 删除map中key包含多余的
     *
     * @param jsonInfoMap 原始数据
     * @param jsonUrlSet 配置文件中的prop数据
     */
    public static void removeStarContainKey(Map<String, List<String>> jsonInfoMap, Set<String> jsonUrlSet) {
        // Keys are gathered first and removed afterwards, because removing from the map while
        // iterating its keySet view would fail. A key matched by several filters is listed twice,
        // and the second remove does nothing. Filters without * are ignored.
        Set<String> keys = jsonInfoMap.keySet();
        List<String> willRemoveKey = new ArrayList<>(10);
        for (String filter : jsonUrlSet) {
            if (filter.contains("*")) {
                String[] filterArrays = filter.split("\\.");
                for (String key : keys) {
                    if (isMatch(filterArrays, key.split("\\."))) {
                        willRemoveKey.add(key);
                    }
                }
            }
        }
        for (String string : willRemoveKey) {
            jsonInfoMap.remove(string);
        }
    }


    /**
     * Segments match when both are non-empty and either equal or the filter segment is exactly *,
     * which stands for one segment. Example: a.*.c matches a.b.c but not a.b.c.d or a..c. A
     * segment such as b* is compared literally.
     */
    private static boolean isMatch(String[] filterArrays, String[] keyArrays) {
        if (filterArrays.length != keyArrays.length) {
            return false;
        }

        boolean returnResult = true;
        for (int i = 0, len = keyArrays.length; i < len; i++) {
            if (keyArrays[i].isEmpty() || filterArrays[i].isEmpty() || !keyArrays[i].equals(filterArrays[i])
                && !"*".equals(filterArrays[i])) {
                returnResult = false;
                break;
            }
        }
        return returnResult;
    }

    /**
     * Parses a key of the form part1{name}[min,max].part3. The bracket part is optional or may
     * give only min; without it, levels run from 1 to the configured maximum. SUB_STRING_INDEX
     * skips two characters: } and [ before the levels, and the closing character plus the
     * following dot before part3. Parsing fails on a non-numeric level, on more than two levels,
     * when min exceeds max, or when max exceeds the configured maximum.
     */
    private static DetailInfo getJsonKey(String key, DetailInfo info) throws ValidateException {
        int firstCharBracket = key.indexOf('{');
        int lastCharBracket = key.indexOf('}');
        int lastCharBracket2 = 0;
        String[] arrayLevel = null;
        String nestingKeyName = key.substring(firstCharBracket + 1, lastCharBracket);
        if (key.indexOf('[', lastCharBracket) != -1) {
            lastCharBracket2 = key.lastIndexOf(']');
            String nestingLevel = key.substring(lastCharBracket + SUB_STRING_INDEX, lastCharBracket2);
            arrayLevel = nestingLevel.split(",");
        } else {
            lastCharBracket2 = lastCharBracket;
        }
        int minNestingLevel = 0;
        int maxNestingLevel = 0;
        int configMaxNestingLevel = FileCache.getInstance().getCommonConfigsBean().getJsonKeyMaxNesting();
        if (arrayLevel == null) {
            minNestingLevel = 1;
            maxNestingLevel = configMaxNestingLevel;
        } else if (arrayLevel.length == 1) {
            if (!pattern.matcher(arrayLevel[0]).matches()) {
                processJsonKeyParsingFail(key);
            }
            minNestingLevel = Integer.parseInt(arrayLevel[0]);
            maxNestingLevel = configMaxNestingLevel;
        } else if (arrayLevel.length == 2) {
            if (!pattern.matcher(arrayLevel[0]).matches() || !pattern.matcher(arrayLevel[1]).matches()) {
                processJsonKeyParsingFail(key);
            }
            minNestingLevel = Integer.parseInt(arrayLevel[0]);
            maxNestingLevel = Integer.parseInt(arrayLevel[1]);
        } else {
            processJsonKeyParsingFail(key);
        }

        if (minNestingLevel > maxNestingLevel || maxNestingLevel > configMaxNestingLevel) {
            processJsonKeyParsingFail(key);
        }

        // Pre-filling the buffer with min copies of the name makes the callers' loops start at the
        // shallowest allowed depth. A min of 0 leaves it empty, so part1 and part3 are joined
        // directly.
        StringBuilder nestingKeyBuffer = new StringBuilder(16);
        for (int i = 0; i < minNestingLevel; i++) {
            nestingKeyBuffer.append(nestingKeyName).append('.');
        }

        info.setKeyPart1(key.substring(0, firstCharBracket));
        info.setKeyPart3(key.substring(lastCharBracket2 + SUB_STRING_INDEX));
        info.setMaxNestingLevel(maxNestingLevel);
        info.setMinNestingLevel(minNestingLevel);
        info.setNestingKeyBuffer(nestingKeyBuffer);
        info.setNestingKeyName(nestingKeyName);

        return info;
    }

    /**
     * Always throws, so callers stop at the first invalid part and never parse a level that failed
     * the pattern check.
     */
    private static void processJsonKeyParsingFail(String key) throws ValidateException {
        LOG.error("[WSF-ParamValidate] Json key config error, key is {}.", key);
        throw new ValidateException("Json key config error, key is " + key);
    }

    /**
     * 详细信息
     *
     */
    public static class DetailInfo {
        private int minNestingLevel;

        private int maxNestingLevel;

        private String keyPart1;

        private String keyPart3;

        /**
         * Mutable: the expansion loops append to it, so one DetailInfo serves a single pass over
         * the levels.
         */
        private StringBuilder nestingKeyBuffer;

        private String nestingKeyName;

        public DetailInfo() {
            super();
        }

        public int getMinNestingLevel() {
            return minNestingLevel;
        }

        public void setMinNestingLevel(int minNestingLevel) {
            this.minNestingLevel = minNestingLevel;
        }

        public int getMaxNestingLevel() {
            return maxNestingLevel;
        }

        public void setMaxNestingLevel(int maxNestingLevel) {
            this.maxNestingLevel = maxNestingLevel;
        }

        public String getKeyPart1() {
            return keyPart1;
        }

        public void setKeyPart1(String keyPart1) {
            this.keyPart1 = keyPart1;
        }

        public String getKeyPart3() {
            return keyPart3;
        }

        public void setKeyPart3(String keyPart3) {
            this.keyPart3 = keyPart3;
        }

        public StringBuilder getNestingKeyBuffer() {
            return nestingKeyBuffer;
        }

        public void setNestingKeyBuffer(StringBuilder nestingKeyBuffer) {
            this.nestingKeyBuffer = nestingKeyBuffer;
        }

        public String getNestingKeyName() {
            return nestingKeyName;
        }

        public void setNestingKeyName(String nestingKeyName) {
            this.nestingKeyName = nestingKeyName;
        }

    }
}
