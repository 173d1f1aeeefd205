/*
 * Holds one ciphertext as its length, IV and content bytes. Its final fields are set once by a
 * package-private constructor, so code outside the package creates instances through the builder.
 * equals and hashCode compare the arrays by content, and toString shows only the length. The
 * header, maximum content and IV length constants are declared here, but neither the constructor
 * nor the builder checks them.
 */
package com.huawei.us.kms.cipher;

import java.io.Serializable;
import java.util.Arrays;

/**
 * KmsCore 内部使用的密文模型
 * * 实现 Serializable 方便用来 ObjectOutputStream 序列化
 */
public final class KmsCoreCipherText implements Serializable {
    /**
     * Java serialization rejects a stream whose serialVersionUID differs, so changing this value
     * stops earlier serialized instances from being read back.
     */
    private static final long serialVersionUID = 324521976949343558L;
    /**
     * Core Cipher Header 长度
     */
    public static final int CORE_CIPHER_HEADER_LENGTH = 8;
    /**
     * 最大密文内容长度，10KB
     */
    public static final int MAX_CIPHER_CONTENT_LENGTH = 10 * 1024;
    /**
     * 加密 IV 长度
     */
    public static final int CIPHER_IV_LENGTH = 16;

    /**
     * 密文长度
     */
    private final int cipherLength;
    /**
     * 加密 IV
     */
    private final byte[] cipherIv;
    /**
     * 加密内容
     */
    private final byte[] cipherContent;

    /**
     * Stores the arrays by reference, and the getters return those same arrays, so a caller's
     * changes to them show in this object.
     */
    KmsCoreCipherText(final int cipherLength, final byte[] cipherIv, final byte[] cipherContent) {
        this.cipherLength = cipherLength;
        this.cipherIv = cipherIv;
        this.cipherContent = cipherContent;
    }

    public static KmsCoreCipherTextBuilder builder() {
        return new KmsCoreCipherTextBuilder();
    }

    public int getCipherLength() {
        return this.cipherLength;
    }

    public byte[] getCipherIv() {
        return this.cipherIv;
    }

    public byte[] getCipherContent() {
        return this.cipherContent;
    }

    /**
     * Arrays are compared element by element, so two instances holding equal bytes in separate
     * arrays are equal; two null arrays also count as equal.
     */
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof KmsCoreCipherText)) {
            return false;
        } else {
            KmsCoreCipherText other = (KmsCoreCipherText)o;
            if (this.getCipherLength() != other.getCipherLength()) {
                return false;
            } else if (!Arrays.equals(this.getCipherIv(), other.getCipherIv())) {
                return false;
            } else if (!Arrays.equals(this.getCipherContent(), other.getCipherContent())) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * Uses the same three fields as equals, so equal objects hash alike; Arrays.hashCode gives 0
     * for a null array.
     */
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        result = result * PRIME + this.getCipherLength();
        result = result * PRIME + Arrays.hashCode(this.getCipherIv());
        result = result * PRIME + Arrays.hashCode(this.getCipherContent());
        return result;
    }

    public String toString() {
        return "KmsCoreCipherText(cipherLength=" + this.getCipherLength() + ")";
    }

    /**
     * Unset fields stay at 0 and null, and build passes them to the constructor without any
     * checks.
     */
    public static class KmsCoreCipherTextBuilder {
        private int cipherLength;
        private byte[] cipherIv;
        private byte[] cipherContent;

        KmsCoreCipherTextBuilder() {
        }

        public KmsCoreCipherTextBuilder cipherLength(final int cipherLength) {
            this.cipherLength = cipherLength;
            return this;
        }

        public KmsCoreCipherTextBuilder cipherIv(final byte[] cipherIv) {
            this.cipherIv = cipherIv;
            return this;
        }

        public KmsCoreCipherTextBuilder cipherContent(final byte[] cipherContent) {
            this.cipherContent = cipherContent;
            return this;
        }

        public KmsCoreCipherText build() {
            return new KmsCoreCipherText(this.cipherLength, this.cipherIv, this.cipherContent);
        }

        public String toString() {
            return "KmsCoreCipherText.KmsCoreCipherTextBuilder(cipherLength=" + this.cipherLength + ", cipherIv=" + Arrays.toString(this.cipherIv) + ", cipherContent=" + Arrays.toString(this.cipherContent) + ")";
        }
    }

}
