/*
 * Platform video view that carries its player's id and can be forced to a fixed measured size. It
 * starts a timer per play that broadcasts code 1509 with that id when the timer wakes.
 */
package com.syrelix.base.view;

import android.content.Context;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;

/**
 * 视频视图：按素材的宽高显示，播放时间到后以 1509 通知视频播放完毕
 */
public class VideoView extends android.widget.VideoView {
	private String playerId;
	private int videoWidth = 0;
	private int videoHeight = 0;

	public VideoView(Context context) {
		super(context);
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	/**
	 * 视频按素材的 w、h 显示
	 */
	public void setVideoScale(int x, int y, int width, int height) {
		// x and y are not stored; only the size reaches onMeasure, through requestLayout.
		this.videoWidth = width;
		this.videoHeight = height;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both sizes must be positive to take effect; with either at 0, normal measuring applies
		// and the parent's constraints are kept.
		if (videoWidth > 0 && videoHeight > 0) {
			setMeasuredDimension(videoWidth, videoHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Each call starts a new timer thread with the playerId set at that moment, like ImageView.
	 */
	public void setPlayerTime(double playerTime) {
		new VideoMonitorThread(playerTime, playerId).start();
	}

	class VideoMonitorThread extends Thread {
		double playerTime;
		String playerId;

		public VideoMonitorThread(double playerTime, String playerId) {
			this.playerTime = playerTime;
			// Copied at construction, so a later setPlayerId does not change which id this timer
			// reports.
			this.playerId = playerId;
		}

		@Override
		public void run() {
			Log.i("MbsActivity", "start com.syrelix.base.view.VideoMonitorThread.run");
			try {
				// A timer from an earlier call is not cancelled and still broadcasts when it
				// wakes. An interrupt goes to the catch, so nothing is sent.
				sleep((long) playerTime * 1000);
				AndroidUtil.sendBroadcast("1509", playerId);
			} catch (Exception e) {
				Log.e("MbsActivity", "start com.syrelix.base.view.VideoMonitorThread.run" + e.getMessage());
			}
		}
	}
}
