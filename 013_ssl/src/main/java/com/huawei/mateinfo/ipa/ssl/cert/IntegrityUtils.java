/*
 * Signs files and checks their integrity with keystore keys, X.509 certificates and OpenPGP
 * signatures. sign() streams a file into a Signature and returns Base64 text wrapped every 64
 * characters, and verifyFile(File, File, File) reads that text back through decodeToByte, so the
 * two form a pair. signWithCmc() writes a signed copy through SignTools and puts it in place of
 * the source, and verifyFile(File, File) checks such files against certificates in a directory.
 * The class keeps no state between calls; its static initializer registers BouncyCastle before any
 * method runs, and verifyFileByPgp depends on that "BC" provider.
 */
package com.huawei.mateinfo.ipa.ssl.cert;

import com.huawei.mateinfo.ipa.common.utils.CommonFileTool;
import com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException;
import com.huawei.us.sign.SignTools;
import com.huawei.us.sign.exception.SignException;
import com.huawei.us.sign.exception.VerifyException;
import com.huawei.us.sign.utils.model.SignParameter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPException;
import org.bouncycastle.openpgp.PGPPublicKey;
import org.bouncycastle.openpgp.PGPPublicKeyRingCollection;
import org.bouncycastle.openpgp.PGPSignature;
import org.bouncycastle.openpgp.PGPSignatureList;
import org.bouncycastle.openpgp.PGPUtil;
import org.bouncycastle.openpgp.jcajce.JcaPGPObjectFactory;
import org.bouncycastle.openpgp.operator.jcajce.JcaKeyFingerprintCalculator;
import org.bouncycastle.openpgp.operator.jcajce.JcaPGPContentVerifierBuilderProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integrity check and sign tool
 *
 */
public final class IntegrityUtils {
    /**
     * Directory-name constant; the three certificate names below are resolved under the directory
     * that is passed to verifyFile(File, File).
     */
    public static final String PUBLIC_CERTS_DIR = "publicCerts";
    public static final String SIGN_CERT_NAME = "sign.cer";
    public static final String ROOT_CERT_NAME = "root.cer";
    /**
     * Optional certificate; verifyFile(File, File) adds it to the chain only when the file exists.
     */
    public static final String ADC_CERT_NAME = "adc.cer";

    private static final Logger LOGGER = LoggerFactory.getLogger(IntegrityUtils.class);
    /**
     * Chunk size in bytes for streaming file content into the signature engines.
     */
    private static final int BUFFER_SIZE = 4096;
    /**
     * Used only by signWithCmc; sign() instead takes its algorithm from the certificate.
     */
    private static final String SIGN_ALGORITHM = "SHA256withRSA";
    /**
     * Base64 signature text is broken after every 64 characters by encodeToString.
     */
    private static final int LINE_LENGTH = 64;
    /**
     * Charset used to read the Base64 signature file in verifyFile(File, File, File).
     */
    private static String ASC_FILE_ENCODING = "UTF-8";

    static {
        // Registers BouncyCastle so the "BC" provider is available for PGP verification.
        Security.addProvider(new BouncyCastleProvider());
    }

    private IntegrityUtils() {
    }

    /**
     * Export the public key from jks keystore
     *
     * @param keystorePath keystore path
     * @param keystorePass keystore password
     * @param cerAlias certificate alias
     * @param exportFilePath target file path
     */
    public static void exportPublic(String keystorePath, String keystorePass, String cerAlias, String exportFilePath)
        throws IPACertificateInvalidException {
        // keystorePass must be non-null because toCharArray is called on it; all the export work
        // is delegated to CertificateBuilder.
        File jksFile = CommonFileTool.newFile(keystorePath);
        CertificateBuilder.exportCert(jksFile, keystorePass.toCharArray(), cerAlias,
            CommonFileTool.newFile(exportFilePath));
    }

