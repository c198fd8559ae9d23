/*
 * Polls the server every five seconds using the heartbeatUrl entry of the HeartbeatService
 * configuration. Each line of the answer becomes a broadcast whose action is the first word and
 * whose extras are the remaining words. An interrupt during the sleep ends the thread.
 */
package com.fenrirex.thread;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Url;
import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;

import java.util.Arrays;

/**
 * 心跳线程：每隔几秒向服务端发送心跳，应答的每一行是一条指令（编码和参数），用广播分发
 */
public class HeartbeatThread extends BaseThread {

	private static final long HEARTBEAT_TIME = 5000;

	@Override
	public void run() {
		Log.i("MbsActivity", "start com.fenrirex.thread.HeartbeatThread.run");
		while (true) {
			// A failed request or a missing configuration entry is logged, and the loop sleeps and
			// tries again.
			try {
				Url url = MbsConfig.services.get("HeartbeatService").getUrls().get("heartbeatUrl");
				String answer = Util.getHtml(MbsConfig.serverAddress + url.getType() + "&playerID="
						+ MbsConfig.playerAddress, "utf-8", url.getMethod(), "");
				for (String line : answer.split("\n")) {
					dispatch(line);
				}
			} catch (Exception e) {
				Log.e("MbsActivity", "start com.fenrirex.thread.HeartbeatThread.run" + e.getMessage());
			}
			try {
				sleep(HEARTBEAT_TIME);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * 一行指令：编码，其后以空白分隔的参数。未知的编码只记日志。
	 */
	private void dispatch(String line) {
		// Trimming first removes a trailing carriage return, and a blank line splits to one empty
		// word and is skipped. For example, "1506 msg" sends action 1506 with the single argument
		// msg.
		String[] command = line.trim().split("\\s+");
		if (command[0].length() == 0) {
			return;
		}
		try {
			AndroidUtil.sendBroadcast(command[0], Arrays.copyOfRange(command, 1, command.length));
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.thread.HeartbeatThread.dispatch " + line + " " + e);
		}
	}
}
