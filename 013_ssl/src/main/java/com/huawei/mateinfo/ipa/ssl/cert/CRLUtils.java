package com.huawei.mateinfo.ipa.ssl.cert;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.cert.CRLException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509CRLEntry;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * CRL utils.
 */
public class CRLUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger(CRLUtils.class);

    public static final String CRL_SERVER_DIR = "/opt/mateinfo/conf/crl";

    /**
     * Check if a certificate is revoked by crl files.
     * @param cert certificate.
     * @param crlDir crl file dir.
     * @return is the certificate revoked.
     */
    public static boolean isRevoked(Certificate cert , String crlDir) {
        File securityDir = CommonFileTool.newFile(crlDir) ;
        File[] files = securityDir.listFiles();
        if (files == null) {
            return false;
        }
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (File file : files) {
                if (!file.getName().endsWith(".crl")) {
                    continue;
                }
                try (FileInputStream inputStream = CommonFileTool.openFileInputStream(file)) {
                    X509CRL crl = (X509CRL) certificateFactory.generateCRL(inputStream);
                    if (crl.isRevoked(cert)) {
                        return true;
                    }
                } catch (IOException | CRLException e) {
                    LOGGER.error("Failed to read crl file {}.", file.getName(), e);
                }
            }
            return false;
        } catch (CertificateException e) {
            LOGGER.error("Failed to check certificate revoked.", e);
            return false;
        }
    }

    /**
     * Check if a certificate is revoked by crl files.
     * @param cerFile certificate file.
     * @param crlDir crl file dir.
     * @return is the certificate revoked.
     */
    public static boolean isRevoked(File cerFile , String crlDir) {
        if (isCrlNotExist(crlDir)) {
            return false;
        }
        try (FileInputStream cerFis = CommonFileTool.openFileInputStream(cerFile)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate) certificateFactory.generateCertificate(cerFis);
            return isRevoked(cert, crlDir);
        } catch (IOException | CertificateException e) {
            LOGGER.error("Failed to check certificate revoked.", e);
            return false;
        }
    }


    /**
     * Check if a certificate is revoked by crl files.
     * @param serial certificate serial.
     * @param crlDir crl file dir.
     * @return is the certificate revoked.
     */
    public static boolean isRevoked(String serial , String crlDir) {
        File securityDir = CommonFileTool.newFile(crlDir) ;
        File[] files = securityDir.listFiles();
        if (files == null) {
            return false;
        }
        try {
            Set<String> revokedSerialSet = new HashSet<>();
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            for (File file : files) {
                if (!file.getName().endsWith(".crl")) {
                    continue;
                }
                try (FileInputStream inputStream = CommonFileTool.openFileInputStream(file)) {
                    X509CRL crl = (X509CRL) certificateFactory.generateCRL(inputStream);
                    Set<? extends X509CRLEntry> certificates = crl.getRevokedCertificates();
                    // a crl without revoked entries has no set
                    if (certificates != null) {
                        for (X509CRLEntry certificate : certificates) {
                            revokedSerialSet.add(certificate.getSerialNumber() + "");
                        }
                    }
                } catch (IOException | CRLException e) {
                    LOGGER.error("Failed to read crl file {}.", file.getName(), e);
                }
            }
            if (!revokedSerialSet.contains(serial)) {
                return false;
            }
            return true;
        } catch (CertificateException e) {
            LOGGER.error("Failed to check certificate revoked.", e);
            return false;
        }
    }

    /**
     * get crl newest time.
     * @param crlDir crl file dir.
     * @return the newest crl time .
     */
    public static long getNewestCrlTime(String crlDir) {
        long crlTime = 0L ;
        File securityDir = CommonFileTool.newFile(crlDir) ;
        File[] files = securityDir.listFiles();
        if (files == null) {
            return crlTime;
        }
        for (File file : files) {
            if (!file.getName().endsWith(".crl")) {
                continue;
            }
            long lastModified = file.lastModified();
            if (lastModified > crlTime) {
                crlTime = lastModified;
            }
        }
        return crlTime;
    }

    /**
     * get crl file ArrayList.
     * @param crlDir crl file dir.
     * @return the ArrayList.
     */
    public static List<File> getCrlFiles(String crlDir) {
        List<File> crlFiles = new ArrayList<>() ;
        File securityDir = CommonFileTool.newFile(crlDir) ;
        File[] files = securityDir.listFiles();
        if (files == null) {
            return crlFiles;
        }
        for (File file : files) {
            if (!file.getName().endsWith(".crl")) {
                continue;
            }
            crlFiles.add(file);
        }
        return crlFiles;
    }


    /**
     * Check the crl exist .
     * @param crlDir crl file dir.
     * @return if crl doesn't exist.
     */
    private static boolean isCrlNotExist(String crlDir) {
        File securityDir = CommonFileTool.newFile(crlDir) ;
        File[] files = securityDir.listFiles();
        return files == null;
    }

}
