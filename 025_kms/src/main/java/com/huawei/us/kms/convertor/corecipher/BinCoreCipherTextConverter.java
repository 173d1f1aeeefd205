/*
 * Converts the core ciphertext to and from a compact big-endian layout: a four-byte magic value, a
 * four-byte content length, a 16-byte IV and the content. The header check reads the first four
 * bytes as an int and compares them with the same magic value that unmarshal verifies and marshal
 * writes.
 */
package com.huawei.us.kms.convertor.corecipher;

import com.huawei.us.kms.api.model.ciphertext.IConverter;
import com.huawei.us.kms.cipher.KmsCoreCipherText;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import org.apache.commons.lang3.ArrayUtils;

public class BinCoreCipherTextConverter implements IConverter<KmsCoreCipherText> {
	@Override
	public boolean isHeaderMatched(byte[] cipherBytes) {
		return getFirstIntFromBytes(cipherBytes) == 1936814961;
	}

	private int getFirstIntFromBytes(byte[] cipherBytes) {
		// Arrays.copyOf pads inputs shorter than four bytes with zeros, so they are compared
		// without a buffer underflow; a null array throws.
		byte[] intByteArray = Arrays.copyOf(cipherBytes, 4);
		return ByteBuffer.wrap(intByteArray).getInt();
	}

	@Override
	public KmsCoreCipherText unmarshal(byte[] rawBytes) {
		if (ArrayUtils.isEmpty(rawBytes)) {
			throw new IllegalArgumentException("core cipher text is null");
		}
		ByteBuffer byteBuffer = ByteBuffer.wrap(rawBytes).asReadOnlyBuffer();
		int magicVal = byteBuffer.getInt();
		if (magicVal != 1936814961) {
			throw new IllegalArgumentException("kms magic value not match");
		}
		int cipherContentLen = byteBuffer.getInt();
		// The length is capped at 10240 bytes before the content array is allocated, so a corrupt
		// length cannot force a huge allocation. An input shorter than its declared length still
		// throws BufferUnderflowException on the reads below.
		if (cipherContentLen < 0 || cipherContentLen > 10240) {
			throw new IllegalArgumentException("illegal core cipher content length");
		}
		byte[] cipherIv = new byte[16];
		byteBuffer.get(cipherIv);
		byte[] cipherContent = new byte[cipherContentLen];
		byteBuffer.get(cipherContent);

		return KmsCoreCipherText.builder()
			.cipherIv(cipherIv)
			.cipherLength(cipherContentLen)
			.cipherContent(cipherContent)
			.build();
	}

	@Override
	public byte[] marshal(KmsCoreCipherText kmsCoreCipherText) {
		if (Objects.isNull(kmsCoreCipherText)) {
			throw new IllegalArgumentException("cipherText is null");
		}
		// header: magic value, content length and a 16-byte iv
		ByteBuffer byteBuffer = ByteBuffer.allocate(
			24 + kmsCoreCipherText.getCipherLength());
		byteBuffer.putInt(1936814961);
		byteBuffer.putInt(kmsCoreCipherText.getCipherLength());
		byteBuffer.put(kmsCoreCipherText.getCipherIv());
		byteBuffer.put(kmsCoreCipherText.getCipherContent());
		return byteBuffer.array();
	}
}
