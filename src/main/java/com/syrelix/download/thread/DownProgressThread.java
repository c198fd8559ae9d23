/*
 * Every five seconds, while MbsConfig.sendState is 1, sends the current download progress from
 * MbsConfig.downFileData as a DownProgress message; an interrupt is only logged.
 */
package com.syrelix.download.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;

/**
 * 向主程序发送更新进度指令线程
 */
public class DownProgressThread extends Thread{
	public void run() {
		super.run();
		Log.i("MbsActivity","com.fenrirex.thread.DownProgressThread.run");
		while(true) {
			if(1 == MbsConfig.sendState) {
				//向服务发送更新进度指令
				Util.sendMessage("[DownProgress="+MbsConfig.downFileData.getDownProgress()+"]");
			}
			try {
				DownProgressThread.sleep(5000);
			}catch(InterruptedException e) {
				Log.i("MbsActivity","com.fenrirex.thread.DownProgressThread.run"+e.getMessage());
			}
		}
	}
}
