/*
 * Routes broadcasts to FlashService methods by name. The "code" extra selects a Message from the
 * first MbsConfig.beanUrl entry, and the method it names is invoked reflectively on the held
 * service, with the "args" array when it has elements.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.FlashService;

import java.lang.reflect.Method;

/**
 * 
 * 超文本播放器广播
 *
 */
public class FlashServiceBroadReciever extends BroadReciever{
	
	private FlashService flashService;
	
	public FlashService getFlashService() {
		return flashService;
	}

	public void setFlashService(FlashService flashService) {
		this.flashService = flashService;
	}

	public FlashServiceBroadReciever(FlashService flashService){
		this.flashService = flashService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.FlashServiceBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        String[] args = intent.getStringArrayExtra("args");
        // code must be a key in the messages map; this lookup runs before the try block.
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.service.FlashService");
			Method fm = null;
			// Example: args {"x","y"} looks up method(String[]) and passes both strings in one
			// array; an empty array looks up the no-argument method.
			if(args.length>0){
				fm= cls.getMethod(method, String[].class);
			}else{
				fm= cls.getMethod(method);
			}
			fm.setAccessible(true);
			if(args.length>0){
				fm.invoke(flashService,(Object)args);
			}else{
				fm.invoke(flashService);
			}
		} catch (Exception e) {
			// Logs and prints failures such as a missing method or an exception from the called
			// method.
			Log.e("MbsActivity", "start com.fenrirex.reciever.FlashServiceBroadReciever.onReceive"+e.getMessage());
			 e.printStackTrace();
		}
    }

}
