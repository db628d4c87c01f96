package com.bb.upload;

import com.bb.upload.util.BinaryFile;
import com.bb.upload.util.ExternalConnectFileUtil;
import com.bb.upload.util.ExternalConnectUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * 정적파일 클래스
 * @class Service
 */
public class Service {

	// 개발서버 및 실서버 설정
	private static final String BB_DEV_SERVER = "http://upload.platform.example";
	private static final String BB_REAL_SERVER = "http://upload.platform.example";

	// 정적파일 API KEY 값
	private String bbApiKey = "";

	// 상테 정보
	private String bbSttsCode = "";
	private String bbSttsMsg = "";

	public Service(String apiKey) {
		bbApiKey = apiKey;
	}

	/**
	 * 파일 상태를 사용으로 처리
	 * @method commit
	 * @param fileIdntId
	 */
	public void commit(String[] fileIdntId) {
		reset();
		String strFileIdntId = "";

		if (fileIdntId.length != 0) {
			for (int i = 0; i < fileIdntId.length; i++) {
				if (i == 0) {
					strFileIdntId += fileIdntId[i];
				} else {
					strFileIdntId += "," + fileIdntId[i];
				}
			}

			commit(strFileIdntId);
		} else {
			setStts("BBS001", "파일식별 ID가 존재 하지 않습니다.");
		}
	}

	/**
	 * 파일 상태(사용-미사용)로 전환
	 * @method delete
	 * @param fileIdntId
	 */
	public void delete(String[] fileIdntId) {
		reset();
		String strFileIdntId = "";

		if (fileIdntId.length != 0) {
			for (int i = 0; i < fileIdntId.length; i++) {
				if (i == 0) {
					strFileIdntId += fileIdntId[i];
				} else {
					strFileIdntId += "," + fileIdntId[i];
				}
			}

			delete(strFileIdntId);
		} else {
			setStts("BBS001", "파일식별 ID가 존재 하지 않습니다.");
		}
	}

	/**
	 * 파일 상태를 사용으로 처리
	 * @method commit
	 * @param fileIdntId
	 */
	public void commit(String fileIdntId) {
		reset();
		if (fileIdntId != null && !"".equals(fileIdntId)) {
			change(fileIdntId, "F");
		} else {
			setStts("BBS001", "파일식별 ID가 존재 하지 않습니다.");
		}
	}

