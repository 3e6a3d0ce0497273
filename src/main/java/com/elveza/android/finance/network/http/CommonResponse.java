/*
 * Splits a response body into packets keyed by packet ID. The constructor reads packets until the
 * body runs out, and getData returns a packet's bytes by its ID.
 */
package com.elveza.android.finance.network.http;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * CommonRequest 的应答：按包号取各个数据包。每包为：包号(short) 长度(int) 数据
 */
public class CommonResponse implements ResponseInterface {
	private HashMap<Integer, byte[]> blocks = new HashMap<Integer, byte[]>();

	public CommonResponse(byte[] body) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
		while (in.available() > 0) {
			// readShort sign-extends, so an ID above 32767 comes back as a negative key.
			int id = in.readShort();
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			// A repeated ID replaces the earlier packet. A truncated body makes readInt or
			// readFully throw EOFException from the constructor.
			blocks.put(id, data);
		}
	}

	/**
	 * 没有这个包时返回 null
	 */
	public byte[] getData(int id) {
		return blocks.get(id);
	}
}
