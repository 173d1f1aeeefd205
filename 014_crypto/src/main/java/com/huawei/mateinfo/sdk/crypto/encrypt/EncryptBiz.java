/*
 * Decrypts legacy-format ciphers. The array is split into algorithm number, key number and body.
 * The work key is loaded from KeyManagerV4 by directory, key number and algorithm, checked for
 * length, and used for AES decryption. The key bytes are cleared in a finally block whether or not
 * decryption succeeds.
 */
package com.huawei.mateinfo.sdk.crypto.encrypt;

import com.huawei.mateinfo.sdk.crypto.encrypt.impl.AES;
import com.huawei.mateinfo.sdk.crypto.encrypt.key.KeyManagerV4;
import com.huawei.mateinfo.sdk.crypto.exception.AlgorithmException;
import com.huawei.mateinfo.sdk.crypto.exception.DecryptException;
import com.huawei.mateinfo.sdk.crypto.exception.KeyException;
import com.huawei.mateinfo.sdk.crypto.utils.AlgorithmUtils;
import com.huawei.mateinfo.sdk.crypto.utils.CipherUtils;
import com.huawei.mateinfo.sdk.crypto.utils.KeyUtils;
import com.huawei.mateinfo.sdk.crypto.utils.bean.Algorithm;

import java.nio.charset.StandardCharsets;
import java.util.List;

public final class EncryptBiz {

    private EncryptBiz() {
    }

    private static boolean checkWorkKeyLength(byte[] workKey, int keyLength) {
        // Returns true when the key is unusable: null, or a bit length that differs from the
        // expected one; for example, a 32-byte key gives 256 bits.
        return null == workKey || workKey.length * 8 != keyLength;
    }
    
    public static byte[] decrypt(byte[] cipherArray) throws KeyException, AlgorithmException, DecryptException {
        // A null keyPath is passed on to KeyManagerV4.getTopDir.
        return decrypt(cipherArray, null);
    }

    public static byte[] decrypt(byte[] cipherArray, String keyPath) throws KeyException, DecryptException, AlgorithmException {
        byte[] workKey = null;
        try {
            List<byte[]> ss = CipherUtils.splitEncryptCipher(cipherArray);
            if (null == ss || ss.size() != 3) {
                throw new DecryptException("Decrypt error, split cipher array error!");
            }
            byte[] keyNo = ss.get(1);
            String dir = KeyManagerV4.getTopDir(keyPath);

            // Both numbers are stored as decimal text; non-numeric bytes make parseInt throw
            // NumberFormatException, which is not wrapped.
            int index = Integer.parseInt(new String(keyNo, StandardCharsets.UTF_8));

            byte[] cipher = ss.get(2);

            byte[] algNo = ss.get(0);
            int algNumber = Integer.parseInt(new String(algNo, StandardCharsets.UTF_8));
            Algorithm alg = AlgorithmUtils.parseAes(algNumber);

            workKey = KeyManagerV4.getWorkKey(dir, index, alg.getNumber());

            if (checkWorkKeyLength(workKey, alg.getKeyLength())) {
                throw new KeyException("Work key length error, expect:[" + alg.getKeyLength() + "], got: ["
                        + (workKey == null ? 0 : workKey.length * 8) + "]");
            }

            Encrypt e = new AES();
            return e.decrypt(cipher, workKey, alg.toAesString());
        } finally {
            // Runs on every exit, so the key is wiped even when parsing, the length check or AES
            // fails; workKey is still null if the failure came before the key was fetched.
            KeyUtils.clearKeyMemory(workKey);
        }
    }
}
