/*
 * Checks once a second whether an hour has passed since the last fetch. If so, it downloads url
 * and writes the text into MbsConfig.weatherPath under the name Util.getFileName takes from the
 * url without its query. An empty answer leaves the earlier file in place.
 */
package com.fenrirex.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;

/**
 * 天气线程：定时从 url 取天气数据，保存到 MbsConfig.weatherPath 下与 url 同名的文件
 */
public class WeatherThread extends BaseThread {

	private volatile String url;

	/** 取数据的间隔（毫秒） */
	private int interval = 3600 * 1000;

	/** 距上次取数据的毫秒数，达到 interval 时再取 */
	private volatile int index;

	public WeatherThread(String url) {
		this.url = url;
		// Starting at interval makes the first fetch happen as soon as the thread runs.
		this.index = interval;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getInterval() {
		return interval;
	}

	@Override
	public void run() {
		while (true) {
			if (index >= interval) {
				index = 0;
				// Reading url once keeps the download and the file name from the same url, even if
				// setUrl is called meanwhile.
				String u = url;
				String data = Util.getHtml(u, "utf-8", "get", "");
				if (!"".equals(data)) {
					Util.createFile(Util.getFileName(u.split("\\?")[0]), MbsConfig.weatherPath, data);
				} else {
					Log.e("MbsActivity", "start com.fenrirex.thread.WeatherThread.run no data from " + u);
				}
			}
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			index += 1000;
		}
	}
}
