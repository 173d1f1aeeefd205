package com.huawei.us.sign;

import static org.junit.jupiter.api.Assertions.assertThrows;

import com.huawei.us.sign.exception.SignException;
import com.huawei.us.sign.exception.VerifyException;
import com.huawei.us.sign.utils.model.SignParameter;

import java.io.File;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Signs a zip with a detached CMS signature and verifies it against a CA chain.
 */
class SignToolsTest {
    @TempDir
    Path dir;

    @Test
    void signThenVerifyAndChangedByteFails() throws Exception {
        KeyPair caKeys = keyPair();
        // Self-signed: subject and issuer are the same, and the CA signs with its own key.
        X509Certificate ca = cert("CN=Test CA", "CN=Test CA", caKeys.getPublic(), caKeys.getPrivate(), true);
        KeyPair signKeys = keyPair();
        // The signer certificate is issued by the CA and signed with the CA key.
        X509Certificate signer = cert("CN=Signer", "CN=Test CA", signKeys.getPublic(), caKeys.getPrivate(), false);
        // Leaf first, then the CA.
        List<X509Certificate> chain = Arrays.asList(signer, ca);

        File zip = dir.resolve("a.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("a.txt"));
            out.write("hello".getBytes());
        }
        File signed = dir.resolve("signed.zip").toFile();
        SignTools.sign(zip, signed, new SignParameter(signer, signKeys.getPrivate()));
        SignTools.verify(signed, chain);

        // an already signed file is refused
        assertThrows(SignException.class,
            () -> SignTools.sign(signed, dir.resolve("twice.zip").toFile(), new SignParameter(signer, signKeys.getPrivate())));

        try (RandomAccessFile raf = new RandomAccessFile(signed, "rw")) {
            // Offset 10 lies in the zip content, ahead of the trailer at the end of the file.
            // Inverting that byte must make verification fail.
            raf.seek(10);
            int b = raf.read();
            raf.seek(10);
            raf.write(b ^ 0xFF);
        }
        assertThrows(VerifyException.class, () -> SignTools.verify(signed, chain));
    }

    private static KeyPair keyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA for both the CA and the signer.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static X509Certificate cert(String subject, String issuer, PublicKey key, PrivateKey issuerKey,
        boolean ca) throws Exception {
        long now = System.currentTimeMillis();
        // The serial number is the current milliseconds. The certificate is valid from one minute
        // ago to one day ahead (86400000 ms), so small clock differences do not matter.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Name(issuer),
            BigInteger.valueOf(now), new Date(now - 60000), new Date(now + 86400000L), new X500Name(subject), key);
        // Critical basic constraints: true only for the CA certificate.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
        // The CA may sign certificates and CRLs; the leaf may only make digital signatures.
        builder.addExtension(Extension.keyUsage, true,
            new KeyUsage(ca ? KeyUsage.keyCertSign | KeyUsage.cRLSign : KeyUsage.digitalSignature));
        return new JcaX509CertificateConverter()
            .getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }
}
