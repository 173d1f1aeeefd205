/*
 * Converts version-2 ciphertexts to and from a fixed big-endian layout: magic value, version byte,
 * 37-byte key id, key version, content length, algorithm index as a short, 16-byte IV, then the
 * content. Unmarshal and marshal walk these fields in the same order, so a change to one must be
 * mirrored in the other.
 */
package com.huawei.us.kms.convertor.ciphertext;

import com.huawei.us.kcms.common.base.constant.CommonConst;
import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.CipherTextV2;
import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.util.KmsCoreCommonUtil;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public class CipherTextV2Converter implements IConverter<CipherTextV2> {
	@Override
	public boolean isHeaderMatched(byte[] cipherBytes) {
		return KmsCoreCommonUtil.isHeaderMatched(cipherBytes, 1397379411,
			(byte) 2);
	}

	@Override
	public CipherTextV2 unmarshal(byte[] rawBytes) {
		if (ArrayUtils.isEmpty(rawBytes)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(rawBytes).asReadOnlyBuffer();
		int magicVal = byteBuffer.getInt();
		if (magicVal != 1397379411) {
			throw new KmsException("kms magic value not match");
		}
		byte version = byteBuffer.get();
		byte[] keyId = new byte[37];
		byteBuffer.get(keyId);
		int keyVersion = byteBuffer.getInt();
		int cipherLength = byteBuffer.getInt();
		int algIndex = byteBuffer.getShort();
		byte[] cipherIv = new byte[16];
		byteBuffer.get(cipherIv);
		// Only the declared length is consumed and any bytes after the content are ignored. This
		// is what lets the extended format append its data encryption key after this part.
		if (cipherLength < 0 || cipherLength > byteBuffer.remaining()) {
			throw new KmsException("illegal cipher content length");
		}
		byte[] cipherContent = new byte[cipherLength];
		byteBuffer.get(cipherContent);
		return CipherTextV2.builder()
			.keyId(new String(keyId, CommonConst.DEFAULT_CHARSET).trim())
			.version(version)
			.keyVersion(keyVersion)
			.cipherLength(cipherLength)
			.algIndex(algIndex)
			.cipherIv(cipherIv)
			.cipherContent(cipherContent)
			.build();
	}

	@Override
	public byte[] marshal(CipherTextV2 cipherTextV2) {
		if (Objects.isNull(cipherTextV2)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		// fixed header (magic, version, key id, key version, length, algorithm, iv) is 68 bytes
		ByteBuffer byteBuffer = ByteBuffer
			.allocate(68 + cipherTextV2.getCipherLength());
		// The buffer was sized from getCipherLength, so that value must equal the content array
		// length and the IV must be 16 bytes. Otherwise a put overflows the buffer or leaves zero
		// bytes at the end.
		byteBuffer.putInt(cipherTextV2.getMagicValue());
		byteBuffer.put(cipherTextV2.getVersion());
		// Arrays.copyOf pads a shorter key id with zero bytes or truncates a longer one to 37
		// bytes; on unmarshal, trim strips that zero padding again.
		byte[] keyId = Arrays.copyOf(
			cipherTextV2.getKeyId() == null ? new byte[0] : cipherTextV2.getKeyId().getBytes(CommonConst.DEFAULT_CHARSET),
			37);
		byteBuffer.put(keyId);
		byteBuffer.putInt(cipherTextV2.getKeyVersion());
		byteBuffer.putInt(cipherTextV2.getCipherLength());
		byteBuffer.putShort(Integer.valueOf(cipherTextV2.getAlgIndex()).shortValue());
		byteBuffer.put(cipherTextV2.getCipherIv());
		byteBuffer.put(cipherTextV2.getCipherContent());
		return byteBuffer.array();
	}
}
