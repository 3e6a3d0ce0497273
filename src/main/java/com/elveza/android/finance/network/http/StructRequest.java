package com.elveza.android.finance.network.http;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 二进制数据包：包号加上按顺序写入的字段（大端序）
 */
public class StructRequest {
	public final int id;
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

	public byte[] getData() {
		return bytes.toByteArray();
	}
}