    /**
     * Use CMC to construct a new zip file, replace the original one.
     * It is signed by the jks private key if a keystore path is given,
     * otherwise by the default preset private key.
     *
     * @param signFile file to sign
     * @param keystorePath keystore path, may be null
     * @param keystorePass keystore password
     * @param keystoreAlias key alias
     * @param cerFile certificate path
     * @throws com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException
     */
    public static void signWithCmc(String signFile, String keystorePath, String keystorePass, String keystoreAlias,
        String cerFile) throws IPACertificateInvalidException {
        // The certificate stream is closed by try-with-resources after signing. Every checked
        // failure below is logged and turned into IPACertificateInvalidException.
        try (InputStream cerIs = FileUtils.openInputStream(CommonFileTool.newFile(cerFile))) {
            PrivateKey pk;
            // Two KeyStoreManager classes are used: the one in this package loads the given
            // keystore file, while the fully qualified one supplies the preset private key when
            // keystorePath is null.
            if (Objects.nonNull(keystorePath)) {
                KeyStore keyStore = KeyStoreManager.getKeyStore(CommonFileTool.newFile(keystorePath),
                    keystorePass.toCharArray());
                // The keystore password also serves as the key password here.
                pk = (PrivateKey) keyStore.getKey(keystoreAlias, keystorePass.toCharArray());
            } else {
                pk = com.huawei.mateinfo.sdk.crypto.sign.key.KeyStoreManager.getSignPrivateKey();
            }

            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate cer = (X509Certificate) certificateFactory.generateCertificate(cerIs);

            File sourceFile = CommonFileTool.newFile(signFile);
            // The temporary name is random and sits in the source's directory, so the final rename
            // stays within one directory, e.g. /data/app.zip is signed into /data/<uuid>.zip and
            // then renamed to app.zip.
            String targetFileName = UUID.randomUUID() + ".zip";
            String targetFilePath = sourceFile.getParent() + File.separator + targetFileName;
            File tarGetFile = CommonFileTool.newFile(targetFilePath);
            SignTools.sign(sourceFile, tarGetFile, new SignParameter(cer, pk, SIGN_ALGORITHM, ""));
            // The source is deleted before the rename. If renameTo then fails, the exception is
            // thrown with only the UUID-named signed file left on disk.
            CommonFileTool.deleteFile(sourceFile);
            if (!tarGetFile.renameTo(sourceFile)) {
                LOGGER.error("Sign failure when rename signed file!");
                throw new IPACertificateInvalidException();
            }
        } catch (SignException ex) {
            LOGGER.error("Signature failure!", ex);
            throw new IPACertificateInvalidException();
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException ex) {
            LOGGER.error("Get private key failure!", ex);
            throw new IPACertificateInvalidException();
        } catch (CertificateException ex) {
            LOGGER.error("Signature invalid!", ex);
            throw new IPACertificateInvalidException();
        } catch (IOException ex) {
            LOGGER.error("Generate signature occur io exception", ex);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Sign the specified file
     *
     * @param signFile       sign file
     * @param keystorePath   keystore path
     * @param keystorePass   keystore password
     * @param keystoreAlias  key alias
     * @param cerFile        certificate path
     * @return sign data, or null if the file is empty
     * @throws com.huawei.mateinfo.ipa.exception.IPACertificateInvalidException
     */
    public static String sign(String signFile, String keystorePath, String keystorePass, String keystoreAlias,
        String cerFile) throws IPACertificateInvalidException {
        // load the key store first
        KeyStore keyStore = KeyStoreManager.getKeyStore(CommonFileTool.newFile(keystorePath),
            keystorePass.toCharArray());

        // The keystore is loaded before this try, so its failures come straight from
        // KeyStoreManager and are not handled by these catch blocks.
        try (InputStream is = CommonFileTool.openFileInputStream(CommonFileTool.newFile(signFile))) {
            try (InputStream cerIs = FileUtils.openInputStream(CommonFileTool.newFile(cerFile))) {
                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                X509Certificate cer = (X509Certificate) certificateFactory.generateCertificate(cerIs);

                PrivateKey pk = (PrivateKey) keyStore.getKey(keystoreAlias, keystorePass.toCharArray());

                // The algorithm is the certificate's own signature algorithm name (such as
                // SHA256withRSA), not one derived from the key. verifyFile(File, File, File) picks
                // it the same way, so both sides agree when they are given the same certificate.
                Signature signature = Signature.getInstance(cer.getSigAlgName());
                signature.initSign(pk);

                // A true result means the file had no bytes, so callers receive null instead of a
                // signature and must handle it.
                if (updateSignature(is, signature)) {
                    return null;
                }

                byte[] signByte = signature.sign();
                // The signature is returned as Base64 text broken into 64-character lines, the
                // format that decodeToByte reverses.
                return encodeToString(signByte);
            }
        } catch (KeyStoreException | NoSuchAlgorithmException | UnrecoverableKeyException ex) {
            LOGGER.error("Get private key failure!", ex);
            throw new IPACertificateInvalidException();
        } catch (InvalidKeyException ex) {
            LOGGER.error("Private key invalid!", ex);
            throw new IPACertificateInvalidException();
        } catch (SignatureException | CertificateException ex) {
            LOGGER.error("Signature invalid!", ex);
            throw new IPACertificateInvalidException();
        } catch (IOException ex) {
            LOGGER.error("Generate signature occur io exception", ex);
            throw new IPACertificateInvalidException();
        }
    }

    /**
     * Returns true when the first read yields no bytes, marking the stream as empty. Otherwise it
     * feeds every byte into the signature in chunks of up to 4096 and returns false; for example,
     * a 10000-byte file is typically fed as 4096, 4096 and 1808 bytes.
     */
    private static boolean updateSignature(InputStream is, Signature signature) throws IOException,
        SignatureException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int length = -1;
        length = is.read(buffer);

        // A read of 0 and the end of the stream (-1) are both treated as an empty file.
        if (0 == length || -1 == length) {
            return true;
        } else {
            signature.update(buffer, 0, length);
        }

        while ((length = is.read(buffer)) != -1) {
            signature.update(buffer, 0, length);
        }
        return false;
    }

    /**
     * file integrity check
     *
     * @param checkFile      checkFile
     * @param ascFile        ascPgpFile
     * @param pgpPublicKey   pgpPublicKeyFile
     * @return check result
     */
    public static boolean verifyFileByPgp(File checkFile, File ascFile, File pgpPublicKey)
        throws IOException, PGPException {
        // Both files are checked before any stream is opened; a missing one gives
        // IllegalArgumentException rather than false.
        if (null == checkFile || null == ascFile) {
            throw new IllegalArgumentException("Integrity check failed because of lacking asc file");
        }

        // The five nested resources are closed in reverse order when verification returns or
        // throws.
        try (FileChannel channel = FileUtils.openInputStream(checkFile).getChannel()) {
            try (InputStream ascIn = FileUtils.openInputStream(ascFile)) {
                try (InputStream publicKeyIn = FileUtils.openInputStream(pgpPublicKey)) {
                    // The decoder streams accept both ASCII-armored and binary PGP data.
                    try (InputStream decodedAscIn = PGPUtil.getDecoderStream(ascIn)) {
                        try (InputStream decodePublicKey = PGPUtil.getDecoderStream(publicKeyIn)) {
                            JcaPGPObjectFactory pgpFact = new JcaPGPObjectFactory(decodedAscIn);
                            // The first object in the signature file must be a signature list; any
                            // other object type makes the cast throw ClassCastException, which is
                            // not caught below.
                            PGPSignatureList signatureList = (PGPSignatureList) pgpFact.nextObject();
                            if (null == signatureList || signatureList.isEmpty()) {
                                LOGGER.error("File validate failed cause signature is not exist.");
                                throw new IllegalArgumentException(
                                    "File validate failed cause signature is not exist.");
                            }
                            // Only the first signature in the list is verified, and any further
                            // ones are ignored.
                            PGPSignature signature = signatureList.get(0);

                            PGPPublicKeyRingCollection pgpRing = new PGPPublicKeyRingCollection(decodePublicKey,
                                new JcaKeyFingerprintCalculator());
                            // The public key is looked up by the signature's key ID, so a
                            // signature made by a key absent from the key file ends in
                            // IllegalArgumentException instead of false.
                            PGPPublicKey publicKey = pgpRing.getPublicKey(signature.getKeyID());
                            if (null == publicKey) {
                                LOGGER.error("File validate failed cause public key not exist.");
                                throw new IllegalArgumentException(
                                    "File validate failed cause public key not exist.");
                            }

                            // "BC" resolves only because the static initializer registered
                            // BouncyCastle.
                            signature.init(new JcaPGPContentVerifierBuilderProvider().setProvider("BC"),
                                publicKey);

                            // The loop reads the file in 4096-byte chunks and stops when the
                            // channel reports -1 or reads zero bytes.
                            ByteBuffer verifyData = ByteBuffer.allocate(BUFFER_SIZE);
                            int dataLen = -1;
                            do {
                                dataLen = channel.read(verifyData);
                                if (dataLen != -1) {
                                    verifyData.flip();
                                    // After flip the position is 0, so the backing array from 0 to
                                    // dataLen holds exactly the bytes just read.
                                    signature.update(verifyData.array(), 0, dataLen);
                                    verifyData.clear();
                                }
                            }
                            while (dataLen > 0);
                            // Returns false only when the signature does not match the data;
                            // malformed input or missing parts throw instead.
                            return signature.verify();
                        }
                    }
                }
            }
        } catch (IOException | PGPException ex) {
            // IOException and PGPException are logged and rethrown unchanged; the
            // IllegalArgumentExceptions above pass through without logging.
            LOGGER.error("File validate failed! For exception happened. {}", ex);
            throw ex;
        }
    }

    /**
     * Use the asymmetric certificate to check the file globally.
     *
     * @param validateFile file to validate
     * @param ascFile base64 signature file
     * @param cerFile certificate file
     * @return true if the signature is valid
     * @throws java.security.cert.CertificateException
     * @throws java.security.SignatureException
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException
     * @throws java.io.IOException
     */
    public static boolean verifyFile(File validateFile, File ascFile, File cerFile)
        throws CertificateException, SignatureException, NoSuchAlgorithmException, InvalidKeyException,
        IOException {
        // This overload is the counterpart of sign(): ascFile holds the wrapped Base64 text that
        // sign() returned.
        try (FileInputStream fis = CommonFileTool.openFileInputStream(cerFile)) {
            try (FileChannel channel = CommonFileTool.openFileInputStream(validateFile).getChannel()) {
                // The whole signature file is read into memory, and decodeToByte strips the line
                // separators before decoding.
                String ascData = org.apache.commons.io.FileUtils.readFileToString(ascFile, ASC_FILE_ENCODING);
                byte[] ascFileData = decodeToByte(ascData);

                CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
                Certificate cer = certificateFactory.generateCertificate(fis);
                PublicKey publicKey = cer.getPublicKey();

                X509Certificate x509Certificate = (X509Certificate) cer;
                // The algorithm comes from the certificate's signature algorithm, matching how
                // sign() chose it.
                Signature signature = Signature.getInstance(x509Certificate.getSigAlgName());
                signature.initVerify(publicKey);

                ByteBuffer verifyData = ByteBuffer.allocate(BUFFER_SIZE);
                int dataLen = -1;
                do {
                    dataLen = channel.read(verifyData);
                    if (dataLen != -1) {
                        verifyData.flip();
                        // update(ByteBuffer) consumes the bytes from position to limit, which
                        // after flip are exactly the bytes just read.
                        signature.update(verifyData);
                        verifyData.clear();
                    }
                }
                while (dataLen > 0);

                // False means the decoded signature does not match the file content under the
                // certificate's public key.
                return signature.verify(ascFileData);
            }
        } catch (CertificateException | SignatureException | NoSuchAlgorithmException
            | InvalidKeyException | IOException ex) {
            // Each listed exception is logged and rethrown as is, so callers see the original
            // type.
            LOGGER.error("Failed to validate:", ex);
            throw ex;
        }
    }

    /**
     * Verify data.
     *
     * @param verifyData data to verify
     * @param ascDate signature bytes
     * @param publicKey public key
     * @param algorithm signature algorithm
     * @return true if the verify data is successful, otherwise false
     * @throws java.security.NoSuchAlgorithmException
     * @throws java.security.InvalidKeyException
     * @throws java.security.SignatureException
     */
    public static boolean verifyFile(byte[] verifyData, byte[] ascDate, PublicKey publicKey,
        String algorithm) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        // In-memory variant: the caller supplies the algorithm and key directly, and no
        // certificate or Base64 handling takes place.
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(publicKey);
        signature.update(verifyData);
        return signature.verify(ascDate);
    }

