/*
 * Builds one packet's data by appending big-endian fields to an in-memory stream. CommonRequest
 * reads getData and adds the id and serverType header. Each write method rethrows IOException as
 * IllegalStateException so callers need no checked exceptions.
 */
package com.elveza.android.finance.network.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 二进制数据包：包号加上按顺序写入的字段（大端序）
 */
public class StructRequest {
	public final int id;
	/**
	 * 0 until setServerType is called. It is package-private so CommonRequest can write it.
	 */
	byte serverType;
	private ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private DataOutputStream out = new DataOutputStream(bytes);

	public StructRequest(int id) {
		this.id = id;
	}

	public void setServerType(byte serverType) {
		this.serverType = serverType;
	}

	public void writeInt(int value) {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only the low 8 bits are written.
	 */
	public void writeByte(int value) {
		try {
			out.writeByte(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Only the low 16 bits are written, so 70000 is sent as 4464.
	 */
	public void writeShort(int value) {
		try {
			out.writeShort(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 长度(short) 加 UTF-8 字节
	 */
	public void writeString(String value) {
		try {
			// writeUTF writes a 2-byte length and then modified UTF-8. An encoded length over
			// 65535 throws, and that exception surfaces as IllegalStateException.
			out.writeUTF(value);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 依次写入每个股票代码
	 */
	public void writeSelfStockVector(Vector<String> stocks) {
		// No count is written, only the strings back to back.
		for (String code : stocks) {
			writeString(code);
		}
	}

	public void cloese() {
		try {
			out.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public byte[] getData() {
		// Returns a new copy of everything written so far on each call.
		return bytes.toByteArray();
	}
}
