/*
 * Converts a version-2 data encryption key to and from a big-endian layout: version byte 2, a
 * four-byte algorithm index, a 16-byte IV, a four-byte cipher length, then the encrypted key
 * content. The header check looks only at the first byte.
 */
package com.huawei.us.kms.convertor.ciphertext;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV2;
import com.huawei.us.kms.api.model.ciphertext.IConverter;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public class DataEncryptionKeyV2Converter implements IConverter<DataEncKeyV2> {

	@Override
	public boolean isHeaderMatched(byte[] bytes) {
		return 2 == bytes[0];
	}

	@Override
	public DataEncKeyV2 unmarshal(byte[] rawBytes) {
		if (ArrayUtils.isEmpty(rawBytes)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(rawBytes).asReadOnlyBuffer();
		byte version = byteBuffer.get();
		if (version != 2) {
			throw new KmsException("data encryption key v2 version not match");
		}
		int algIndex = byteBuffer.getInt();
		byte[] iv = new byte[16];
		byteBuffer.get(iv);
		int cipherLen = byteBuffer.getInt();
		// The declared length is checked against the remaining bytes, so a corrupt length fails
		// with a KmsException rather than a BufferUnderflowException. Bytes after the content are
		// ignored.
		if (cipherLen < 0 || cipherLen > byteBuffer.remaining()) {
			throw new KmsException("illegal data encryption key v2 cipher length");
		}
		byte[] cipherContent = new byte[cipherLen];
		byteBuffer.get(cipherContent);

		return DataEncKeyV2.builder()
			.version(version)
			.algIndex(algIndex)
			.iv(iv)
			.cipherLen(cipherLen)
			.cipherContent(cipherContent)
			.build();
	}

	@Override
	public byte[] marshal(DataEncKeyV2 dataEncKeyV2) {
		if (Objects.isNull(dataEncKeyV2)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		// version byte, algorithm index, iv and cipher length precede the content
		ByteBuffer byteBuffer = ByteBuffer.allocate(
			1 + 4
				+ 16 + 4
				+ dataEncKeyV2.getCipherContent().length);

		// The buffer size comes from the content array, but the length field written comes from
		// getCipherLen. The two must agree, and the IV must be 16 bytes, for the output to read
		// back correctly.
		byteBuffer.put((byte) 2);
		byteBuffer.putInt(dataEncKeyV2.getAlgIndex());
		byteBuffer.put(dataEncKeyV2.getIv());
		byteBuffer.putInt(dataEncKeyV2.getCipherLen());
		byteBuffer.put(dataEncKeyV2.getCipherContent());
		return byteBuffer.array();
	}
}