	/**
	 * 파일 상태(사용-미사용)로 전환
	 * @method delete
	 * @param fileIdntId
	 */
	public void delete(String fileIdntId) {
		reset();
		if (fileIdntId != null && !"".equals(fileIdntId)) {
			change(fileIdntId, "V");
		} else {
			setStts("BBS001", "파일식별 ID가 존재 하지 않습니다.");
		}
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId
	 * @param chnlId
	 * @param useInttId
	 * @param userId
	 * @param cntsIdntId
	 * @param file
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			ArrayList<File> file) {
		return upload(ptlId, chnlId, useInttId, userId, cntsIdntId, "", "", "", file);
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId
	 * @param chnlId
	 * @param useInttId
	 * @param userId
	 * @param cntsIdntId
	 * @param file
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			File file) {
		ArrayList<File> f = new ArrayList<File>();
		f.add(file);

		return upload(ptlId, chnlId, useInttId, userId, cntsIdntId, "", "", "", f);
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId
	 * @param chnlId
	 * @param useInttId
	 * @param userId
	 * @param cntsIdntId
	 * @param strThumW
	 * @param strThumH
	 * @param file
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			String strThumW,
			String strThumH,
			ArrayList<File> file) {
		return upload(ptlId, chnlId, useInttId, userId, cntsIdntId, "", strThumW, strThumH, file);
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId					포탈ID				(필수) 
	 * @param chnlId				채널id				(필수)
	 * @param useInttId			사용자통합ID		(선택)
	 * @param userId				사용자id			(필수)
	 * @param cntsIdntId			컨텐츠 식별 id 	(필수)
	 * @param strThumW				썸봄이미지 width	(선택)
	 * @param strThumH				썸봄이미지 height	(선택)
	 * @param file					파일
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			String strThumW,
			String strThumH,
			File file) {
		ArrayList<File> f = new ArrayList<File>();
		f.add(file);

		return upload(ptlId, chnlId, useInttId, userId, cntsIdntId, "", strThumW, strThumH, f);
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId					포탈ID				(필수) 
	 * @param chnlId				채널id				(필수)
	 * @param useInttId			사용자통합ID		(선택)
	 * @param userId				사용자id			(필수)
	 * @param cntsIdntId			컨텐츠 식별 id 	(필수)
	 * @param cctnChnlId			라인 연결		(선택)
	 * @param strThumW				썸봄이미지 width	(선택)
	 * @param strThumH				썸봄이미지 height	(선택)
	 * @param file					파일
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			String cctnChnlId,
			String strThumW,
			String strThumH,
			File file) {
		ArrayList<File> f = new ArrayList<File>();
		f.add(file);

		return upload(ptlId, chnlId, useInttId, userId, cntsIdntId, cctnChnlId, strThumW, strThumH, f);
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId					포탈ID				(필수) 
	 * @param chnlId				채널id				(필수)
	 * @param useInttId			사용자통합ID		(선택)
	 * @param userId				사용자id			(필수)
	 * @param cntsIdntId			컨텐츠 식별 id 	(필수)
	 * @param cctnChnlId			라인 연결		(선택)
	 * @param strThumW				썸봄이미지 width	(선택)
	 * @param strThumH				썸봄이미지 height	(선택)
	 * @param file					파일
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			String cctnChnlId,
			String strThumW,
			String strThumH,
			BinaryFile file) {
		ArrayList<BinaryFile> f = new ArrayList<BinaryFile>();
		f.add(file);

		return upload(ptlId, chnlId, useInttId, userId, cntsIdntId, cctnChnlId, strThumW, strThumH, f);
	}

