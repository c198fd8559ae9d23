package com.syrelix.base.view;

import android.content.Context;
import android.util.AttributeSet;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;

public class WebView extends android.webkit.WebView {
	WebViewMonitorThread webViewMonitorThread;
	private double playerTime = 0;
	private String playerId;

	public WebView(Context context) {
		super(context);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public double getPlayerTime() {
		return playerTime;
	}

	/**
	 * Each call starts another timer thread using the playerId set at that moment; earlier threads
	 * keep running.
	 */
	public void setPlayerTime(double playerTime) {
		this.playerTime = playerTime;
		webViewMonitorThread = new WebViewMonitorThread(playerTime, playerId);
		if (webViewMonitorThread != null) {
			webViewMonitorThread.playerTime = playerTime;
			webViewMonitorThread.start();
		}
	}

	/**
	 * Clearing the reference does not stop a sleeping thread from broadcasting 1508.
	 */
	public void stop() {
		if (webViewMonitorThread != null) {
			webViewMonitorThread = null;
		}
	}

	class WebViewMonitorThread extends Thread {
		double playerTime = 60;
		String playerId;

		public WebViewMonitorThread(double playerTime, String playerId) {
			this.playerTime = playerTime;
			this.playerId = playerId;
		}

		@Override
		public void run() {
			Log.i("MbsActivity",
					"start com.fenrirex.thread.WebViewMonitorThread.run");
			// Values of 1 second or less, including 0, fall back to 60 seconds; 1.5 passes this
			// check and then sleeps 1000 ms after truncation.
			if (playerTime <= 1) {
				playerTime = 60;
			}
			try {
				sleep((long) playerTime * 1000);
				AndroidUtil.sendBroadcast("1508", playerId);
			} catch (Exception e) {
				Log.e("MbsActivity",
						"start com.fenrirex.thread.WebViewMonitorThread.run"
								+ e.getMessage());
			}
		}
	}

}
