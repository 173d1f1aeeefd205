/*
 * Reads and writes the core ciphertext through Java object serialization and recognizes input by
 * its first two bytes. Unmarshal goes through the shared secure reader, and marshal uses
 * commons-lang serialization.
 */
package com.huawei.us.kms.convertor.corecipher;

import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.cipher.KmsCoreCipherText;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import org.apache.commons.lang3.SerializationUtils;

public class SerializableCoreCipherTextConverter implements IConverter<KmsCoreCipherText> {
	@Override
	public boolean isHeaderMatched(byte[] cipherBytes) {
		return getFirstShortFromBytes(cipherBytes) == -21267;
	}

	private short getFirstShortFromBytes(byte[] cipherBytes) {
		// Each byte is masked with 0xff before shifting so a negative byte's sign does not spread
		// into the high bits. For example, bytes 0x12 and 0x34 give 0x1234; inputs need at least
		// two bytes.
		return (short) (((cipherBytes[0] & 0xff) << 8) | (cipherBytes[1] & 0xff));
	}

	@Override
	public KmsCoreCipherText unmarshal(byte[] rawCipherBytes) {
		return KmsCoreCommonUtil.readSecureObject(KmsCoreCipherText.class, rawCipherBytes);
	}

	@Override
	public byte[] marshal(KmsCoreCipherText kmsCoreCipherText) {
		return SerializationUtils.serialize(kmsCoreCipherText);
	}

}
