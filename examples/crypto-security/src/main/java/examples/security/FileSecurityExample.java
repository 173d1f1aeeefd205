package examples.security;

import com.huawei.mateinfo.sdk.crypto.CubeCryptoUtils;
import com.huawei.mateinfo.sdk.security.SecurityUtils;

import java.io.File;
import java.util.Locale;
import java.util.Map;

/**
 * Example of the crypto (014) and security (016) utilities on the files given on the command line:
 * for each file its SHA-256 digest, whether its header fits its extension, the content check
 * result, and for certificate files (pem, cer, crt) the certificate policy check of every
 * certificate.
 */
public final class FileSecurityExample {

    private FileSecurityExample() {
    }

    public static void main(String[] args) {
        if (args.length == 0) {
            System.out.println("usage: FileSecurityExample <file>...");
            return;
        }
        for (String name : args) {
            File file = new File(name);
            // Directories and missing paths are reported and skipped, and the remaining arguments
            // are still checked.
            if (!file.isFile()) {
                System.out.println(name + ": not a file");
                continue;
            }
            // The type is the text after the last dot, lower-cased: "Cert.PEM" gives "pem". With
            // no dot, lastIndexOf gives -1, so "README" gives "readme".
            String type = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
            System.out.println(name);
            System.out.println("  digest:       " + CubeCryptoUtils.INSTANCE.DIGEST.digest(file));
            System.out.println("  header fits:  " + SecurityUtils.INSTANCE.FILE.validateFileHeader(name, type));
            System.out.println("  content check (0 = ok): "
                + SecurityUtils.INSTANCE.FILE.checkFile(name, type, file.length() + 1));
            if (type.equals("pem") || type.equals("cer") || type.equals("crt")) {
                for (Map.Entry<String, String> cert : SecurityUtils.INSTANCE.CRT.checkAllCert(file).entrySet()) {
                    System.out.println("  certificate " + cert.getKey() + ": "
                        + (cert.getValue().isEmpty() ? "passes" : cert.getValue()));
                }
            }
        }
    }
}
