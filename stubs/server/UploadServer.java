/*
 * 업로드 서버 대체본(stand-in): 실제 업로드 서버를 구할 수 없어 시험용으로 둔 작은 서버 (JDK 만 사용).
 * 올린 파일의 내용은 STORE_DIR 에 새 ID 로 저장하고, ID 별 원본 파일명과 상태는 메모리에 둔다.
 * 실행: java stubs/server/UploadServer.java PORT STORE_DIR (127.0.0.1 에서 대기)
 */
package server;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 업로드 서버 대체본
 * @class UploadServer
 */
public class UploadServer {

	public static void main(String[] args) throws IOException {
		new File(args[1]).mkdirs();
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("UploadServer 127.0.0.1:" + args[0] + " " + args[1]);
	}

	/**
	 * 서버 시작 (port 0: 빈 포트)
	 * @method start
	 * @param port
	 * @param storeDir
	 * @return
	 * @throws IOException
	 */
	public static HttpServer start(int port, final File storeDir) throws IOException {
		// 파일식별 ID 별 {원본 파일명, 상태} (T: 임시, F: 사용, V: 미사용)
		final Map<String, String[]> mFile = new ConcurrentHashMap<String, String[]>();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/BBUploadServer", ex -> upload(ex, storeDir, mFile));
		server.createContext("/BBStatusChange", ex -> change(ex, mFile));
		server.createContext("/BBDownloadServer", ex -> download(ex, storeDir, mFile));
		server.start();

		return server;
	}

	/**
	 * 파일 업로드: multipart 를 풀어 저장하고 파일정보 JSON 응답
	 * @method upload
	 */
	private static void upload(HttpExchange ex, File storeDir, Map<String, String[]> mFile) throws IOException {
		String strType = ex.getRequestHeaders().getFirst("Content-Type");
		String strBoundary = "--" + strType.substring(strType.indexOf("boundary=") + 9);
		String[] arrPart = new String(read(ex.getRequestBody()), "ISO-8859-1").split(Pattern.quote(strBoundary));

		Map<String, String> mParam = new HashMap<String, String>();
		StringBuilder sbItem = new StringBuilder();
		ArrayList<String> arrFileNm = new ArrayList<String>();
		ArrayList<byte[]> arrFileData = new ArrayList<byte[]>();

		for (int i = 0; i < arrPart.length; i++) {
			int iHead = arrPart[i].indexOf("\r\n\r\n");
			if (iHead < 0) {
				continue;
			}
			String strHead = new String(arrPart[i].substring(0, iHead).getBytes("ISO-8859-1"), "UTF-8");
			byte[] data = arrPart[i].substring(iHead + 4, arrPart[i].length() - 2).getBytes("ISO-8859-1");

			if (attr(strHead, "filename") != null) {
				arrFileNm.add(attr(strHead, "filename"));
				arrFileData.add(data);
			} else {
				mParam.put(attr(strHead, "name"), new String(data, "UTF-8"));
			}
		}

		boolean bValid = !arrFileNm.isEmpty();
		String[] arrRequired = {"apiKey", "ptlId", "chnlId", "userId", "cntsIdntId"};
		for (int i = 0; i < arrRequired.length; i++) {
			bValid = bValid && !empty(mParam.get(arrRequired[i]));
		}
		if (!bValid) {
			answer(ex, json("CODE", "BBS011", "MSG", "필수 파라미터가 없습니다."), "application/json");
			return;
		}

		for (int i = 0; i < arrFileNm.size(); i++) {
			String strId = UUID.randomUUID().toString().replace("-", "");
			File fStore = new File(storeDir, strId);
			Files.write(fStore.toPath(), arrFileData.get(i));
			mFile.put(strId, new String[] {arrFileNm.get(i), "T"});

			String strImgPath = null;
			String strThumPath = null;
			BufferedImage img = ImageIO.read(new ByteArrayInputStream(arrFileData.get(i)));

			if (img != null) {
				strImgPath = fStore.getPath();

				if (!empty(mParam.get("thumW")) && !empty(mParam.get("thumH"))) {
					int iW = Integer.parseInt(mParam.get("thumW"));
					int iH = Integer.parseInt(mParam.get("thumH"));
					BufferedImage thum = new BufferedImage(iW, iH, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g = thum.createGraphics();
					g.drawImage(img, 0, 0, iW, iH, null);
					g.dispose();

					File fThum = new File(storeDir, strId + "_thum.png");
					ImageIO.write(thum, "png", fThum);
					strThumPath = fThum.getPath();
				}
			}

			sbItem.append(sbItem.length() == 0 ? "" : ",").append(json("FILE_IDNT_ID", strId, "FILE_NM", arrFileNm.get(i), "FILE_SIZE", String.valueOf(arrFileData.get(i).length), "IMG_PATH", strImgPath, "THUM_IMG_PATH", strThumPath));
		}

		String strResult = json("CODE", "0000", "MSG", "정상 처리 되었습니다.");
		answer(ex, strResult.substring(0, strResult.length() - 1) + ",\"FILE_INFO\":[" + sbItem + "]}", "application/json");
	}

	/**
	 * 파일 상태 변경: 응답은 URL 인코딩한 "CODE,MSG"
	 * @method change
	 */
	private static void change(HttpExchange ex, Map<String, String[]> mFile) throws IOException {
		Map<String, String> mParam = form(ex);
		String strStts = mParam.get("stts");
		String strResult = "0000,정상 처리 되었습니다.";

		if (empty(mParam.get("apiKey")) || empty(mParam.get("fileIdntId")) || !("F".equals(strStts) || "V".equals(strStts))) {
			strResult = "BBS011,필수 파라미터가 없습니다.";
		} else {
			String[] arrId = mParam.get("fileIdntId").split(",");
			for (int i = 0; i < arrId.length; i++) {
				if (!mFile.containsKey(arrId[i])) {
					strResult = "BBS012,파일이 존재 하지 않습니다.";
				}
			}
			for (int i = 0; i < arrId.length && strResult.startsWith("0000"); i++) {
				mFile.get(arrId[i])[1] = strStts;
			}
		}

		answer(ex, URLEncoder.encode(strResult, "UTF-8"), "text/plain");
	}

	/**
	 * 파일 다운로드: 원본 파일명을 첨부 헤더에 담아 내용 응답
	 * @method download
	 */
	private static void download(HttpExchange ex, File storeDir, Map<String, String[]> mFile) throws IOException {
		Map<String, String> mParam = form(ex);
		String[] arrInfo = mFile.get(String.valueOf(mParam.get("fileIdntId")));

		if (empty(mParam.get("apiKey"))) {
			answer(ex, json("CODE", "BBS011", "MSG", "필수 파라미터가 없습니다."), "application/json");
		} else if (arrInfo == null || "V".equals(arrInfo[1])) {
			answer(ex, json("CODE", "BBS012", "MSG", "파일이 존재 하지 않습니다."), "application/json");
		} else {
			byte[] data = Files.readAllBytes(new File(storeDir, mParam.get("fileIdntId")).toPath());
			ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + URLEncoder.encode(arrInfo[0], "UTF-8") + "\"");
			answer(ex, data, "application/octet-stream");
		}
	}

