/*
 * Signs files with CMS and verifies signed files by delegating to CMSSignAndVerifyUtils. Loading
 * this class registers the BouncyCastle provider, and the utility looks up its algorithms by that
 * provider's name, so calls should go through this class. The two-argument verify passes a null
 * CRL list to the three-argument one, which checks the certificate count before any file is read.
 */
package com.huawei.us.sign;

import com.huawei.us.sign.exception.SignException;
import com.huawei.us.sign.exception.VerifyException;
import com.huawei.us.sign.utils.CMSSignAndVerifyUtils;
import com.huawei.us.sign.utils.model.SignParameter;

import java.io.File;
import java.security.Security;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 提供对文件进行签名以及验签的静态方法
 */
public class SignTools {
    /*
     加载三方库
    */
    static {
        // Security.addProvider returns -1 and leaves the provider list unchanged if a provider
        // with the same name is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * 使用CMS对文件进行签名
     *
     * @param sourceFile :
     *                    源文件，不可为空或者被签名过
     * @param targetFile :
     *                    目的文件，不可为null
     * @param signParameter :
     *                    签名所用参数，不可为null
     * @throws SignException :
     *                        签名过程中有异常发生
     */
    public static void sign(File sourceFile, File targetFile, SignParameter signParameter) throws SignException {
        try {
            CMSSignAndVerifyUtils.cmsSign(sourceFile, targetFile, signParameter);
        } catch (IllegalArgumentException e) {
            // Rewraps the unchecked IllegalArgumentException as the declared SignException,
            // keeping its message and cause; other runtime exceptions pass through unchanged.
            throw new SignException(e.getMessage(), e);
        }
    }

    /**
     * 对签名后的文件进行验签
     * 1. 利用第三方库读取出文件的签名和签名者身份证书
     * 2. 使用CMS验签
     * 3. 验证证书链
     *
     * @param signedFile :
     *                    签名后的文件,不可为空且已被签名
     * @param certificateList :
     *                     证书列表，不可为空，至少是一条完整的证书链
     * @throws VerifyException :
     *                          验签失败时抛出异常
     */
    public static void verify(File signedFile, List<X509Certificate> certificateList) throws VerifyException {

        // A null CRL list makes the CRL filtering step return at once, so no chain is dropped for
        // revocation.
        verify(signedFile, certificateList, null);
    }

    /**
     * @param signedFile :
     *                    签名后的文件,不可为空且已被签名
     * @param certificateList :
     *                     证书列表，不可为空，至少是一条完整的证书链
     * @param crlList :
     *                 传入的证书吊销列表，可空
     * @throws VerifyException :
     *                          验签失败时抛出异常
     */
    public static void verify(File signedFile, List<X509Certificate> certificateList, List<X509CRL> crlList) throws VerifyException {
        // Only the size is checked here; whether these certificates link up to the signer is
        // decided later by the path search.
        if (certificateList == null || certificateList.size() < 2) {
            throw new VerifyException("certificateList doesn't exist or certificateList is not complete");
        }
        CMSSignAndVerifyUtils.cmsVerify(signedFile, certificateList, crlList);
    }

}
