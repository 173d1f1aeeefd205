package com.huawei.us.kms.key.helper;

// 存放KMS-core的根密钥组件
public class KmsCoreRootKeyComponent {
    // 用作密钥材料的硬编码部分
    private static final byte[] KEY_MATERIAL_HARD_CODED_PART = new byte[512];

    // Private constructor to make this utils class non-instantiable.
    private KmsCoreRootKeyComponent() {
        // nothing to do
    }

    /**
     * 返回KMS-core的根密钥组件
     *
     * @return 密钥材料的硬编码部分
     */
    static byte[] getKeyMaterialHardCodedPart() {
        // Returns the shared static array itself, so any caller's writes change it for every later
        // caller.
        return KEY_MATERIAL_HARD_CODED_PART;
    }

}
