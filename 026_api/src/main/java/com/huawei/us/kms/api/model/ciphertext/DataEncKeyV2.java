/*
 * Holds a V2 data encryption key: the base fields plus an algorithm index, an initialization
 * vector, a recorded ciphertext length and the ciphertext bytes. It uses the same self-typed
 * builder scheme as DataEncKeyV1. builder() returns a private concrete builder, and each setter
 * returns self() so a chain keeps the builder type. build() then hands the builder to the
 * constructor. cipherLen and cipherContent are set and stored independently of each other.
 */
package com.huawei.us.kms.api.model.ciphertext;

import java.util.Arrays;

/**
 * 新版本的数据加密密钥对象
 */
public final class DataEncKeyV2 extends AbstractDataEncKey {

    /**
     * 版本号的默认值
     */
    public static final byte DEFAULT_VERSION = (byte) 2;

    /**
     * 密文头长度
     */
    public static final int CIPHER_HEADER_LENGTH = 25;

    /**
     * 算法Index
     */
    private final int algIndex;

    /**
     * 初始向量
     */
    private final byte[] iv;

    /**
     * 密文数据长度
     */
    private final int cipherLen;

    /**
     * 密文
     */
    private final byte[] cipherContent;

    /**
     * Copies each field from the builder. Both arrays are kept by reference, and an int field that
     * was never set stays 0.
     */
    protected DataEncKeyV2(final DataEncKeyV2Builder<?, ?> b) {
        super(b);
        this.algIndex = b.algIndex;
        this.iv = b.iv;
        this.cipherLen = b.cipherLen;
        this.cipherContent = b.cipherContent;
    }

    /**
     * DataEncKeyV2Builder
     * @return DataEncKeyV2Builder
     */
    public static DataEncKeyV2Builder<?, ?> builder() {
        return new DataEncKeyV2BuilderImpl();
    }

    /**
     * 算法Index
     * @return 算法Index
     */
    public int getAlgIndex() {
        return algIndex;
    }

    /**
     * 初始向量
     * @return 初始向量
     */
    public byte[] getIv() {
        return iv;
    }

    /**
     * 密文数据长度
     * @return 密文数据长度
     */
    public int getCipherLen() {
        return cipherLen;
    }

    /**
     * 密文
     * @return 密文
     */
    public byte[] getCipherContent() {
        return cipherContent;
    }

    /**
     * Prints the base text, algIndex and cipherLen only, so the iv and cipherContent bytes do not
     * appear.
     */
    @Override
    public String toString() {
        return "DataEncKeyV2(super=" + super.toString() + ", algIndex=" + this.getAlgIndex() + ", cipherLen=" + this.getCipherLen() + ")";
    }

    /**
     * Equal only when all of these hold: canEqual accepts this, the base class's equals holds,
     * algIndex and cipherLen match, and iv and cipherContent match by content. A null array is
     * equal only to null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DataEncKeyV2)) {
            return false;
        }
        final DataEncKeyV2 other = (DataEncKeyV2) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (this.getAlgIndex() != other.getAlgIndex()) {
            return false;
        }
        if (!Arrays.equals(this.getIv(), other.getIv())) {
            return false;
        }
        if (this.getCipherLen() != other.getCipherLen()) {
            return false;
        }
        if (!Arrays.equals(this.getCipherContent(), other.getCipherContent())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof DataEncKeyV2;
    }

    /**
     * Chains from the base hash with multiplier 59. Ints are added as they are, and arrays are
     * added by content hash, with a null array adding 0. For example, from base hash h with
     * algIndex 1 and every other field 0 or null, the result is (h*59+1)*59*59*59.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + this.getAlgIndex();
        result = result * PRIME + Arrays.hashCode(this.getIv());
        result = result * PRIME + this.getCipherLen();
        result = result * PRIME + Arrays.hashCode(this.getCipherContent());
        return result;
    }

    private static final class DataEncKeyV2BuilderImpl extends DataEncKeyV2Builder<DataEncKeyV2, DataEncKeyV2BuilderImpl> {
        @Override
        protected DataEncKeyV2BuilderImpl self() {
            return this;
        }

        @Override
        public DataEncKeyV2 build() {
            return new DataEncKeyV2(this);
        }
    }

    /**
     * C is the type that build() returns, and B is the builder type each setter returns through
     * self(). A concrete subclass builder therefore keeps its own type along a chain.
     */
    public abstract static class DataEncKeyV2Builder<C extends DataEncKeyV2, B extends DataEncKeyV2Builder<C, B>> extends AbstractDataEncKeyBuilder<C, B> {
        private int algIndex;
        private byte[] iv;
        private int cipherLen;
        private byte[] cipherContent;

        protected abstract B self();

        public abstract C build();

        public B algIndex(final int algIndex) {
            this.algIndex = algIndex;
            return self();
        }

        public B iv(final byte[] iv) {
            this.iv = iv;
            return self();
        }

        public B cipherLen(final int cipherLen) {
            this.cipherLen = cipherLen;
            return self();
        }

        public B cipherContent(final byte[] cipherContent) {
            this.cipherContent = cipherContent;
            return self();
        }

        @Override
        public String toString() {
            return "DataEncKeyV2.DataEncKeyV2Builder(super=" + super.toString() + ", algIndex=" + this.algIndex + ", iv=" + Arrays.toString(this.iv) + ", cipherLen=" + this.cipherLen + ", cipherContent=" + Arrays.toString(this.cipherContent) + ")";
        }
    }
}