    /**
     * Use the asymmetric certificate to check the file globally.
     *
     * @param validateFile file to validate
     * @param publicCertsDir public cert location
     * @return true if the verification succeeds
     * @throws java.io.IOException
     * @throws com.huawei.us.sign.exception.VerifyException
     * @throws java.security.cert.CertificateException
     */
    public static boolean verifyFile(File validateFile, File publicCertsDir) throws IOException,
        VerifyException, CertificateException {
        // All three names are resolved inside publicCertsDir. The chain passed on is ordered adc
        // (if present), then sign, then root.
        File signCert = CommonFileTool.newFile(publicCertsDir + File.separator + SIGN_CERT_NAME);
        File rootCert = CommonFileTool.newFile(publicCertsDir + File.separator + ROOT_CERT_NAME);
        File adcCert = CommonFileTool.newFile(publicCertsDir + File.separator + ADC_CERT_NAME);

        List<X509Certificate> certificateList = new ArrayList<>();
        if (adcCert.exists()) {
            certificateList.add(getCertificate(adcCert));
        }
        try {
            // The sign and root certificates must exist and parse; read or parse failures
            // propagate as IOException or CertificateException without being logged.
            certificateList.add(getCertificate(signCert));
            certificateList.add(getCertificate(rootCert));
            // Failure is signalled only by VerifyException, which is logged and rethrown.
            SignTools.verify(validateFile, certificateList);
        } catch (VerifyException ex) {
            LOGGER.error("Failed to validate:", ex);
            throw ex;
        }
        // This method therefore returns true or throws; it never returns false.
        return true;
    }

