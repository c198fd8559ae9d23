package com.fenrirex.thread;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.fenrirex.player.PlaybillAll;
import com.fenrirex.player.Playbill;

/**
 * 节目单计时线程：每秒计数，当前节目单的时间过后切换到下一个节目单（8888 "0"，插播为 8887 "0"），
 * 插播节目单的 InsertTime 到后回到普通节目单（8888 "1"）。时间为 0 时不切换（定时节目单除外，其时间为剩余秒数）。
 */
public class CalendarStartThread extends BaseThread {

	private volatile PlaybillAll playbillAll;

	/** 当前节目单已播放的秒数 */
	private volatile int index = 0;

	/** 整个节目单集合已播放的秒数 */
	private volatile int all_index = 0;

	/** 计时中的节目单及其开始时读取的播放时间 */
	private Playbill current = null;
	private double playerTime = 0;

	public CalendarStartThread(PlaybillAll playbillAll) {
		this.playbillAll = playbillAll;
	}

	public void setPlaybillAll(PlaybillAll playbillAll) {
		this.playbillAll = playbillAll;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setAll_index(int all_index) {
		this.all_index = all_index;
	}

	@Override
	public void run() {
		Log.i("MbsActivity", "start com.fenrirex.thread.CalendarStartThread.run");
		while (true) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			index++;
			all_index++;
			PlaybillAll all = playbillAll;
			Playbill now = all.now_Playbill;
			if (now != current) {
				current = now;
				// read when the playbill begins; a timed slot gives its whole seconds left, so the
				// switch comes in the second after they have passed, when the slot has ended
				playerTime = now == null ? 0 : now.getPlayerTime();
				index = 0;
			}
			// a timed slot is left even when its time left was 0 or less
			boolean timed = now != null && "1".equals(now.getType()) && !now.isDefault();
			try {
				if (all.getInsert() == 1 && all.getInsertTime() > 0 && all_index >= all.getInsertTime()) {
					restart();
					AndroidUtil.sendBroadcast("8888", "1");
				} else if ((playerTime > 0 || timed) && index > playerTime) {
					restart();
					AndroidUtil.sendBroadcast(all.getInsert() == 1 ? "8887" : "8888", "0");
				}
			} catch (Exception e) {
				Log.e("MbsActivity", "start com.fenrirex.thread.CalendarStartThread.run" + e.getMessage());
			}
		}
	}

	/**
	 * 切换后重新计时，并在下一秒重新读取节目单的播放时间
	 */
	private void restart() {
		index = 0;
		current = null;
	}
}
