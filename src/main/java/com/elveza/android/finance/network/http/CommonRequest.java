/*
 * Packs several StructRequests into one POST body for the /struct path on MyApp.HTTP_URL_LICAI.
 * HttpHandler reads retryTimes, gzip and keepAlive from the package-private fields when it sends
 * the request.
 */
package com.elveza.android.finance.network.http;

import com.elveza.android.finance.activity.MyApp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 一次发出的若干二进制数据包。每包写成：包号(short) 服务器类型(byte) 长度(int) 数据
 */
public class CommonRequest implements RequestInterface {
	StructRequest[] requests;
	int retryTimes;
	boolean gzip;
	boolean keepAlive;

	public CommonRequest(StructRequest[] requests, int retryTimes, boolean gzip, boolean keepAlive) {
		this.requests = requests;
		this.retryTimes = retryTimes;
		this.gzip = gzip;
		this.keepAlive = keepAlive;
	}

	String getUrl() {
		return "http://" + MyApp.HTTP_URL_LICAI + "/struct";
	}

	byte[] getBody() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Each packet takes 7 header bytes plus its data. For example, 6 data bytes take 2 + 1 + 4
		// + 6 = 13 bytes.
		for (StructRequest request : requests) {
			byte[] data = request.getData();
			// Only the low 16 bits of id are written.
			out.writeShort(request.id);
			out.writeByte(request.serverType);
			out.writeInt(data.length);
			out.write(data);
		}
		return bytes.toByteArray();
	}
}
