/*
 * Immutable set of four cipher settings: algorithm name, mode, padding and key length. Each is a
 * reference that may be null. Callers get a builder from builder(), set any subset of fields in
 * any order and call build(). Fields left unset stay null, and no value is validated. equals,
 * hashCode and toString all cover the same four fields, so two configs built with equal settings
 * compare equal and hash alike.
 */
package com.huawei.us.kms.api.model.config;

public final class CryptoAlgConfig {
    /**
     * 加解密算法名称
     */
    private final String algorithmName;

    /**
     * 加解密模式
     */
    private final String mode;

    /**
     * 加解密填充
     */
    private final String padding;

    /**
     * 密钥长度
     */
    private final Integer keyLength;

    /**
     * Package-private, so outside this package instances come only from
     * CryptoAlgConfigBuilder.build().
     */
    CryptoAlgConfig(String algorithmName, String mode, String padding, Integer keyLength) {
        this.algorithmName = algorithmName;
        this.mode = mode;
        this.padding = padding;
        this.keyLength = keyLength;
    }

    /**
     * CryptoAlgConfigBuilder
     * @return CryptoAlgConfigBuilder
     */
    public static CryptoAlgConfigBuilder builder() {
        return new CryptoAlgConfigBuilder();
    }

    /**
     * 获取加解密算法名称
     * @return 加解密算法名称
     */
    public String getAlgorithmName() {
        return this.algorithmName;
    }

    /**
     * 获取加解密模式
     * @return 加解密模式
     */
    public String getMode() {
        return this.mode;
    }

    /**
     * 获取加解密填充
     * @return 加解密填充
     */
    public String getPadding() {
        return this.padding;
    }

    /**
     * 获取密钥长度
     * @return 密钥长度
     */
    public Integer getKeyLength() {
        // Boxed Integer, so null means the value was never set. Unboxing a null result to int
        // throws NullPointerException.
        return this.keyLength;
    }

    /**
     * Compares the four fields in declaration order, each by its own equals, with null matching
     * only null. The first mismatch returns false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CryptoAlgConfig)) {
            return false;
        }
        final CryptoAlgConfig other = (CryptoAlgConfig) o;
        final Object this$algorithmName = this.getAlgorithmName();
        final Object other$algorithmName = other.getAlgorithmName();
        if (this$algorithmName == null ? other$algorithmName != null : !this$algorithmName.equals(other$algorithmName)) {
            return false;
        }
        final Object this$mode = this.getMode();
        final Object other$mode = other.getMode();
        if (this$mode == null ? other$mode != null : !this$mode.equals(other$mode)) {
            return false;
        }
        final Object this$padding = this.getPadding();
        final Object other$padding = other.getPadding();
        if (this$padding == null ? other$padding != null : !this$padding.equals(other$padding)) {
            return false;
        }
        final Object this$keyLength = this.getKeyLength();
        final Object other$keyLength = other.getKeyLength();
        if (this$keyLength == null ? other$keyLength != null : !this$keyLength.equals(other$keyLength)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the four fields with multiplier 59 and uses 43 for null. With every field null the
     * running value goes 102, 6061, 357642 and ends at 21100921, well inside int range.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $algorithmName = this.getAlgorithmName();
        result = result * PRIME + ($algorithmName == null ? 43 : $algorithmName.hashCode());
        final Object $mode = this.getMode();
        result = result * PRIME + ($mode == null ? 43 : $mode.hashCode());
        final Object $padding = this.getPadding();
        result = result * PRIME + ($padding == null ? 43 : $padding.hashCode());
        final Object $keyLength = this.getKeyLength();
        result = result * PRIME + ($keyLength == null ? 43 : $keyLength.hashCode());
        return result;
    }

    /**
     * Prints all four fields, showing null for any that were never set.
     */
    @Override
    public String toString() {
        return "CryptoAlgConfig(algorithmName=" + this.getAlgorithmName() + ", mode=" + this.getMode() + ", padding=" + this.getPadding() + ", keyLength=" + this.getKeyLength() + ")";
    }

    /**
     * CryptoAlgConfigBuilder
     *
     * @see CryptoAlgConfig
     */
    public static class CryptoAlgConfigBuilder {
        private String algorithmName;
        private String mode;
        private String padding;
        private Integer keyLength;

        CryptoAlgConfigBuilder() {

        }

        /**
         * Each setter overwrites any earlier value and returns the same builder for chaining.
         * Passing null clears the field.
         */
        public CryptoAlgConfigBuilder algorithmName(final String algorithmName) {
            this.algorithmName = algorithmName;
            return this;
        }

        public CryptoAlgConfigBuilder mode(final String mode) {
            this.mode = mode;
            return this;
        }

        public CryptoAlgConfigBuilder padding(final String padding) {
            this.padding = padding;
            return this;
        }

        public CryptoAlgConfigBuilder keyLength(final Integer keyLength) {
            this.keyLength = keyLength;
            return this;
        }

        /**
         * Each call builds a new instance from the builder's current values, so one builder can be
         * reused after further setter calls.
         */
        public CryptoAlgConfig build() {
            return new CryptoAlgConfig(this.algorithmName, this.mode, this.padding, this.keyLength);
        }

        @Override
        public String toString() {
            return "CryptoAlgConfig.CryptoAlgConfigBuilder(algorithmName=" + this.algorithmName + ", mode=" + this.mode + ", padding=" + this.padding + ", keyLength=" + this.keyLength + ")";
        }
    }
}
