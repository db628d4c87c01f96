package com.bb.upload.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.simple.JSONObject;

/**
 * 외부 서버 파일 전송 클래스
 * @class ExternalConnectFileUtil
 */
public class ExternalConnectFileUtil {

	/**
	 * 파일을 multipart/form-data 로 전송하고 응답 JSON 을 반환
	 * @method upload
	 * @param strUrl
	 * @param file				File 또는 BinaryFile 목록
	 * @param ptlId
	 * @param chnlId
	 * @param useInttId
	 * @param userId
	 * @param cntsIdntId
	 * @param cctnChnlId
	 * @param thumW
	 * @param thumH
	 * @param apiKey
	 * @return
	 * @throws IOException	파일이 없으면 FileNotFoundException
	 */
	public static String upload(String strUrl, ArrayList<?> file, String ptlId, String chnlId, String useInttId, String userId, String cntsIdntId, String cctnChnlId, String thumW, String thumH, String apiKey) throws IOException {
		String strBoundary = "----BBUpload" + System.currentTimeMillis();
		String[] arrName = {"apiKey", "ptlId", "chnlId", "useInttId", "userId", "cntsIdntId", "cctnChnlId", "thumW", "thumH"};
		String[] arrValue = {apiKey, ptlId, chnlId, useInttId, userId, cntsIdntId, cctnChnlId, thumW, thumH};

		ByteArrayOutputStream body = new ByteArrayOutputStream();

		for (int i = 0; i < arrName.length; i++) {
			body.write(("--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"" + arrName[i] + "\"\r\n\r\n" + arrValue[i] + "\r\n").getBytes("UTF-8"));
		}

		for (int i = 0; i < file.size(); i++) {
			String strFileName = "";
			InputStream in = null;

			if (file.get(i) instanceof File) {
				strFileName = ((File) file.get(i)).getName();
				in = new FileInputStream((File) file.get(i));
			} else {
				strFileName = ((BinaryFile) file.get(i)).getFileName();
				in = new ByteArrayInputStream(((BinaryFile) file.get(i)).getFileData());
			}

			body.write(("--" + strBoundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + strFileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			copy(in, body);
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + strBoundary + "--\r\n").getBytes("UTF-8"));

		HttpURLConnection conn = post(strUrl, "multipart/form-data; boundary=" + strBoundary, body.toByteArray());

		return read(conn, "UTF-8");
	}

	/**
	 * 파일을 받아 저장 디렉토리에 저장 (saveType D: 파일식별 ID 로, O: 원본 파일명으로)
	 * @method download2
	 * @param strUrl
	 * @param strParams
	 * @param fileIdntId
	 * @param saveDir
	 * @param saveType
	 * @return					저장 결과 JSON, 오류시 서버 응답 그대로
	 * @throws IOException	저장 디렉토리가 없으면 FileNotFoundException
	 */
	@SuppressWarnings("unchecked")
	public static String download2(String strUrl, String strParams, String fileIdntId, String saveDir, String saveType) throws IOException {
		HttpURLConnection conn = post(strUrl, "application/x-www-form-urlencoded; charset=UTF-8", strParams.getBytes("UTF-8"));
		String strDisposition = conn.getHeaderField("Content-Disposition");

		// 첨부 헤더가 없으면 오류 응답
		if (strDisposition == null) {
			return read(conn, "UTF-8");
		}

		String strFileName = fileIdntId;
		if ("O".equals(saveType)) {
			strFileName = strDisposition.substring(strDisposition.indexOf("filename=\"") + 10, strDisposition.lastIndexOf("\""));
			strFileName = URLDecoder.decode(strFileName, "UTF-8");
		}

		File file = new File(saveDir, strFileName);
		copy(conn.getInputStream(), new FileOutputStream(file));

		JSONObject jResult = new JSONObject();
		jResult.put("CODE", "0000");
		jResult.put("MSG", "정상 처리 되었습니다.");
		jResult.put("FILE_PATH", file.getPath());

		return jResult.toJSONString();
	}

	/**
	 * 본문을 POST 로 전송
	 * @method post
	 * @param strUrl
	 * @param strContentType
	 * @param body
	 * @return
	 * @throws IOException
	 */
	static HttpURLConnection post(String strUrl, String strContentType, byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", strContentType);

		OutputStream out = conn.getOutputStream();
		out.write(body);
		out.close();

		return conn;
	}

	/**
	 * 응답 내용을 문자열로 읽음
	 * @method read
	 * @param conn
	 * @param strCharset
	 * @return
	 * @throws IOException
	 */
	static String read(HttpURLConnection conn, String strCharset) throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		copy(conn.getInputStream(), result);

		return new String(result.toByteArray(), strCharset);
	}

	/**
	 * 스트림 내용을 복사하고 두 스트림을 닫음
	 * @method copy
	 * @param in
	 * @param out
	 * @throws IOException
	 */
	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int iRead = 0;

		try {
			while ((iRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, iRead);
			}
		} finally {
			in.close();
			out.close();
		}
	}

}
