package com.bb.upload.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 외부 서버 연결 클래스
 * @class ExternalConnectUtil
 */
public class ExternalConnectUtil {

	/**
	 * 파라미터를 POST 로 전송하고 응답 내용을 반환
	 * @method connect
	 * @param strUrl
	 * @param strParams
	 * @param strCharset
	 * @return
	 * @throws IOException
	 */
	public static String connect(String strUrl, String strParams, String strCharset) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + strCharset);

		OutputStream out = conn.getOutputStream();
		out.write(strParams.getBytes(strCharset));
		out.close();

		ByteArrayOutputStream result = new ByteArrayOutputStream();
		ExternalConnectFileUtil.copy(conn.getInputStream(), result);

		return new String(result.toByteArray(), strCharset);
	}

}
