/*
 * Routes broadcasts to ClockService methods by name. onReceive reads the "code" extra, looks up
 * its Message in the first entry of MbsConfig.beanUrl, and reflectively calls the public method
 * that message names on the held service, passing the "args" array when it is non-empty. The
 * service instance comes from the constructor or the setter.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.ClockService;

import java.lang.reflect.Method;

/**
 * 
 * 时钟服务广播
 *
 */
public class ClockServiceBroadReciever extends BroadReciever{
	
	private ClockService clockservice;
	
	public ClockService getClockService() {
		return clockservice;
	}

	public void setClockService(ClockService clockservice) {
		this.clockservice = clockservice;
	}

	public ClockServiceBroadReciever(ClockService clockService){
		this.clockservice = clockService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.ClockServiceBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        // The intent is expected to carry an args array, possibly empty; its length decides which
        // method signature is looked up.
        String[] args = intent.getStringArrayExtra("args");
        // code must be a key in the messages map; this lookup and getMethod run before the try
        // block.
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.service.ClockService");
			Method fm = null;
			// Example: args {"a"} looks up method(String[]) and calls it with the whole array;
			// args {} looks up the no-argument method. The (Object) cast keeps invoke from
			// spreading the array into separate arguments.
			if(args.length>0){
				fm= cls.getMethod(method, String[].class);
			}else{
				fm= cls.getMethod(method);
			}
			fm.setAccessible(true);
			if(args.length>0){
				fm.invoke(clockservice,(Object)args);
			}else{
				fm.invoke(clockservice);
			}
		} catch (Exception e) {
			// Covers an unknown method name and any exception thrown by the called method.
			Log.e("MbsActivity", "start com.fenrirex.reciever.ClockServiceBroadReciever.onReceive"+e.getMessage());
			 e.printStackTrace();
		}
    }

}
