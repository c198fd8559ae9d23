/*
 * Analog clock view tagged with its player's id. stop sets it GONE, which hides it and frees its
 * layout space but leaves it attached to its parent.
 */
package com.syrelix.base.view;

import android.content.Context;
import android.widget.AnalogClock;

/**
 * 时钟视图：显示当前时间的表盘
 */
public class ClockView extends AnalogClock {
	private String playerId;

	public ClockView(Context context) {
		super(context);
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	/**
	 * 时钟不再显示
	 */
	public void stop() {
		setVisibility(GONE);
	}
}
