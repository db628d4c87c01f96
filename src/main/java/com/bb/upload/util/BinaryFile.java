package com.bb.upload.util;

/**
 * 메모리에 있는 파일 (파일명과 내용)
 * @class BinaryFile
 */
public class BinaryFile {

	// 파일명
	private String fileName = "";

	// 파일 내용
	private byte[] fileData = null;

	public BinaryFile(String fileName, byte[] fileData) {
		this.fileName = fileName;
		this.fileData = fileData;
	}

	/**
	 * 파일명을 가져옴
	 * @method getFileName
	 * @return
	 */
	public String getFileName() {
		return fileName;
	}

	/**
	 * 파일 내용을 가져옴
	 * @method getFileData
	 * @return
	 */
	public byte[] getFileData() {
		return fileData;
	}

}
