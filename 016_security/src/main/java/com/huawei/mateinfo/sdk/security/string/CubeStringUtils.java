package com.huawei.mateinfo.sdk.security.string;

import com.google.common.net.InetAddresses;
import com.huawei.us.common.regexfuzzer.RegexFuzzer;

import java.text.Normalizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * 描述： 字符串验证与过滤类
 */
public enum CubeStringUtils {
    /**
     * enum的单一实例
     */
    INSTANCE;

    /**
     * 公式转义前缀
     */

    private static final String ENCODE_STR = "'";

    /**
     * Leading characters that make a spreadsheet read a cell as a formula. They are checked after
     * trimming.
     */
    private static final String[] FORMULA_PREFIX = { "=", "+", "-", "@" };

    /**
     * The whole value must match: an optional sign, digits, an optional dot, then digits. "1." and
     * ".5" do not match.
     */
    private static final Pattern NUMERIC_PATTERN = Pattern.compile("(([-+])?[0-9]+\\.?[0-9]+)|(([-+])?[0-9]+)");

    /**
     * 方法描述：过滤危险可执行的字符串，对输出进行编码
     *
     * @param value String
     * @return String
     */
    public static String encodeFormula(String value)
    {
        if(null == value)
        {
            // null gives an empty string, never null.
            return "";
        }
        // "=SUM(A1)" becomes "'=SUM(A1)" and " @x" becomes "' @x". "abc" is returned unchanged.
        if (StringUtils.startsWithAny(value.trim(), FORMULA_PREFIX)) 
        {
            //if the cell value is numeric, don't encode it
            if(isNumeric(value))
            {
                // Signed numbers such as "-12" or "+3.5" start with a prefix but are kept as they
                // are.
                return value;
            }
            return ENCODE_STR + value;
        }
        return value;
    }

    /**
     * isNumeric:判断num Cell是否是数字（可解析公式）
     *
     * @param value cell
     * @return isNumber
     */
    private static boolean isNumeric(String value) 
    {
        Matcher isNum = NUMERIC_PATTERN.matcher(value);
        return isNum.matches();
    }

    /**
     * isValidIP: 判断 IP 地址是否合法
     * @param ipAddress String
     * @return boolean
     */
    public boolean isValidIP(String ipAddress)
    {
        if (InetAddresses.isInetAddress(ipAddress))
        {
            return true;
        }
        return false;
    }

    /**
     * 字符串规范化
     * @param src 规范化之前的字符串
     * @return 规范化以后的字符串
     */
    public String normalizeString(String src) 
    {
        if (StringUtils.isEmpty(src))
        {
            return "";
        }
        else
        {
            return Normalizer.normalize(src, Normalizer.Form.NFKC);
        }
    }

    /**
     * 检查正则表达式是否安全。
     * @param regex 正则表达式
     * @return boolean
     */
    public boolean isSafeRegex(String regex) {
        return !RegexFuzzer.isVulnerable(regex);
    }


}
