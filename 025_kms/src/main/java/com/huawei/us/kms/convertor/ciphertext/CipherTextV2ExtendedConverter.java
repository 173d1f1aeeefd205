/*
 * Handles the extended version-3 ciphertext: a version-2 ciphertext with an encoded data
 * encryption key appended. Unmarshal reuses the V2 converter for the front part and hands the
 * trailing bytes to the data-key converter from DataEncKeyConverterContainer. Marshal concatenates
 * the two encodings in the same order.
 */
package com.huawei.us.kms.convertor.ciphertext;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.AbstractDataEncKey;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2Extended;
import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.convertor.DataEncKeyConverterContainer;
import com.huawei.us.kms.convertor.GenericConverter;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import org.apache.commons.lang3.ArrayUtils;

public class CipherTextV2ExtendedConverter implements IConverter<CipherTextV2Extended> {

	IConverter<CipherTextV2> cipherTextV2Converter = new CipherTextV2Converter();
	GenericConverter<AbstractDataEncKey> genericConverter = DataEncKeyConverterContainer.getDataEncKeyConverter();

	@Override
	public boolean isHeaderMatched(byte[] bytes) {
		return KmsCoreCommonUtil.isHeaderMatched(bytes, 1397379411,
			(byte) 3);
	}

	@Override
	public CipherTextV2Extended unmarshal(byte[] bytes) {
		int bytesLen = ArrayUtils.getLength(bytes);
		// A null or empty array fails inside the V2 converter with an IllegalArgumentException
		// before the length comparison below is reached.
		CipherTextV2 cipherTextV2 = cipherTextV2Converter.unmarshal(bytes);
		// the data encryption key follows the 68-byte V2 header and its cipher content
		int offset = 68 + cipherTextV2.getCipherLength();
		// At least one byte must follow the V2 part. For example, a cipher length of 32 puts the
		// key at offset 100, so a 100-byte array is rejected and a 120-byte one yields a 20-byte
		// key.
		if (offset >= bytesLen) {
			throw new KmsException("illegal bytes for CipherText V3 unmarshal");
		}
		byte[] dekBytes = ArrayUtils.subarray(bytes, offset, bytesLen);
		return CipherTextV2Extended.builder()
			.cipherTextV2(cipherTextV2)
			.dek(genericConverter.unmarshal(dekBytes))
			.build();
	}

	@Override
	public byte[] marshal(CipherTextV2Extended cipherTextV2Extended) {
		return ArrayUtils.addAll(cipherTextV2Converter.marshal(cipherTextV2Extended.getCipherTextV2()),
			genericConverter.marshal(cipherTextV2Extended.getDek()));
	}
}
