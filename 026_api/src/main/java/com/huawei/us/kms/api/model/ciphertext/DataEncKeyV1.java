/*
 * Holds a V1 data encryption key: the base fields, set through the inherited builder, plus a salt
 * byte array. builder() returns a private concrete builder. Call salt and the inherited setters,
 * then build(), which passes the builder itself to the constructor so each field is read from it.
 */
package com.huawei.us.kms.api.model.ciphertext;

import java.util.Arrays;

/**
 * 数据加密密钥对象(V1)
 */
public final class DataEncKeyV1 extends AbstractDataEncKey {

    /**
     * 版本号的默认值
     */
    public static final byte DEFAULT_VERSION = (byte) 1;

    /**
     * DEK加密后的密钥salt
     */
    private final byte[] salt;

    /**
     * Takes each field straight from the builder, and the salt array is kept by reference.
     */
    protected DataEncKeyV1(final DataEncKeyV1Builder<?, ?> b) {
        super(b);
        this.salt = b.salt;
    }

    /**
     * DataEncKeyV1Builder
     * @return DataEncKeyV1Builder
     */
    public static DataEncKeyV1Builder<?, ?> builder() {
        return new DataEncKeyV1BuilderImpl();
    }

    /**
     * DEK加密后的密钥salt
     * @return DEK加密后的密钥salt
     */
    public byte[] getSalt() {
        return salt;
    }

    /**
     * The text is only the base class's text, and the salt bytes do not appear.
     */
    @Override
    public String toString() {
        return "DataEncKeyV1(super=" + super.toString() + ")";
    }

    /**
     * Equality needs three things: the other object must accept this one through canEqual, the
     * base class's equals must hold, and the salts must match by content. Two null salts count as
     * equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DataEncKeyV1)) {
            return false;
        }
        final DataEncKeyV1 other = (DataEncKeyV1) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        if (!Arrays.equals(this.getSalt(), other.getSalt())) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean canEqual(final Object other) {
        return other instanceof DataEncKeyV1;
    }

    /**
     * Starts from the base class's hash and mixes in the salt's content hash with multiplier 59. A
     * null salt adds 0.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = super.hashCode();
        result = result * PRIME + Arrays.hashCode(this.getSalt());
        return result;
    }

    private static final class DataEncKeyV1BuilderImpl extends DataEncKeyV1Builder<DataEncKeyV1, DataEncKeyV1BuilderImpl> {
        @Override
        protected DataEncKeyV1BuilderImpl self() {
            return this;
        }

        @Override
        public DataEncKeyV1 build() {
            return new DataEncKeyV1(this);
        }
    }

    public abstract static class DataEncKeyV1Builder<C extends DataEncKeyV1, B extends DataEncKeyV1Builder<C, B>> extends AbstractDataEncKeyBuilder<C, B> {
        private byte[] salt;

        protected abstract B self();

        public abstract C build();

        public B salt(final byte[] salt) {
            this.salt = salt;
            return self();
        }

        @Override
        public String toString() {
            return "DataEncKeyV1.DataEncKeyV1Builder(super=" + super.toString() + ", salt=" + Arrays.toString(this.salt) + ")";
        }
    }
}
