/*
 * Routes broadcasts to HeartbeatService methods by name. The "code" extra selects a Message from
 * the first MbsConfig.beanUrl entry, and the method it names is called reflectively with no
 * arguments. No "args" extra is read.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.HeartbeatService;

import java.lang.reflect.Method;

/**
 * 
 * 心跳服务广播
 *
 */
public class HeartbeatServiceBroadReciever extends BroadReciever{
	
	private HeartbeatService heartbeatService;
	
	public HeartbeatService getHeartbeatService() {
		return heartbeatService;
	}

	public void setHeartbeatService(HeartbeatService heartbeatService) {
		this.heartbeatService = heartbeatService;
	}

	public HeartbeatServiceBroadReciever(HeartbeatService heartbeatService){
		this.heartbeatService = heartbeatService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.HeartbeatServiceBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        // code must match a key in the messages map; the lookup runs outside the try block.
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.service.HeartbeatService");
			Method fm = null;
			// Only a public no-argument method is looked up; a missing one throws
			// NoSuchMethodException, which is logged below.
			fm= cls.getMethod(method);
			fm.setAccessible(true);
			fm.invoke(heartbeatService);
		} catch (Exception e) {
			// Failures are only logged, without a stack trace.
			Log.e("MbsActivity", "start com.fenrirex.reciever.HeartbeatServiceBroadReciever.onReceive"+e.getMessage());
		}
    }

}
