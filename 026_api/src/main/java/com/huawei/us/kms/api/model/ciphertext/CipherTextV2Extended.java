/*
 * Pairs a CipherTextV2 with an AbstractDataEncKey in one immutable value. It exposes the
 * ICipherText view by forwarding each interface getter to the wrapped CipherTextV2. Instances come
 * from builder(): set cipherTextV2 and dek in any order, then call build(). No field is checked,
 * so either may be null. When the wrapped ciphertext is null, every forwarding getter throws
 * NullPointerException.
 */
package com.huawei.us.kms.api.model.ciphertext;

/**
 * 扩展后的密文格式对象
 * 密文 + DEK
 */
public final class CipherTextV2Extended implements ICipherText {

    /**
     * 版本号的默认值
     */
    public static final byte DEFAULT_VERSION = (byte) 3;

    /**
     * 密文
     */
    private final CipherTextV2 cipherTextV2;

    /**
     * 数据加密密钥
     */
    private final AbstractDataEncKey dek;

    /**
     * Package-private, so code outside this package must go through builder(). Both references are
     * stored as given, not copied.
     */
    CipherTextV2Extended(final CipherTextV2 cipherTextV2, final AbstractDataEncKey dek) {
        this.cipherTextV2 = cipherTextV2;
        this.dek = dek;
    }

    /**
     * CipherTextV2ExtendedBuilder builder
     * @return CipherTextV2ExtendedBuilder
     */
    public static CipherTextV2ExtendedBuilder builder() {
        return new CipherTextV2ExtendedBuilder();
    }

    /**
     * 获得CipherTextV2
     * @return CipherTextV2
     */
    public CipherTextV2 getCipherTextV2() {
        return cipherTextV2;
    }

    /**
     * 返回数据加密密钥
     * @return 数据加密密钥
     */
    public AbstractDataEncKey getDek() {
        return dek;
    }

    /**
     * Two values are equal when the wrapped ciphertexts and the keys are both equal by their own
     * equals, with null matching only null. The check uses a plain instanceof test with no
     * canEqual step, and the class is final.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CipherTextV2Extended)) {
            return false;
        }
        final CipherTextV2Extended other = (CipherTextV2Extended) o;
        final Object thisCipherTextV2 = this.getCipherTextV2();
        final Object otherCipherTextV2 = other.getCipherTextV2();
        if (thisCipherTextV2 == null ? otherCipherTextV2 != null : !thisCipherTextV2.equals(otherCipherTextV2)) {
            return false;
        }
        final Object thisDek = this.getDek();
        final Object otherDek = other.getDek();
        if (thisDek == null ? otherDek != null : !thisDek.equals(otherDek)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the two fields with multiplier 59 and uses 43 for a null field. With both fields null
     * the result is (1*59+43)*59+43 = 6061. It hashes the same two fields that equals compares.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $cipherTextV2 = this.getCipherTextV2();
        result = result * PRIME + ($cipherTextV2 == null ? 43 : $cipherTextV2.hashCode());
        final Object $dek = this.getDek();
        result = result * PRIME + ($dek == null ? 43 : $dek.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "CipherTextV2Extended(cipherTextV2=" + this.getCipherTextV2() + ", dek=" + this.getDek() + ")";
    }

    public int getMagicValue() {
        return this.getCipherTextV2().getMagicValue();
    }

    /**
     * Reports the wrapped ciphertext's version byte, not this class's DEFAULT_VERSION.
     */
    @Override
    public byte getVersion() {
        return this.getCipherTextV2().getVersion();
    }

    @Override
    public String getKeyId() {
        return this.getCipherTextV2().getKeyId();
    }

    @Override
    public int getKeyVersion() {
        return this.getCipherTextV2().getKeyVersion();
    }

    @Override
    public int getCipherLength() {
        return this.getCipherTextV2().getCipherLength();
    }

    @Override
    public int getAlgIndex() {
        return this.getCipherTextV2().getAlgIndex();
    }

    @Override
    public byte[] getCipherIv() {
        return this.getCipherTextV2().getCipherIv();
    }

    @Override
    public byte[] getCipherContent() {
        return this.getCipherTextV2().getCipherContent();
    }

    /**
     * CipherTextV2ExtendedBuilder
     *
     */
    public static class CipherTextV2ExtendedBuilder {
        private CipherTextV2 cipherTextV2;
        private AbstractDataEncKey dek;

        CipherTextV2ExtendedBuilder() {

        }

        public CipherTextV2ExtendedBuilder cipherTextV2(final CipherTextV2 cipherTextV2) {
            this.cipherTextV2 = cipherTextV2;
            return this;
        }

        public CipherTextV2ExtendedBuilder dek(final AbstractDataEncKey dek) {
            this.dek = dek;
            return this;
        }

        /**
         * Each call makes a new instance from the builder's current references, so one builder can
         * produce several values that share the same ciphertext and key objects.
         */
        public CipherTextV2Extended build() {
            return new CipherTextV2Extended(this.cipherTextV2, this.dek);
        }

        @Override
        public String toString() {
            return "CipherTextV2Extended.CipherTextV2ExtendedBuilder(cipherTextV2=" + this.cipherTextV2 + ", dek=" + this.dek + ")";
        }
    }
}
