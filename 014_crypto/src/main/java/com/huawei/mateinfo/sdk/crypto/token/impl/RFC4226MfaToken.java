package com.huawei.mateinfo.sdk.crypto.token.impl;

import com.huawei.mateinfo.sdk.crypto.exception.MacException;
import com.huawei.mateinfo.sdk.crypto.exception.TokenException;
import com.huawei.mateinfo.sdk.crypto.mac.MacUtils;
import com.huawei.mateinfo.sdk.crypto.token.Token;
import com.huawei.mateinfo.sdk.crypto.utils.CipherUtils;
import com.huawei.mateinfo.sdk.crypto.utils.KeyUtils;

import java.security.SecureRandom;

/**
 * RFC4226 MFA Token
 */
public class RFC4226MfaToken implements Token {
    /**
     * Lengths in bytes of the random key, the random counter and the expected MAC output; truncate
     * only reads the MAC when it is exactly HMAC_LENGTH bytes.
     */
    public static final int K_LENGTH = 32;

    public static final int C_LENGTH = 32;

    public static final int HMAC_LENGTH = 32;

    public static final int DIGIT = 6;

    /**
     * create MFA Token
     * 
     * @return mfatoken
     * @throws TokenException self defined exception
     */
    @Override
    public String createToken() throws TokenException {
        // 密钥明文
        byte[] ks = KeyUtils.randomByte(K_LENGTH);
        // 随机窗口因子 C
        byte[] cs = KeyUtils.randomByte(C_LENGTH);
        return createToken(ks, cs);
    }

    /**
     * HOTP value (RFC 4226) of a key and a counter, with HMAC-SHA256 as the MAC
     *
     * @param ks key
     * @param cs counter bytes
     * @return DIGIT-digit token
     * @throws TokenException self defined exception
     */
    String createToken(byte[] ks, byte[] cs) throws TokenException {
        byte[] hmacByte;
        try {
            // MacUtils puts a 3-byte algorithm header before the HMAC: keep only the HMAC itself.
            hmacByte = CipherUtils.splitMacCipher(MacUtils.INSTANCE.mac(cs, ks)).get(1);
        } catch (MacException e) {
            throw new TokenException(e.getMessage(), e);
        }
        // An empty MAC cannot be truncated, so the call fails instead of returning a code.
        if (hmacByte.length == 0) {
            throw new TokenException("get hamc error!");
        }
        // 調用DT方法獲得digit長度的dbc碼
        String stDbc = truncate(hmacByte, DIGIT);
        // 根據dbc的長度截取所需要的dbc碼
        stDbc = translate(stDbc, DIGIT);
        return stDbc;
    }

    /**
     * 截断算法，根据深度信息提取所需要的字符信息
     * 
     * @param hmacByte commonEncryption(密钥明文, 随机窗口因子)
     * @param digit 长度
     * @return dbc
     */
    private String truncate(byte[] hmacByte, int digit) {
        // When the MAC has the wrong length, a random numeric code is returned instead of failing.
        if (null == hmacByte || hmacByte.length != HMAC_LENGTH) {
            return getRandomIntNum(digit);
        }
        // hmacByte 最后一个字节与0x0f相与作为dbc的偏移量
        int offSet = (hmacByte[hmacByte.length - 1]) & 0x0f;
        // 取偏移量之后的4个字节（首字节去掉最高位），再模10的digit次方得到dbc
        long sum = hmacByte[offSet] & 0x7F;
        for (int i = 1; i < 4; i++) {
            sum = sum << 8; // 每加一个字节前左移8位
            sum += (hmacByte[offSet + i]) & 0xFF; // 用long保存
        }
        // 模10的digit次方
        return String.valueOf(sum % (int) Math.pow(10, digit));
    }

    /**
     * 根据deep长度提取dbc码返回
     */
    private String translate(String hmacString, int strLength) {
        if (null == hmacString || 0 == hmacString.length()) {
            return getRandomIntNum(strLength);
        }
        // dbc大于digit，则截取最后digit个字符
        if (hmacString.length() > strLength) {
            // Keeps the last strLength characters, so "1234567" becomes "234567" when strLength is
            // 6.
            hmacString = hmacString.substring(hmacString.length() - strLength);
        }
        // dbc小于digit，则在前面补0
        else if (hmacString.length() < strLength) {
            hmacString = addZeroForNum(hmacString, strLength);
        }
        return hmacString;
    }

    private String addZeroForNum(String str, int strLength) {
        int strLen = str.length();
        if (strLen < strLength) {
            StringBuilder strBuilder = new StringBuilder(str);
            while (strLen < strLength) {
                strBuilder.insert(0, "0");
                strLen = strBuilder.length();
            }
            str = strBuilder.toString();
        }
        return str;
    }

    /**
     * Each call returns iLength digits from 0 to 9, and 0 or less gives an empty string.
     */
    public static String getRandomIntNum(int iLength) {
        SecureRandom sr = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < iLength; i++) {
            sb.append(Math.abs(sr.nextInt(10)));
        }
        return sb.toString();
    }
}
