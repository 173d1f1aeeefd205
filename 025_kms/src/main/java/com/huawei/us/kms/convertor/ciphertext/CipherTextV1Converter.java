/*
 * Reads version-1 ciphertexts only. Input is recognized by a short header value and a version byte
 * of 1, then deserialized into a CipherText, and rejected unless both its stored magic value and
 * its checksum hold. Marshalling is refused, so this format can be read but not produced.
 */
package com.huawei.us.kms.convertor.ciphertext;

import com.huawei.us.kcms.common.base.constant.CommonConst;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherText;
import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.util.ChecksumUtil;
import com.huawei.us.kms.util.EncoderUtil;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CipherTextV1Converter implements IConverter<CipherText> {
	private static final Logger log = LoggerFactory.getLogger(CipherTextV1Converter.class);

	@Override
	public boolean isHeaderMatched(byte[] cipherBytes) {
		return KmsCoreCommonUtil.isHeaderMatched(cipherBytes, (short) -21267,
			(byte) 1);
	}

	@Override
	public CipherText unmarshal(byte[] cipherBytes) {
		if (ArrayUtils.isEmpty(cipherBytes)) {
			log.error("cipher text is null");
			throw new KmsException("0012");
		}
		CipherText cipherTextV1 = KmsCoreCommonUtil.readSecureObject(CipherText.class, cipherBytes);

		if (1397379411 != cipherTextV1.getMagicValue()) {
			log.error("cipher text header magic value check failed");
			throw new KmsException("0012");
		}

		// The checksum is not computed over the raw bytes. It is recomputed over the Base64 text
		// of the IV and of the cipher content, each encoded with the common default charset, and
		// compared with the checksum stored in the object.
		if (!ChecksumUtil.isChecksumValid(EncoderUtil.encodeToBase64(cipherTextV1.getCipherIv()).getBytes(CommonConst.DEFAULT_CHARSET),
			EncoderUtil.encodeToBase64(cipherTextV1.getCipherContent()).getBytes(CommonConst.DEFAULT_CHARSET),
			cipherTextV1.getCipherChecksum())) {
			log.error("cipher text checksum check failed");
			throw new KmsException("0012");
		}

		return cipherTextV1;
	}

	@Override
	public byte[] marshal(CipherText obj) {
		throw new IllegalStateException("this version of cipherText is not allowed to marshal");
	}
}