    /**
     * Parses one X.509 certificate from a file and closes the stream before returning.
     */
    private static X509Certificate getCertificate(File certificateFile)
        throws CertificateException, IOException {
        try (FileInputStream fis = CommonFileTool.openFileInputStream(certificateFile)) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            Certificate certificate = certificateFactory.generateCertificate(fis);
            return (X509Certificate) certificate;
        }
    }

    /**
     * Get public key object from .pem file
     *
     * @return public key
     */
    public static PublicKey getPemPublicKey(InputStream publicKeyStream, String algorithm)
        throws NoSuchAlgorithmException, IOException, InvalidKeySpecException {
        // The stream is read to its end and left open for the caller to close.
        byte[] keyBytes = IOUtils.toByteArray(publicKeyStream);
        String temp = new String(keyBytes, StandardCharsets.UTF_8);

        //将文件内容中的待识别的字符串替换成空
        temp = temp.replaceAll("-----[a-zA-Z\\s]+-----", "");
        // The preceding regex removes PEM markers such as -----BEGIN PUBLIC KEY-----. CRLF and
        // then LF breaks are stripped so only Base64 remains; other whitespace is kept and makes
        // the Base64 decoder throw IllegalArgumentException.
        temp = temp.replaceAll("\r\n", "");
        temp = temp.replaceAll("\n", "");

        //base64解码
        byte[] decoded = Base64.getDecoder().decode(temp.getBytes(StandardCharsets.UTF_8));
        // The decoded bytes must be an X.509 SubjectPublicKeyInfo structure whose key type matches
        // algorithm, for example "RSA".
        X509EncodedKeySpec spec = new X509EncodedKeySpec(decoded);
        KeyFactory kf = KeyFactory.getInstance(algorithm);
        return kf.generatePublic(spec);
    }

    /**
     * Get PrivateKey object from the given store file.
     *
     * @param storePath store file path
     * @param alias a string.
     * @return PrivateKey object.
     */
    public static PrivateKey getPrivateKey(String storePath, String alias, String storePw, String keyPw) {
        // The store type is fixed to JKS and the store and key passwords are separate, unlike
        // signWithCmc. Every failure becomes IllegalArgumentException, and a missing file gets its
        // own message.
        try (FileInputStream is = CommonFileTool.openFileInputStream(CommonFileTool.newFile(storePath))) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(is, storePw.toCharArray());

            return (PrivateKey) ks.getKey(alias, keyPw.toCharArray());
        } catch (FileNotFoundException ext) {
            LOGGER.error("Failed to get private key, the specified store file does not exists.");
            throw new IllegalArgumentException(
                "Failed to get private key, the specified store file does not exists.");
        } catch (IOException | CertificateException | UnrecoverableKeyException
            | NoSuchAlgorithmException | KeyStoreException ext) {
            LOGGER.error("Failed to get private key, the specified store file does not exists.");
            throw new IllegalArgumentException("Failed to get private key.", ext);
        }
    }

    /**
     * Breaks the Base64 text after every 64th character. A 256-byte RSA-2048 signature becomes 344
     * characters: five 64-character lines, each followed by a separator, then 24 characters with
     * none. Output whose length is an exact multiple of 64 ends with a separator.
     */
    private static String encodeToString(byte[] input) {
        char[] ob = DatatypeConverter.printBase64Binary(input).toCharArray();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < ob.length; i++) {
            result.append(ob[i]);
            if ((i + 1) % LINE_LENGTH == 0) {
                result.append(System.lineSeparator());
            }
        }
        return result.toString();
    }

    /**
     * Removes the platform line separators that encodeToString inserted before decoding, so text
     * written on the same platform round-trips.
     */
    private static byte[] decodeToByte(String input) {
        return javax.xml.bind.DatatypeConverter.parseBase64Binary(input.replaceAll(System.lineSeparator(), ""));

    }

}
