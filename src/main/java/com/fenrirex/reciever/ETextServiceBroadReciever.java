/*
 * Routes broadcasts to ETextService methods by name. The "code" extra picks a Message from the
 * first MbsConfig.beanUrl entry, and the method it names is called reflectively on the held
 * service, with the "args" array when non-empty.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.ETextService;

import java.lang.reflect.Method;

/**
 * 
 * 文本服务广播
 *
 */
public class ETextServiceBroadReciever extends BroadReciever{
	
	private ETextService eTextService;
	
	
	public ETextService geteTextService() {
		return eTextService;
	}

	public void seteTextService(ETextService eTextService) {
		this.eTextService = eTextService;
	}

	public ETextServiceBroadReciever(ETextService eTextService){
		this.eTextService = eTextService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.TextServiceBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        // The args length picks between the String[] overload and the no-argument method.
        String[] args = intent.getStringArrayExtra("args");
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			// Uses the runtime class of the held instance, so public methods of a subclass are
			// also reachable; a null service throws here and is caught and logged.
			Class<?> cls = eTextService.getClass();
			Method fm = null;
			if(args.length>0){
				fm= cls.getMethod(method, String[].class);
			}else{
				fm= cls.getMethod(method);
			}
			fm.setAccessible(true);
			if(args.length>0){
				// The (Object) cast passes the array as one argument rather than spreading it.
				fm.invoke(eTextService,(Object)args);
			}else{
				fm.invoke(eTextService);
			}
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.reciever.TextServiceBroadReciever.onReceive"+e.getMessage());
			 e.printStackTrace();
		}
    }

}
