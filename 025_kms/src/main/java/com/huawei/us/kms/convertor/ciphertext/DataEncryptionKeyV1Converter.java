/*
 * Converts a version-1 data encryption key to and from bytes: a single version byte of 1 followed
 * by the salt. The header check looks only at that first byte.
 */
package com.huawei.us.kms.convertor.ciphertext;

import com.huawei.us.kms.api.exception.KmsException;
import com.huawei.us.kms.api.model.ciphertext.DataEncKeyV1;
import com.huawei.us.kms.api.model.ciphertext.IConverter;

import java.nio.ByteBuffer;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public class DataEncryptionKeyV1Converter implements IConverter<DataEncKeyV1> {
	@Override
	public boolean isHeaderMatched(byte[] bytes) {
		return 1 == bytes[0];
	}

	@Override
	public DataEncKeyV1 unmarshal(byte[] rawBytes) {
		if (ArrayUtils.isEmpty(rawBytes)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(rawBytes).asReadOnlyBuffer();
		byte version = byteBuffer.get();
		// Only the first byte is validated, so a one-byte input of 1 passes and yields an empty
		// salt.
		if (version != 1) {
			throw new KmsException("kms magic value not match");
		}
		// The salt takes all remaining bytes; its length sets the data key length (32 bytes for 256
		// bits).
		byte[] salt = new byte[byteBuffer.remaining()];
		byteBuffer.get(salt);
		return DataEncKeyV1.builder()
			.version(version)
			.salt(salt)
			.build();
	}

	@Override
	public byte[] marshal(DataEncKeyV1 dataEncKeyV1) {
		if (Objects.isNull(dataEncKeyV1)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		// one version byte followed by the salt
		ByteBuffer byteBuffer = ByteBuffer.allocate(
			1 + dataEncKeyV1.getSalt().length);
		// The version byte is written as 1 whatever version the object carries, so the output
		// always reads back through this converter.
		byteBuffer.put((byte) 1);
		byteBuffer.put(dataEncKeyV1.getSalt());
		return byteBuffer.array();
	}

}
