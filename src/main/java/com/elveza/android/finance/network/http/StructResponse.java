/*
 * Reads fields in the same order and encoding that StructRequest writes them. Reading past the end
 * throws IllegalStateException wrapping the EOFException.
 */
package com.elveza.android.finance.network.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 按顺序读出应答数据包里的字段（大端序）
 */
public class StructResponse {
	private DataInputStream in;

	public StructResponse(byte[] data) {
		in = new DataInputStream(new ByteArrayInputStream(data));
	}

	public short readShort() {
		try {
			return in.readShort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 长度(short) 加 UTF-8 字节
	 */
	public String readString() {
		try {
			// Matches StructRequest.writeString: a 2-byte length followed by modified UTF-8.
			return in.readUTF();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public int readInt() {
		try {
			return in.readInt();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
