package com.huawei.mateinfo.sdk.crypto.utils.bean;

import java.util.Locale;

/**
 * Symmetric algorithm description: its number in the cipher header, name, key length in bits,
 * mode and padding, e.g. (4, AES, 256, CBC, PKCS5PADDING).
 */
public class Algorithm {
    private int number;

    private String name;

    private int keyLength;

    private String mode;

    private String padding;

    /**
     * The no-arg constructor leaves every string null, so both string methods would then produce
     * "null" in its place.
     */
    public Algorithm() {
    }

    public Algorithm(int number, String name, int keyLength, String mode, String padding) {
        this.number = number;
        this.name = name;
        this.keyLength = keyLength;
        this.mode = mode;
        this.padding = padding;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public void setKeyLength(int keyLength) {
        this.keyLength = keyLength;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getPadding() {
        return padding;
    }

    public void setPadding(String padding) {
        this.padding = padding;
    }

    /**
     * JCE transformation of this algorithm, e.g. AES/CBC/PKCS5PADDING.
     *
     * @return transformation string
     */
    public String toAesString() {
        // Key length is not part of the JCE transformation; only toCheckString includes it.
        return name + "/" + mode + "/" + padding;
    }

    /**
     * Upper-case description used to look the algorithm up, e.g. AES_256_CBC_PKCS5PADDING.
     *
     * @return description string
     */
    public String toCheckString() {
        return (name + "_" + keyLength + "_" + mode + "_" + padding).toUpperCase(Locale.ROOT);
    }
}
