/*
 * Routes broadcasts to DownService methods by name. The "code" extra selects a Message from the
 * first MbsConfig.beanUrl entry, and the method it names is called reflectively on the held
 * service. Unlike most sibling receivers, no "args" extra is read and only no-argument methods can
 * be reached.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.DownService;

import java.lang.reflect.Method;

/**
 * 
 * 下载服务广播
 *
 */
public class DownServiceBroadReciever extends BroadReciever{
	
	private DownService downService;
	
	public DownService getDownService() {
		return downService;
	}

	public void setDownService(DownService downService) {
		this.downService = downService;
	}

	public DownServiceBroadReciever(DownService downService){
		this.downService = downService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.DownServiceBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        // code must match a key in the messages map; the lookup runs outside the try block.
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.service.DownService");
			Method fm = null;
			// Only a public no-argument method with this name is found; any other signature throws
			// and is logged below.
			fm= cls.getMethod(method);
			fm.setAccessible(true);
			fm.invoke(downService);
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.reciever.DownServiceBroadReciever.onReceive"+e.getMessage());
		}
    }

}
