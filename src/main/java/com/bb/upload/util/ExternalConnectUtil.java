package com.bb.upload.util;

import java.io.IOException;
import java.net.HttpURLConnection;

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
		HttpURLConnection conn = ExternalConnectFileUtil.post(strUrl, "application/x-www-form-urlencoded; charset=" + strCharset, strParams.getBytes(strCharset));

		return ExternalConnectFileUtil.read(conn, strCharset);
	}

}
