/*
 * Decodes packet 351 from a response into a Package351 made of four ints read in sequence.
 */
package com.elveza.android.finance.network.resp;

import com.elveza.android.finance.network.bean.Package351;
import com.elveza.android.finance.network.http.CommonResponse;
import com.elveza.android.finance.network.http.ResponseInterface;
import com.elveza.android.finance.network.http.StructResponse;

/**
 * 读出应答里的数据包 351
 */
public class RespFirstLoginValid {

	/**
	 * 应答里没有 351 时返回 null
	 */
	public static Package351 getPackage351(ResponseInterface resp) {
		// The cast accepts only a CommonResponse; any other ResponseInterface throws
		// ClassCastException.
		byte[] data = ((CommonResponse) resp).getData(351);
		if (data == null) {
			return null;
		}
		StructResponse in = new StructResponse(data);
		// Java evaluates arguments left to right, so the four readInt results fill the constructor
		// in packet order.
		return new Package351(in.readInt(), in.readInt(), in.readInt(), in.readInt());
	}
}
