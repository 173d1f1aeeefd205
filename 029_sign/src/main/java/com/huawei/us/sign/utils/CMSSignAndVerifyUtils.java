/*
 * Signs files with a detached CMS signature and verifies such signatures along with the signer's
 * certificate chain. Signing requires an unsigned zip source and a certificate with
 * digitalSignature usage, embeds only that certificate and passes the encoding to writeSignedData.
 * Verifying reads the file into a holder and takes the first signer and its embedded certificate.
 * It then searches the caller's CA certificates for chains keyed by normalized DN, drops chains
 * revoked by the CRLs, and needs one chain to pass PKIX before the signature is checked. Algorithm
 * lookups name the BouncyCastle provider, which must already be registered.
 */
package com.huawei.us.sign.utils;

import com.huawei.us.sign.exception.SignException;
import com.huawei.us.sign.exception.VerifyException;
import com.huawei.us.sign.utils.model.CertAndCrlCollection;
import com.huawei.us.sign.utils.model.SignParameter;
import com.huawei.us.sign.utils.model.SignedFileHolder;

import java.io.File;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.CertStore;
import java.security.cert.CertStoreParameters;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509CRL;
import java.security.cert.X509CertSelector;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableFile;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.bouncycastle.util.Store;

/**
 * 封装CMS签名验签的静态方法
 *
 */
public final class CMSSignAndVerifyUtils {
    /**
     * 用于验证证书keyUsage的digitalSignature位
     */
    private static final int DIGITAL_SIGNATURE = 0;
    /**
     * 用于验证证书keyUsage的keyCertSign位
     */
    private static final int KEY_CERT_SIGN = 5;