	// form 본문을 파라미터 맵으로
	private static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> mParam = new HashMap<String, String>();
		String[] arrPair = new String(read(ex.getRequestBody()), "UTF-8").split("&");

		for (int i = 0; i < arrPair.length; i++) {
			int iEq = arrPair[i].indexOf('=');
			if (iEq > 0) {
				mParam.put(arrPair[i].substring(0, iEq), URLDecoder.decode(arrPair[i].substring(iEq + 1), "UTF-8"));
			}
		}

		return mParam;
	}

	// 파트 헤더의 속성 값 (name="...")
	private static String attr(String strHead, String strKey) {
		Matcher m = Pattern.compile("[; ]" + strKey + "=\"([^\"]*)\"").matcher(strHead);
		return m.find() ? m.group(1) : null;
	}

	// 문자열 키/값 쌍으로 JSON 객체 (값이 null 이면 제외)
	private static String json(String... arrKeyValue) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < arrKeyValue.length; i += 2) {
			if (arrKeyValue[i + 1] != null) {
				sb.append(sb.length() == 0 ? "{" : ",").append(quote(arrKeyValue[i])).append(":").append(quote(arrKeyValue[i + 1]));
			}
		}

		return sb.append("}").toString();
	}

	private static String quote(String str) {
		return "\"" + str.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	private static boolean empty(String str) {
		return str == null || "".equals(str);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int iRead = 0;

		while ((iRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, iRead);
		}

		return out.toByteArray();
	}

	private static void answer(HttpExchange ex, String strBody, String strType) throws IOException {
		answer(ex, strBody.getBytes("UTF-8"), strType + "; charset=UTF-8");
	}

	private static void answer(HttpExchange ex, byte[] data, String strType) throws IOException {
		ex.getResponseHeaders().set("Content-Type", strType);
		ex.sendResponseHeaders(200, data.length);
		ex.getResponseBody().write(data);
		ex.close();
	}

}
