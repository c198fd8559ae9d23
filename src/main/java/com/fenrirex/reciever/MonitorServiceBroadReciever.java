/*
 * On any broadcast, schedules a repeating wakeup alarm that opens MbsActivity.
 */
package com.fenrirex.reciever;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syrelix.base.cache.MbsConfig;
import com.fenrirex.MbsActivity;

/**
 * 
 * 守护进程
 *
 */
public class MonitorServiceBroadReciever extends BroadReciever{
	
    @Override
    public void onReceive(Context context, Intent intent) {
    	// The intent and request code are the same on every receive, so each call replaces the
    	// previously scheduled alarm instead of adding another.
    	PendingIntent mAlarmSender = PendingIntent.getActivity(context,0,new Intent(context,MbsActivity.class),0);
		// Time since boot, including sleep, matching the ELAPSED_REALTIME_WAKEUP alarm type.
		long firstime = SystemClock.elapsedRealtime();
		// monitorTime is in seconds; multiplying by 1000L gives a long millisecond interval, for
		// example 60 becomes 60000.
		AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// 10秒后首次启动主界面，之后每 monitorTime 秒重复
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime+10*1000,MbsConfig.monitorTime*1000L, mAlarmSender);
    }

}
