package com.huawei.wsf.core;

import org.owasp.esapi.codecs.AbstractCharacterCodec;
import org.owasp.esapi.codecs.OracleCodec;
import org.owasp.esapi.codecs.PushbackString;

/**
 * 字符编码器
 *
 */
public class AbstractGaussCodec extends AbstractCharacterCodec
{

    /**
     * 默认编码长度
     */
    private static final int DEFAULT_CAPACITY = 16;

    /**
     * The library's database codec, whose rule reads two single quotes as one
     */
    private static final OracleCodec DATABASE_CODEC = new OracleCodec();

    public AbstractGaussCodec() {
    }

    /**
     * 解码字符串
     *
     * @param inputStr
     *            密文
     * @return 明文
     */
    public String decode(String inputStr)
    {
        // Grows past 16 as needed; the capacity only avoids early resizing for short values.
        StringBuilder strTmp = new StringBuilder(DEFAULT_CAPACITY);
        PushbackString pbs = new PushbackString(inputStr);
        while (pbs.hasNext())
        {

            // The decoded form, or null when the input at this position is not an encoded
            // sequence.
            Character character = decodeCharacter(pbs);
            if (character == null)
            {

                // A plain character is copied unchanged, so text that is not encoded passes
                // through the loop as is.
                strTmp.append(pbs.next());
            }
            else
            {

                strTmp.append(character);
            }
        }
        return strTmp.toString();
    }

    /**
     * 解码字符
     *
     * @param input
     *            密文
     * @return 明文
     */
    public Character decodeCharacter(PushbackString input){
        // Decoding is delegated to the library's database rule.
        return DATABASE_CODEC.decodeCharacter(input);
    }

}
