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
	 * Each call stops the running timer thread and starts another one using the playerId set at
	 * that moment.
	 */
	public void setPlayerTime(double playerTime) {
		stop();
		this.playerTime = playerTime;
		webViewMonitorThread = new WebViewMonitorThread(playerTime, playerId);
		if (webViewMonitorThread != null) {
			webViewMonitorThread.playerTime = playerTime;
			webViewMonitorThread.start();
		}
	}

	/**
	 * Interrupts the timer thread, so that it does not broadcast 1508.
	 */
	public void stop() {
		if (webViewMonitorThread != null) {
			webViewMonitorThread.interrupt();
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
			// Values of 1 second or less, including 0, fall back to 60 seconds.
			if (playerTime <= 1) {
				playerTime = 60;
			}
			try {
				sleep((long) (playerTime * 1000));
				AndroidUtil.sendBroadcast("1508", playerId);
			} catch (Exception e) {
				Log.e("MbsActivity",
						"start com.fenrirex.thread.WebViewMonitorThread.run"
								+ e.getMessage());
			}
		}
	}

}