    /**
     * 使用CMS签名文件
     *
     * @param sourceFile :
     *                    未经过签名的文件，不可为空
     * @param targetFile :
     *                    目的文件
     * @param signParameter :
     *                    签名的证书、私钥、签名的算法、签名的扩展项
     * @throws SignException :
     *                        1.文件不存在、不是zip文件或已被签名过
     *                        2.证书的keyUsage之中签名位不存在
     *                        3.计算签名或写入文件的过程中发生错误
     */
    public static void cmsSign(File sourceFile, File targetFile, SignParameter signParameter) throws SignException {
        try {
            // Both pre-checks are done by SignedDataFileUtils; an IOException from them is wrapped
            // by the catch at the end of this method.
            if (!(SignedDataFileUtils.isZip(sourceFile))) {
                throw new SignException("File does NOT exist or File is NOT zip file");
            }
            // Refusing an already signed source means this method never stacks a second signature
            // onto a file.
            if (SignedDataFileUtils.signOrNot(sourceFile)) {
                throw new SignException("File have been signed!");
            }
            X509Certificate x509Certificate = signParameter.getX509Certificate();
            PrivateKey privateKey = signParameter.getPrivateKey();
            String sigAlg = signParameter.getSigAlg();
            // The short-circuit means checkKeyUsage only runs when getKeyUsage is non-null; a
            // certificate without the key usage extension is rejected rather than accepted.
            if (!checkCertHaveKeyUsage(x509Certificate) || !checkKeyUsage(x509Certificate, DIGITAL_SIGNATURE)) {
                throw new SignException("Certificate is not used to digital signature!");
            }

            // Only the signer certificate is embedded; intermediate and root certificates must
            // come from the certificate list given to cmsVerify.
            List<X509Certificate> certList = new ArrayList<>();
            certList.add(x509Certificate);

            Store certs = new JcaCertStore(certList);

            CMSTypedData msg = new CMSProcessableFile(sourceFile);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

            // The algorithm name and private key must match the certificate's public key, or the
            // later verification against that certificate fails.
            ContentSigner signer = new JcaContentSignerBuilder(sigAlg).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey);

            // By default the signer info names the signer by the certificate's issuer and serial
            // number; cmsVerify uses that identifier (getSID) to find the certificate again.
            gen.addSignerInfoGenerator(
                    new JcaSignerInfoGeneratorBuilder(
                            new JcaDigestCalculatorProviderBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build()).build(signer, x509Certificate));
            gen.addCertificates(certs);

            // false requests a detached signature: the file content is not encapsulated, so the
            // verifier must supply the source bytes, as cmsVerify does with CMSProcessableFile.
            CMSSignedData sigData = gen.generate(msg, false);

            byte[] signMessage = sigData.getEncoded();
            String extendPara = signParameter.getExtendPara();
            // The target is built from the source, the encoded signature and the optional
            // extension string; the extension is not part of the signed content.
            SignedDataFileUtils.writeSignedData(sourceFile, targetFile, signMessage, extendPara);
        } catch (CertificateEncodingException | OperatorCreationException | IOException | CMSException e) {
            throw new SignException(e.getMessage(), e);
        }
    }

    /**
     * 对传入的文件使用CMS验证，同时通过证书链验证签名者身份
     *
     * @param signedFile :
     *                    已签名的文件，不可为空
     * @param certificateList :
     *                         传入的证书输入
     * @param crlList :
     *                 传入的证书吊销列表，可空
     * @throws VerifyException :
     *                          文件读取、签名解析、证书链验证或签名验证失败时抛出
     */
    public static void cmsVerify(File signedFile, List<X509Certificate> certificateList, List<X509CRL> crlList) throws VerifyException {
        try {
            // These checks come first, so a missing, non-zip or unsigned input fails before any
            // parsing; an IOException becomes the cause of the VerifyException.
            if (!(SignedDataFileUtils.isZip(signedFile))) {
                throw new VerifyException("File does NOT exist or File is NOT zip file");
            }
            if (!(SignedDataFileUtils.signOrNot(signedFile))) {
                throw new VerifyException("File have not been signed!");
            }
        } catch (IOException e) {
            throw new VerifyException(e);
        }
        // The holder gives the content as a separate file plus the raw signature bytes; that file
        // is deleted only in the private cmsVerify, after the signature check.
        SignedFileHolder signedFileHolder = SignedDataFileUtils.readSignedData(signedFile);
        CMSTypedData srcData = new CMSProcessableFile(signedFileHolder.getSourceFile());

        CMSSignedData cmsSignedData = null;
        try {
            // The two-argument constructor joins the detached content to the signature, so
            // signer.verify can recompute the digest from the holder's file.
            cmsSignedData = new CMSSignedData(srcData, signedFileHolder.getSignedData());
        } catch (CMSException e) {
            throw new VerifyException(e);
        }
        Objects.requireNonNull(cmsSignedData, "cmsSignedData is null");

        SignerInformationStore signers = cmsSignedData.getSignerInfos();
        Iterator<SignerInformation> it = signers.getSigners().iterator();
        SignerInformation signer;
        // A signature with no signer infos is rejected here, rather than passing with nothing
        // checked.
        if (it.hasNext()) {
            signer = it.next();
        } else {
            throw new VerifyException("CMS signature does not have signer information.");
        }
        //不考虑部分CMS的多次签名，只使用第一个签名者
        Iterator<X509CertificateHolder> certIt = cmsSignedData.getCertificates().getMatches(signer.getSID()).iterator();
        X509CertificateHolder signCertHolder;
        // getMatches selects embedded certificates by the signer's issuer and serial; the first
        // match is used, and no match means the signer certificate was not embedded.
        if (certIt.hasNext()) {
            signCertHolder = certIt.next();
        } else {
            throw new VerifyException("No certificate serial number is" + signer.getSID().getSerialNumber().toString());
        }
        Objects.requireNonNull(signCertHolder, "signCertHold is null");
        try {
            // The chain is checked on the embedded signer certificate before the signature, so an
            // unchained signer fails without the signature being verified; a VerifyException from
            // checkCertPath passes through.
            X509Certificate x509Certificate = new JcaX509CertificateConverter().getCertificate(signCertHolder);
            checkCertPath(certificateList, crlList, x509Certificate);
        } catch (CertificateException e) {
            throw new VerifyException("Failed to convert X509CertificateHolder to X509Certificate", e);
        }
        // The signature check comes last, and it is the step that deletes the holder's source
        // file.
        cmsVerify(signedFileHolder, signer, signCertHolder);
    }

    /**
     * 验证签名
     *
     * @param signedFileHolder :
     *                          签名文件的封装
     * @param signer :
     *               签名者信息封装
     * @param signCertHolder :
     *                        签名身份证书信息封装
     * @throws VerifyException :
     *                          验证过程发生错误或临时文件删除失败时，抛出验证错误
     */
    private static void cmsVerify(SignedFileHolder signedFileHolder, SignerInformation signer, X509CertificateHolder signCertHolder) throws VerifyException {
        try {
            // The verifier takes the embedded certificate's public key; verify reads the content
            // from the holder's file, so that file must still exist at this point.
            if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider(BouncyCastleProvider.PROVIDER_NAME).build(signCertHolder))) {
                throw new VerifyException("Verification is not passed!");
            }
        } catch (OperatorCreationException | CertificateException | CMSException e) {
            throw new VerifyException("Verification is not passed!", e);
        } finally {
            // Runs after both success and failure; a failed delete throws a VerifyException that
            // replaces any exception from the try block, including a failed verification.
            if (!(signedFileHolder.getSourceFile().delete())) {
                throw new VerifyException("Failed to delete temporary file");
            }
        }
    }

    /**
     * 判断证书中是否有key_usage扩展
     *
     * @param cert :
     *              数字证书
     * @return true: 有key_usage
     * false: 没有key_usage
     */
    private static boolean checkCertHaveKeyUsage(X509Certificate cert) {
        // getKeyUsage returns null when the certificate has no key usage extension; each caller
        // tests this before indexing the array.
        return null != cert.getKeyUsage();
    }

    /**
     * 判断证书key_usage中的指定位是否置位
     *
     * @param cert :
     *              数字证书
     * @param usage :
     *               第几位
     */
    private static boolean checkKeyUsage(X509Certificate cert, int usage) {
        // Indexes the key usage bit array directly (DIGITAL_SIGNATURE 0, KEY_CERT_SIGN 5); on a
        // certificate without the extension this throws NullPointerException, hence the guard at
        // every call site.
        return cert.getKeyUsage()[usage];
    }

    /**
     * 将用户DN中用逗号隔开的项重新按字符串排序，避免用户名项乱序对比失败
     */
    private static String resortString(String input) {
        // Example: "O=Org, CN=Alice" splits into "O=Org" and " CN=Alice", which are trimmed,
        // sorted and joined without a separator as "CN=AliceO=Org"; "CN=Alice,O=Org" yields the
        // same key.
        String[] part = input.split(",");
        ArrayList<String> params = new ArrayList<String>();
        for (String item : part) {
            item = item.trim();
            params.add(item);
        }
        Collections.sort(params);
        StringBuilder buf = new StringBuilder();
        for (String item : params) {
            buf.append(item);
        }
        return buf.toString();
    }

    /**
     * 构建证书链输入结构
     */
    private static CertAndCrlCollection initCollections(List<X509Certificate> certificateList, List<X509CRL> crlList) {
        CertAndCrlCollection certAndCrlCollection = new CertAndCrlCollection();
        // The result is used only as a map key. Certificates lacking the keyCertSign bit never
        // enter the subject map, so they can never be chosen as an issuer in the path search.
        HashMap<String, ArrayList<X509Certificate>> subjectDNToCert = certAndCrlCollection.getSubjectDNToCert();

        for (X509Certificate cert : certificateList) {
            if (checkCertHaveKeyUsage(cert) && checkKeyUsage(cert, KEY_CERT_SIGN)) {
                // Certificates sharing a normalized subject DN are kept together in one list; this
                // is where the path search branches.
                if (subjectDNToCert.containsKey(resortString(cert.getSubjectDN().getName()))) {
                    subjectDNToCert.get(resortString(cert.getSubjectDN().getName())).add(cert);
                } else {
                    subjectDNToCert.put(resortString(cert.getSubjectDN().getName()), new ArrayList<X509Certificate>(Arrays.asList(cert)));
                }
            }
        }
        HashMap<String, ArrayList<X509CRL>> issuerDNToCrl = certAndCrlCollection.getIssuerDNToCrl();
        // CRLs are grouped by normalized issuer DN, the same key form filterCertChains builds from
        // each certificate's issuer.
        if (crlList != null) {
            for (X509CRL crl : crlList) {
                String issuerDn = resortString(crl.getIssuerDN().getName());
                if (issuerDNToCrl.containsKey(issuerDn)) {
                    issuerDNToCrl.get(issuerDn).add(crl);
                } else {
                    issuerDNToCrl.put(issuerDn, new ArrayList<X509CRL>(Arrays.asList(crl)));
                }
            }
        }
        return certAndCrlCollection;
    }

    /**
     * 利用CRL文件剔除被吊销证书链
     */
    private static void filterCertChains(List<X509CRL> crlList, CertAndCrlCollection certAndCrlCollection) {
        if (crlList == null || crlList.size() == 0) {
            return;
        }
        ArrayList<ArrayList<X509Certificate>> probableCertChain = certAndCrlCollection.getProbableCertChain();
        HashMap<String, ArrayList<X509CRL>> issuerDNToCrl = certAndCrlCollection.getIssuerDNToCrl();

        // Walking backwards keeps remove(i) from shifting chains not yet visited.
        for (int i = probableCertChain.size() - 1; i > -1; i--) {
            ArrayList<X509Certificate> probableCertList = probableCertChain.get(i);
            // A chain with fewer than two certificates cannot supply both a path and a trust
            // anchor; for it the inner loop runs zero times, so it is not removed a second time.
            if (probableCertList.size() < 2) {
                probableCertChain.remove(i);
            }
            boolean isCertRevoked = false;
            // The last certificate is skipped because it becomes the trust anchor; each other one
            // is looked up in the CRLs of its issuer.
            for (int j = 0; j < probableCertList.size() - 1; j++) {
                String issuerDn = resortString(probableCertList.get(j).getIssuerDN().getName());
                if (issuerDNToCrl.containsKey(issuerDn)) {
                    boolean isCaRevoked;
                    for (X509CRL crl : issuerDNToCrl.get(issuerDn)) {
                        // A listed certificate counts as revoked only if the CRL's thisUpdate lies
                        // within its validity period; one revoked certificate drops the whole
                        // chain.
                        isCaRevoked = (crl.getRevokedCertificate(probableCertList.get(j)) != null) && checkCrlTimeLimit(crl, probableCertList.get(j));
                        if (isCaRevoked) {
                            isCertRevoked = true;
                            break;
                        }
                    }
                    if (isCertRevoked) {
                        break;
                    }
                }
            }
            if (isCertRevoked) {
                probableCertChain.remove(i);
            }
        }

    }

    /**
     * 检查传入的证书辅助验证，无需检查所有的CRL文件，部分证书过期或无效不影响其他证书验证
     *
     * @param certificateList :
     *                         传入的证书输入
     * @param crlList         :
     *                         传入的证书吊销列表
     * @param endCert         :
     *                         传入的终端证书
     */
    private static void checkCertPath(List<X509Certificate> certificateList, List<X509CRL> crlList, X509Certificate endCert) throws VerifyException {
        // The search starts from the embedded signer certificate, so that certificate need not
        // appear in certificateList.
        CertAndCrlCollection certAndCrlCollection = initCollections(certificateList, crlList);
        ArrayList<ArrayList<X509Certificate>> probableCertChain = certAndCrlCollection.getProbableCertChain();
        // The search writes into result.get(index) without creating entries, so the chain list
        // must already hold an entry at index 0.
        dfsSearchCertPath(certAndCrlCollection.getSubjectDNToCert(), endCert, probableCertChain, 0);

        // The end certificate needs the digitalSignature bit here as well, separately from the
        // check made when signing.
        if (!(checkCertHaveKeyUsage(endCert) && checkKeyUsage(endCert, DIGITAL_SIGNATURE))) {
            throw new VerifyException("Certificate is not used to digital signature!");
        }
        X509CertSelector certSelector = new X509CertSelector();
        // The selector pins the target of every validated path to the signer certificate.
        certSelector.setCertificate(endCert);
        // Filtering runs after the search, so revocation removes whole candidate chains before any
        // of them is validated.
        filterCertChains(crlList, certAndCrlCollection);
        //每一条证书链都认真检查一下，保证至少有一条可用
        int verify = probableCertChain.size();
        // verify starts at the number of surviving chains and drops by one per failed validation,
        // keeping the last failure as cause. Example: three chains, two failing, leave 1 and the
        // method returns; with no chains left it is 0 at once and the cause is null.
        Exception exception=null;
        for (ArrayList<X509Certificate> probableCertList : probableCertChain) {
            List<Object> certStoreList = new ArrayList<Object>();
            Collections.addAll(certStoreList, probableCertList);

            CertStoreParameters params = new CollectionCertStoreParameters(certStoreList);
            CertStore certStore = null;
            CertPathValidator validator = null;
            try {
                // Provider or store setup failures are not specific to a chain, so they abort at
                // once instead of counting as a failed chain.
                certStore = CertStore.getInstance("Collection", params, BouncyCastleProvider.PROVIDER_NAME);
                validator = CertPathValidator.getInstance("PKIX", BouncyCastleProvider.PROVIDER_NAME);
            } catch (NoSuchAlgorithmException | NoSuchProviderException | InvalidAlgorithmParameterException e) {
                throw new VerifyException("Failed to initialize certStore or validator", e);
            }

            // The last certificate becomes the only trust anchor whether or not it is self-issued;
            // the search ends a path at a self-issued certificate or where no issuer is found.
            X509Certificate trustCert = probableCertList.get(probableCertList.size() - 1);
            Set<TrustAnchor> trust = new HashSet<TrustAnchor>();
            trust.add(new TrustAnchor(trustCert, null));
            //删去最后一个证书
            List<X509Certificate> chain = new ArrayList<X509Certificate>();
            for (int i = 0; i < probableCertList.size() - 1; i++) {
                chain.add(probableCertList.get(i));
            }
            try {
                CertificateFactory certFact = CertificateFactory.getInstance("X.509", BouncyCastleProvider.PROVIDER_NAME);
                CertPath certPath = certFact.generateCertPath(chain);
                PKIXParameters param = new PKIXParameters(trust);
                param.setTargetCertConstraints(certSelector);
                param.addCertStore(certStore);
                // Revocation checking is off because the CRLs were already applied by
                // filterCertChains.
                param.setRevocationEnabled(false);
                validator.validate(certPath, param);
            } catch (CertificateException | NoSuchProviderException e) {
                // Factory errors abort all checking, unlike the validation failures caught below.
                throw new VerifyException("Failed to generate CertificateFactory object", e);
            } catch (CertPathValidatorException | InvalidAlgorithmParameterException e) {
                verify--;
                exception = e;
            }
        }
        if (verify == 0) {
            throw new VerifyException("Failed to check the certificate chain!",exception);
        }
    }

    /**
     * DFS搜索证书链
     *
     * @param subjectDNToCert :
     *                         证书输入和查询结构
     * @param currCert        :
     *                         当前查询的证书
     * @param result          :
     *                         DFS中间结果
     * @param index           :
     *                         当前结果的序号
     */
    private static void dfsSearchCertPath(HashMap<String, ArrayList<X509Certificate>> subjectDNToCert, X509Certificate currCert, ArrayList<ArrayList<X509Certificate>> result, int index) {
        // A certificate already on this path ends the branch, which stops cycles among CAs that
        // issue each other's certificates.
        if (result.get(index).contains(currCert)) {
            return;
        }
        result.get(index).add(currCert);
        // Compares the raw issuer and subject principals, not the normalized strings; a
        // self-issued certificate ends the path.
        if ((currCert.getIssuerDN().equals(currCert.getSubjectDN()))) {
            return;
        }
        String issuerName = resortString(currCert.getIssuerDN().getName());
        // If no issuer certificate is known, the path ends silently at the current certificate.
        if (subjectDNToCert.containsKey(issuerName)) {
            if (subjectDNToCert.get(issuerName).size() == 1) {
                dfsSearchCertPath(subjectDNToCert, subjectDNToCert.get(issuerName).get(0), result, index);
            } else {
                // The path is copied before descending, so every other issuer starts from the same
                // prefix. Example: end certificate E with issuers S1 and S2, each issued by root
                // R: path 0 becomes [E, S1, R], then [E] is appended and grows to [E, S2, R].
                ArrayList<X509Certificate> store = new ArrayList<X509Certificate>(result.get(index));
                dfsSearchCertPath(subjectDNToCert, subjectDNToCert.get(issuerName).get(0), result, index);
                for (int i = 1; i < subjectDNToCert.get(issuerName).size(); i++) {
                    result.add(new ArrayList(store));
                    // result.size() - 1 is the list just appended; nested branching only appends
                    // further lists, so this index stays correct for the call.
                    dfsSearchCertPath(subjectDNToCert, subjectDNToCert.get(issuerName).get(i), result, result.size() - 1);
                }
            }
        }
    }

    /**
     * 检查CRL的时间参数与证书的有效期是否相符，用于剔除被吊销证书链
     */
    private static boolean checkCrlTimeLimit(X509CRL crl, X509Certificate cert) {
        // True only when notBefore <= thisUpdate <= notAfter; before and after are strict, so the
        // two endpoints count as inside.
        return !((crl.getThisUpdate().before(cert.getNotBefore())) || (crl.getThisUpdate().after(cert.getNotAfter())));
    }

}
