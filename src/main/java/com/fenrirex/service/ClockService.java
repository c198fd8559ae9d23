/*
 * Loads its parameter list and registers its broadcast receiver when created. On bind, or when
 * ClockSwitching is called, it asks UiUtils.ClockUi whether the clock display has finished. If it
 * has, it broadcasts the action text stored under the "ClockOver" parameter.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.fenrirex.playerUtil.UiUtils;
import com.fenrirex.reciever.ClockServiceBroadReciever;

public class ClockService extends BaseService {

	public ClockServiceBroadReciever receiver = new ClockServiceBroadReciever(this);

	@Override
	public void onCreate() {
		Log.i("MbsActivity", "start com.fenrirex.service.ImageService.onCreate");
		setParamList(this.getClass());
		registerBroadcastReceiver(this.getClass(),receiver);
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MbsActivity", "start com.fenrirex.service.ImageService.onBind");
		ClockUI();
		return null;
	}

	// 控制切换情况动作
	public void ClockUI() {
		boolean isClockOver = UiUtils.ClockUi();
		// 播放器标志
		if (isClockOver) {
			// paramList is filled by setParamList in onCreate. This lookup therefore depends on
			// onCreate having run and on a "ClockOver" entry existing.
			String action = paramList.get("ClockOver").getText();
			AndroidUtil.sendBroadcast(action);
		}
	}

	public void ClockSwitching() {
		ClockUI();
	}
}
