/*
 * Collects statistics records from any thread and posts them one at a time, in arrival order, to
 * the statistics path for this player.
 */
package com.fenrirex.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.Util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 播放统计发送线程：addString 排队的记录依次提交到服务端
 */
public class PostContentThread extends BaseThread {

	private final LinkedBlockingQueue<String> contents = new LinkedBlockingQueue<String>();

	public void addString(String content) {
		// The queue is unbounded, so offer never blocks the caller.
		contents.offer(content);
	}

	@Override
	public void run() {
		while (true) {
			String content;
			try {
				// Blocks until a record arrives; an interrupt while waiting ends the thread.
				content = contents.take();
			} catch (InterruptedException e) {
				return;
			}
			Util.getHtml(MbsConfig.serverAddress + "/mbs/player.do?do=statistics&playerID="
					+ MbsConfig.playerAddress, "utf-8", "post", content);
		}
	}
}
