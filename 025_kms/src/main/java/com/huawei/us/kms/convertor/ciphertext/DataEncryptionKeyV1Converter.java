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
		// Only the first byte is checked. An empty array throws ArrayIndexOutOfBoundsException.
		return 1 == bytes[0];
	}

	@Override
	public DataEncKeyV1 unmarshal(byte[] rawBytes) {
		if (ArrayUtils.isEmpty(rawBytes)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(rawBytes).asReadOnlyBuffer();
		byte version = byteBuffer.get();
		if (version != 1) {
			throw new KmsException("kms magic value not match");
		}
		// The salt is fixed at 32 bytes. Shorter input underflows the buffer, and trailing bytes
		// are ignored.
		byte[] salt = new byte[32];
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
		// one version byte followed by a 32-byte salt
		ByteBuffer byteBuffer = ByteBuffer.allocate(
			1 + 32);
		// The version is always written as 1, whatever the object holds.
		byteBuffer.put((byte) 1);
		// The salt must be exactly 32 bytes to fill the 33-byte buffer.
		byteBuffer.put(dataEncKeyV1.getSalt());
		return byteBuffer.array();
	}

}
