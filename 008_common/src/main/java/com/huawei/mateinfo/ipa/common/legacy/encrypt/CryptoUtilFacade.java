package com.huawei.mateinfo.ipa.common.legacy.encrypt;

import com.huawei.mateinfo.ipa.common.legacy.facade.SecureFacade;

/**
 * description crypt util facade
 **/
public final class CryptoUtilFacade {
    /**
     * Private constructor keeps this static-only facade from being instantiated.
     */
    private CryptoUtilFacade() {
    }

    /**
     * random password generated for man machine interaction
     *
     * @param pwdLength password length
     * @return password chars
     */
    public static char[] generateRandomPasswordForManMachineInterface(int pwdLength) {
        // Delegates directly, so the minimum length of 8 applied by SecureFacade holds here too.
        return SecureFacade.generateRandomPasswordForManMachineInterface(pwdLength);
    }
}