	/**
	 * 파일 업로드
	 * @method upload
	 * @param ptlId
	 * @param chnlId
	 * @param useInttId
	 * @param userId
	 * @param cntsIdntId
	 * @param cctnChnlId
	 * @param strThumW
	 * @param strThumH
	 * @param file
	 * @return
	 */
	public ArrayList<Map<String, String>> upload(String ptlId,
			String chnlId,
			String useInttId,
			String userId,
			String cntsIdntId,
			String cctnChnlId,
			String strThumW,
			String strThumH,
			ArrayList<?> file) {
		String strResult = "";

		JSONParser parser = null;
		JSONObject jResult = null;

		ArrayList<Map<String, String>> arrFileInfo = new ArrayList<Map<String, String>>();

		if (file.size() == 0) {
			setStts("BBS004", "파일이 존재 하지 않습니다.");
		} else if ("F".equals(keyValidate(bbApiKey))) {
			setStts("BBS002", "유효한 KEY정보가 아닙니다.");
		} else {

			try {
				strResult = sendFile(keyValidate(bbApiKey), ptlId, chnlId, useInttId, userId, cntsIdntId, cctnChnlId, strThumW, strThumH, file);
				parser = new JSONParser();
				jResult = (JSONObject) parser.parse(strResult);

				setStts((String) jResult.get("CODE"), (String) jResult.get("MSG"));

				// 성공 후 파일정보 저장
				if ("0000".equals(jResult.get("CODE"))) {

					JSONArray jArr = (JSONArray) jResult.get("FILE_INFO");

					for (int i = 0; i < jArr.size(); i++) {
						JSONObject jItem = (JSONObject) jArr.get(i);

						Map<String, String> mItem = new HashMap<String, String>();
						mItem.put("FILE_IDNT_ID", (String) jItem.get("FILE_IDNT_ID"));
						mItem.put("FILE_NM", (String) jItem.get("FILE_NM"));

						if (jItem.get("IMG_PATH") != null) {
							mItem.put("IMG_PATH", (String) jItem.get("IMG_PATH"));
						}

						if (jItem.get("THUM_IMG_PATH") != null) {
							mItem.put("THUM_IMG_PATH", (String) jItem.get("THUM_IMG_PATH"));
						}

						mItem.put("FILE_SIZE", (String) jItem.get("FILE_SIZE"));

						arrFileInfo.add(mItem);
					}

					return arrFileInfo;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				setStts("BBS004", "파일이 존재 하지 않습니다.");
			} catch (ParseException e) {
				e.printStackTrace();
				setStts("BBS007", "응답 데이터 파싱중 오류가 발생 하였습니다.");
			} catch (Exception e) {
				e.printStackTrace();
				setStts("BBS006", "파일 전송중 오류가 발생하였습니다.");
			}
		}

		return arrFileInfo;
	}

	/**
	 * file 로 다운로드
	 * @method download
	 * @param fileIdntId
	 * @param strSaveDir
	 * @return
	 */
	public File download(String fileIdntId, String strSaveDir) {
		reset();
		return downloadFileToObject(fileIdntId, strSaveDir, "D");
	}

	/**
	 * file 로 다운로드 (원본 파일명으로 저장)
	 * @method downloadToOriginalName
	 * @param fileIdntId
	 * @param strSaveDir
	 * @return
	 */
	public File downloadToOriginalName(String fileIdntId, String strSaveDir) {
		reset();
		return downloadFileToObject(fileIdntId, strSaveDir, "O");
	}

	/**
	 * file 로 다운로드
	 * @method downloadFileToObject
	 * @param fileIdntId
	 * @param strSaveDir
	 * @param strSaveType
	 * @return
	 */
	private File downloadFileToObject(String fileIdntId, String strSaveDir, String strSaveType) {
		String strResult = "";
		File file = null;

		JSONParser parser = null;
		JSONObject jResult = null;

		if ("F".equals(keyValidate(bbApiKey))) {
			setStts("BBS002", "유효한 KEY정보가 아닙니다.");
		} else {

			try {
				parser = new JSONParser();
				strResult = downObject(keyValidate(bbApiKey), fileIdntId, strSaveDir, strSaveType);
				jResult = (JSONObject) parser.parse(strResult);

				setStts((String) jResult.get("CODE"), (String) jResult.get("MSG"));

				// 성공 후 파일정보 저장
				if ("0000".equals(jResult.get("CODE"))) {
					file = new File((String) jResult.get("FILE_PATH"));
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				setStts("BBS010", "지정된 경로를 찾을 수 없습니다.");
			} catch (IOException e) {
				e.printStackTrace();
				setStts("BBS008", "파일 저장 처리중 오류가 발생 하였습니다.");
			} catch (ParseException e) {
				e.printStackTrace();
				setStts("BBS007", "응답 데이터 파싱중 오류가 발생 하였습니다.");
			} catch (Exception e) {
				e.printStackTrace();
				setStts("BBS009", "파일 다운로드 중 오류가 발생하였습니다.");
			}
		}

		return file;
	}

	/**
	 * 메시지를 가져옴
	 * @method getMsg
	 * @return
	 */
	public String getMsg() {
		return bbSttsMsg;
	}

	/**
	 * 코드값을 가져옴
	 * @method getCode
	 * @return
	 */
	public String getCode() {
		return bbSttsCode;
	}

	/**
	 * 상태 값이 성공일때 TRUE 값을 반환
	 * @method isComplete
	 * @return
	 */
	public boolean isComplete() {
		boolean bCheck = false;

		if ("0000".equals(bbSttsCode)) {
			bCheck = true;
		} else {
			bCheck = false;
		}

		return bCheck;
	}

	/**
	 * 파일 상태 변경
	 * @method change
	 * @param fileIdntId
	 * @param fileStts
	 */
	private void change(String fileIdntId, String fileStts) {
		String strResultCode = "";

		if (fileIdntId != null && !"".equals(fileIdntId)) {

			if ("F".equals(keyValidate(bbApiKey))) {
				setStts("BBS002", "유효한 KEY정보가 아닙니다.");
			} else {
				try {
					strResultCode = send(keyValidate(bbApiKey), fileIdntId, fileStts);

					String[] temp = strResultCode.split(",");
					setStts(temp[0], temp[1]);
				} catch (Exception e) {
					e.printStackTrace();
					setStts("BBS003", "통신중 오류가 발생하였습니다.");
				}
			}
		} else {
			setStts("BBS001", "파일식별 ID가 존재 하지 않습니다.");
		}
	}

	/**
	 * 파일 상태 변경 전송
	 * @method send
	 * @param strServerDsnc
	 * @param fileIdntId
	 * @param stts
	 * @return
	 * @throws Exception
	 */
	private String send(String strServerDsnc, String fileIdntId, String stts) throws Exception {

		String strResult = ExternalConnectUtil.connect(("D".equals(strServerDsnc) ? BB_DEV_SERVER : BB_REAL_SERVER) + "/BBStatusChange", "apiKey=" + bbApiKey + "&fileIdntId=" + fileIdntId + "&stts=" + stts, "UTF-8");
		strResult = URLDecoder.decode(strResult, "UTF-8");

		return strResult;
	}

	/**
	 * 파일 전송
	 * @method sendFile
	 * @param strServerDsnc
	 * @param strPtlId
	 * @param strChnlId
	 * @param strUseInttId
	 * @param strUserId
	 * @param strCntsIdntId
	 * @param cctnChnlId
	 * @param strThumW
	 * @param strThumH
	 * @param file
	 * @return
	 * @throws Exception
	 */
	private String sendFile(String strServerDsnc, String strPtlId, String strChnlId, String strUseInttId, String strUserId, String strCntsIdntId, String cctnChnlId, String strThumW, String strThumH, ArrayList<?> file) throws Exception {

		String strResult = ExternalConnectFileUtil.upload(("D".equals(strServerDsnc) ? BB_DEV_SERVER : BB_REAL_SERVER) + "/BBUploadServer", file, strPtlId, strChnlId, strUseInttId, strUserId, strCntsIdntId, cctnChnlId, strThumW, strThumH, bbApiKey);

		return strResult;
	}

	/**
	 * 파일 다운로드
	 * @method downObject
	 * @param strServerDsnc
	 * @param fileIdntId
	 * @param strSaveDir
	 * @param strSaveType
	 * @return
	 * @throws Exception
	 */
	private String downObject(String strServerDsnc, String fileIdntId, String strSaveDir, String strSaveType) throws Exception {

		String strResult = ExternalConnectFileUtil.download2(("D".equals(strServerDsnc) ? BB_DEV_SERVER : BB_REAL_SERVER) + "/BBDownloadServer", "apiKey=" + bbApiKey + "&fileIdntId=" + fileIdntId, fileIdntId, strSaveDir, strSaveType);

		return strResult;
	}

	/**
	 * 상태 및 메시지 값 초기화
	 * @method reset
	 */
	private void reset() {
		setStts("", "");
	}

	/**
	 * 상태 및 메시지 값 설정
	 * @method setStts
	 * @param code
	 * @param message
	 */
	private void setStts(String code, String message) {
		bbSttsCode = code;
		bbSttsMsg = message;
	}

	/**
	 * API KEY 존재 여부 확인
	 * @method keyValidate
	 * @param apiKey
	 * @return
	 */
	private String keyValidate(String apiKey) {
		String strStts = "";

		if (apiKey != null && !"".equals(apiKey)) {
			strStts = apiKey.substring(0, 1);
		} else {
			strStts = "F";
		}

		return strStts;
	}

}
