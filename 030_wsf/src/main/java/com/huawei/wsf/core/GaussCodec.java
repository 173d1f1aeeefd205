/*
 * SQL codec that doubles each single quote when encoding and passes every other character through
 * unchanged; decoding is left to the parent codec, which reads two quotes as one.
 */
package com.huawei.wsf.core;

import org.owasp.esapi.codecs.PushbackString;

/**
 * GaussDB字符编码器
 *
 */
public class GaussCodec extends AbstractGaussCodec {

    public String encodeCharacter(char[] immune, Character character) {

        if (character == '\'') {
            return "''";
        }
        return Character.toString(character);

    }

    @Override
    public Character decodeCharacter(PushbackString input){
        return super.decodeCharacter(input);
    }

}
