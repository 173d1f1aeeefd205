package com.huawei.us.certverification.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CRL;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.x509.X509CRLImpl;

/**
 * 读取证书吊销列表 (CRL) 文件, PEM 或 DER 格式, 可含多个 CRL
 */
public class CrlUtils {

    private static final Logger LOGGER = LoggerFactory.getLogger(CrlUtils.class);

    private CrlUtils() {
    }

    /**
     * 读取 CRL 文件; 路径为空或文件不存在时返回空列表 (不做吊销检查)
     *
     * @param crlPath CRL 文件路径
     * @return CRL 列表
     * @throws CertificateException 证书工厂不可用
     * @throws IOException 读文件失败
     * @throws CRLException CRL 内容无法解析
     */
    public static List<X509CRLImpl> readCrlFile(String crlPath) throws CertificateException, IOException,
        CRLException {
        // A path that names a directory also takes this branch and disables revocation checking,
        // the same as an empty or missing path.
        if (StringUtils.isEmpty(crlPath) || !new File(crlPath).isFile()) {
            LOGGER.debug("crl file is not set or does not exist, no crl is used");
            return Collections.emptyList();
        }
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<X509CRLImpl> crls = new ArrayList<>();
        // The whole file is read into memory first. The factory then returns every CRL in it, PEM
        // or DER.
        for (CRL crl : factory.generateCRLs(new ByteArrayInputStream(FileBytesUtil.readAllBytes(crlPath)))) {
            // Entries that are not X.509 CRLs are skipped rather than failing the read.
            if (crl instanceof X509CRL) {
                // X509CRLImpl is a JDK-internal class, so this needs access to sun.security.x509
                // at compile time and at run time.
                crls.add(X509CRLImpl.toImpl((X509CRL) crl));
            }
        }
        return crls;
    }
}
