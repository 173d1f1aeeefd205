/*
 * Immutable settings for key derivation: algorithm name, iteration count, key material, salt and
 * output key length. Instances are built through KeyDerivationAlgConfigBuilder: set the fields,
 * then build(), which calls the private constructor. The two byte arrays are copied on the way in
 * and again on each getter call. Neither the builder's arrays nor a returned array share storage
 * with the stored copy. build() needs keyMaterial and keySalt set, because cloning a null array
 * throws NullPointerException. The int fields default to 0 when unset.
 */
package com.huawei.us.kms.api.model.config;

import java.util.Arrays;

public final class KeyDerivationAlgConfig {
    /**
     * 派生密钥的算法
     */
    private final String derivationAlg;

    /**
     * 派生密钥迭代次数
     */
    private final int iterationCount;

    /**
     * 默认用于派生密钥的密钥材料
     */
    private final byte[] keyMaterial;

    /**
     * 默认用于派生密钥的SALT材料
     */
    private final byte[] keySalt;

    /**
     * 派生密钥长度
     */
    private final int keyLength;

    /**
     * Private, so build() is the only way in. Cloning here detaches the stored arrays from the
     * builder's, so later changes to those arrays do not reach this object.
     */
    private KeyDerivationAlgConfig(String derivationAlg, int iteration, byte[] keyMaterial, byte[] keySalt, int keyLen) {
        this.derivationAlg = derivationAlg;
        this.iterationCount = iteration;
        this.keyMaterial = keyMaterial.clone();
        this.keySalt = keySalt.clone();
        this.keyLength = keyLen;
    }

    /**
     * 默认用于派生密钥的密钥材料
     *
     * @return 默认用于派生密钥的密钥材料
     */
    public byte[] getKeyMaterial() {
        // Returns a fresh copy on each call, so a caller may change or wipe it without touching
        // the stored material.
        return keyMaterial.clone();
    }

    /**
     * 默认用于派生密钥的SALT材料
     *
     * @return 默认用于派生密钥的SALT材料
     */
    public byte[] getKeySalt() {
        return keySalt.clone();
    }

    /**
     * KeyDerivationAlgConfigBuilder
     * @return KeyDerivationAlgConfigBuilder
     */
    public static KeyDerivationAlgConfigBuilder builder() {
        return new KeyDerivationAlgConfigBuilder();
    }

    /**
     * 派生密钥的算法
     * @return 派生密钥的算法
     */
    public String getDerivationAlg() {
        return derivationAlg;
    }

    /**
     * 派生密钥迭代次数
     * @return 派生密钥迭代次数
     */
    public int getIterationCount() {
        return iterationCount;
    }

    /**
     * 派生密钥长度
     * @return 派生密钥长度
     */
    public int getKeyLength() {
        return keyLength;
    }

    /**
     * Compares the algorithm name by equals, the ints by value and both arrays by content. Each
     * array check goes through the getters, so both arrays are cloned before they are compared.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof KeyDerivationAlgConfig)) {
            return false;
        }
        final KeyDerivationAlgConfig other = (KeyDerivationAlgConfig) o;
        final Object thisDerivationAlg = this.getDerivationAlg();
        final Object otherDerivationAlg = other.getDerivationAlg();
        if (thisDerivationAlg == null ? otherDerivationAlg != null : !thisDerivationAlg.equals(otherDerivationAlg)) {
            return false;
        }
        if (this.getIterationCount() != other.getIterationCount()) {
            return false;
        }
        if (!Arrays.equals(this.getKeyMaterial(), other.getKeyMaterial())) {
            return false;
        }
        if (!Arrays.equals(this.getKeySalt(), other.getKeySalt())) {
            return false;
        }
        if (this.getKeyLength() != other.getKeyLength()) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the fields with multiplier 59. A null name adds 43, ints are added as they are, and
     * arrays add their content hash, matching how equals compares arrays. With a null name,
     * iterationCount 1 and empty key material (content hash 1), the running value goes 102, 6019,
     * 355122.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $derivationAlg = this.getDerivationAlg();
        result = result * PRIME + ($derivationAlg == null ? 43 : $derivationAlg.hashCode());
        result = result * PRIME + this.getIterationCount();
        result = result * PRIME + Arrays.hashCode(this.getKeyMaterial());
        result = result * PRIME + Arrays.hashCode(this.getKeySalt());
        result = result * PRIME + this.getKeyLength();
        return result;
    }

    @Override
    public String toString() {
        // The key material and salt bytes are masked in this text.
        return "KeyDerivationAlgConfig(derivationAlg=" + this.getDerivationAlg() + ", iterationCount=" + this.getIterationCount() + ", keyMaterial=******" + ", keySalt=******" + ", keyLength=" + this.getKeyLength() + ")";
    }

    /**
     * KeyDerivationAlgConfigBuilder
     * @see KeyDerivationAlgConfig
     */
    public static class KeyDerivationAlgConfigBuilder {
        private String derivationAlg;
        private int iterationCount;
        private byte[] keyMaterial;
        private byte[] keySalt;
        private int keyLength;

        KeyDerivationAlgConfigBuilder() {

        }

        public KeyDerivationAlgConfigBuilder derivationAlg(final String derivationAlg) {
            this.derivationAlg = derivationAlg;
            return this;
        }

        public KeyDerivationAlgConfigBuilder iterationCount(final int iterationCount) {
            this.iterationCount = iterationCount;
            return this;
        }

        /**
         * Stores the caller's array reference. The copy is taken only in build(), so any change
         * made to this array before build() is included.
         */
        public KeyDerivationAlgConfigBuilder keyMaterial(final byte[] keyMaterial) {
            this.keyMaterial = keyMaterial;
            return this;
        }

        public KeyDerivationAlgConfigBuilder keySalt(final byte[] keySalt) {
            this.keySalt = keySalt;
            return this;
        }

        public KeyDerivationAlgConfigBuilder keyLength(final int keyLength) {
            this.keyLength = keyLength;
            return this;
        }

        /**
         * Throws NullPointerException if keyMaterial or keySalt was never set. Each call makes new
         * copies, so one builder can produce several configs that share no array storage.
         */
        public KeyDerivationAlgConfig build() {
            return new KeyDerivationAlgConfig(this.derivationAlg, this.iterationCount, this.keyMaterial, this.keySalt, this.keyLength);
        }

        @Override
        public String toString() {
            return "KeyDerivationAlgConfig.KeyDerivationAlgConfigBuilder(derivationAlg=" + this.derivationAlg + ", iterationCount=" + this.iterationCount + ", keyMaterial=******" + ", keySalt=******" + ", keyLength=" + this.keyLength + ")";
        }
    }
}
