/*
 * Runs once: opens the png named after MbsConfig.playerAddress in MbsConfig.basePath and posts it,
 * with no other form fields, to the upload path on MbsConfig.serverAddress. A missing file or a
 * failed post is only logged and is not retried.
 */
package com.fenrirex.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.FormFile;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;

import java.io.FileInputStream;
import java.util.HashMap;

/**
 * 截图上传线程：把 basePath 下以播放器地址命名的 png 上传到服务端
 */
public class FileUploadThread extends BaseThread {

	@Override
	public void run() {
		String fileName = MbsConfig.playerAddress + ".png";
		try {
			FileInputStream in = new FileInputStream(MbsConfig.basePath + fileName);
			Util.post(MbsConfig.serverAddress + "/mbs/player.do?do=upload&playerID=" + MbsConfig.playerAddress,
					new HashMap<String, String>(), new FormFile[] { new FormFile(fileName, in, "image/png") });
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.thread.FileUploadThread.run" + e.getMessage());
		}
	}
}
