/*
 * 사용 예: 명령줄의 파일을 올리고, 사용으로 처리한 뒤, 원본 파일명으로 폴더에 내려받는다. (README 참고)
 * java -cp ... example/UploadExample.java KEY FOLDER FILE...
 */
import com.bb.upload.Service;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class UploadExample {

	public static void main(String[] args) {
		Service service = new Service(args[0]);

		ArrayList<File> arrFile = new ArrayList<File>();
		// Arguments from index 2 on are the files to upload; index 0 is the key given to Service
		// and index 1 is the folder the downloads below are written to.
		for (int i = 2; i < args.length; i++) {
			arrFile.add(new File(args[i]));
		}

		ArrayList<Map<String, String>> arrFileInfo = service.upload("ptl", "chnl", "", "user", "cnts", arrFile);
		System.out.println("upload: " + service.getCode() + " " + service.getMsg() + " " + arrFileInfo);

		// IDs come from each returned map's FILE_IDNT_ID entry, so an upload that returned no
		// entries leaves commit and the download loop with an empty array.
		String[] arrId = new String[arrFileInfo.size()];
		for (int i = 0; i < arrId.length; i++) {
			arrId[i] = arrFileInfo.get(i).get("FILE_IDNT_ID");
		}

		service.commit(arrId);
		System.out.println("commit: " + service.getCode() + " " + service.getMsg());

		// Each uploaded ID is fetched into args[1] under the name it was uploaded with, and the
		// status is read back through getCode and getMsg after every call.
		for (int i = 0; i < arrId.length; i++) {
			File file = service.downloadToOriginalName(arrId[i], args[1]);
			System.out.println("download: " + service.getCode() + " " + service.getMsg() + " " + file);
		}
	}

}
