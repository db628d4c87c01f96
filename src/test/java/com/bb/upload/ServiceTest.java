/*
 * Runs each Service operation against the in-process UploadServer, which is started once for the
 * class and reached by pointing the JVM's HTTP proxy properties at its port. The fixture files (a
 * 40x30 PNG and a UTF-8 text file with a Korean name containing a space) and the save folder live
 * in one class-level temporary folder shared by all tests. Each test uploads its own files through
 * uploadFiles or its own upload call, so no test depends on IDs from another. Every outcome is
 * checked through getCode, getMsg and isComplete after the call.
 */
package com.bb.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bb.upload.util.BinaryFile;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import server.UploadServer;

/**
 * 업로드 서버 대체본을 띄우고 Service 의 각 기능을 프로그램처럼 호출
 * @class ServiceTest
 */
public class ServiceTest {

	/**
	 * As a ClassRule, this folder exists before startServer runs and is removed after the last
	 * test.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static File png = null;
	private static File txt = null;
	private static File saveDir = null;

	/**
	 * JUnit builds a new instance per test, so each test gets a fresh Service with its own code
	 * and message.
	 */
	private Service service = new Service("Dkey");

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the server bind any free port; the bound port is read back from its address.
		int iPort = UploadServer.start(0, tmp.newFolder("store")).getAddress().getPort();
		// HttpURLConnection then sends HTTP requests to the stub whatever host their URL names,
		// and the stub matches them by path.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(iPort));

		png = tmp.newFile("pic.png");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		txt = tmp.newFile("한글 문서.txt");
		Files.write(txt.toPath(), "안녕하세요".getBytes("UTF-8"));
		saveDir = tmp.newFolder("save");
	}

	// 이미지(썸네일 요청)와 한글 이름 텍스트 파일 업로드
	private ArrayList<Map<String, String>> uploadFiles() {
		ArrayList<File> arrFile = new ArrayList<File>();
		arrFile.add(png);
		arrFile.add(txt);

		// Width "10" and height "8" ask for a thumbnail, which should only be made for the PNG.
		return service.upload("ptl", "chnl", "", "user", "cnts", "10", "8", arrFile);
	}

	@Test
	public void upload() {
		ArrayList<Map<String, String>> arrFileInfo = uploadFiles();
		assertTrue(service.getMsg(), service.isComplete());
		assertEquals(2, arrFileInfo.size());
		assertEquals("pic.png", arrFileInfo.get(0).get("FILE_NM"));
		// FILE_SIZE is a decimal string that must equal the byte length of the source file.
		assertEquals(String.valueOf(png.length()), arrFileInfo.get(0).get("FILE_SIZE"));
		assertTrue(arrFileInfo.get(0).containsKey("IMG_PATH") && arrFileInfo.get(0).containsKey("THUM_IMG_PATH"));
		assertEquals("한글 문서.txt", arrFileInfo.get(1).get("FILE_NM"));
		assertEquals(String.valueOf(txt.length()), arrFileInfo.get(1).get("FILE_SIZE"));
		assertFalse(arrFileInfo.get(1).containsKey("IMG_PATH") || arrFileInfo.get(1).containsKey("THUM_IMG_PATH"));
		assertFalse(arrFileInfo.get(0).get("FILE_IDNT_ID").equals(arrFileInfo.get(1).get("FILE_IDNT_ID")));

		// This is the BinaryFile overload with three empty strings; its 3-byte array should come
		// back as FILE_SIZE "3".
		arrFileInfo = service.upload("ptl", "chnl", "", "user", "cnts", "", "", "", new BinaryFile("메모.bin", new byte[] {1, 2, 3}));
		assertTrue(service.isComplete());
		assertEquals("메모.bin", arrFileInfo.get(0).get("FILE_NM"));
		assertEquals("3", arrFileInfo.get(0).get("FILE_SIZE"));
	}

	@Test
	public void commit() {
		ArrayList<Map<String, String>> arrFileInfo = uploadFiles();
		service.commit(new String[] {arrFileInfo.get(0).get("FILE_IDNT_ID"), arrFileInfo.get(1).get("FILE_IDNT_ID")});
		assertTrue(service.getMsg(), service.isComplete());
	}

	@Test
	public void deleteThenDownloadIsRefused() {
		String strId = uploadFiles().get(1).get("FILE_IDNT_ID");
		service.delete(strId);
		assertTrue(service.getMsg(), service.isComplete());

		// After delete, the server refuses the ID, so download returns null and passes BBS012
		// through.
		assertNull(service.download(strId, saveDir.getPath()));
		assertEquals("BBS012", service.getCode());
	}

	@Test
	public void download() throws Exception {
		String strId = uploadFiles().get(0).get("FILE_IDNT_ID");
		File file = service.download(strId, saveDir.getPath());
		assertTrue(service.getMsg(), service.isComplete());
		// A plain download names the saved file after its ID inside saveDir.
		assertEquals(new File(saveDir, strId), file);
		assertArrayEquals(Files.readAllBytes(png.toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void downloadToOriginalName() throws Exception {
		File file = service.downloadToOriginalName(uploadFiles().get(1).get("FILE_IDNT_ID"), saveDir.getPath());
		assertTrue(service.getMsg(), service.isComplete());
		// The name comes back through the URL-encoded Content-Disposition header and must decode
		// to the original Korean name.
		assertEquals(new File(saveDir, "한글 문서.txt"), file);
		assertArrayEquals(Files.readAllBytes(txt.toPath()), Files.readAllBytes(file.toPath()));
	}

	@Test
	public void serviceErrors() {
		Service noKey = new Service("");
		noKey.commit("id");
		assertEquals("BBS002", noKey.getCode());

		// An empty list and a nonexistent file both give BBS004, and the result is empty.
		assertTrue(service.upload("ptl", "chnl", "", "user", "cnts", new ArrayList<File>()).isEmpty());
		assertEquals("BBS004", service.getCode());
		service.upload("ptl", "chnl", "", "user", "cnts", new File(tmp.getRoot(), "none.txt"));
		assertEquals("BBS004", service.getCode());

		service.delete("");
		assertEquals("BBS001", service.getCode());
		service.commit(new String[0]);
		assertEquals("BBS001", service.getCode());

		// A real ID is uploaded first, so BBS010 can only come from the missing save folder.
		assertNull(service.download(uploadFiles().get(0).get("FILE_IDNT_ID"), new File(tmp.getRoot(), "none").getPath()));
		assertEquals("BBS010", service.getCode());
	}

	@Test
	public void serverRefusalsPassThrough() {
		// Server refusals keep the server's code, leave isComplete false and carry a non-empty
		// message.
		service.commit("unknown");
		assertEquals("BBS012", service.getCode());
		assertFalse(service.isComplete() || service.getMsg().isEmpty());

		// An empty userId is a missing required parameter on the server side, answered with
		// BBS011.
		assertTrue(service.upload("ptl", "chnl", "", "", "cnts", png).isEmpty());
		assertEquals("BBS011", service.getCode());
		assertFalse(service.isComplete() || service.getMsg().isEmpty());
	}

}
