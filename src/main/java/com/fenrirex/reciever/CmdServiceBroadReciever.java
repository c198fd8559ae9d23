/*
 * Routes broadcasts to CmdService methods by name. The "code" extra selects a Message from the
 * first MbsConfig.beanUrl entry, and its method name is invoked reflectively on the held service,
 * with the "args" array as the single argument when non-empty, or with no arguments otherwise.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.CmdService;

import java.lang.reflect.Method;

/**
 * 
 * 命令服务广播
 *
 */
public class CmdServiceBroadReciever extends BroadReciever{
	
	private CmdService cmdService;
	
	public CmdService getCmdService() {
		return cmdService;
	}

	public void setCmdService(CmdService cmdService) {
		this.cmdService = cmdService;
	}

	public CmdServiceBroadReciever(CmdService cmdService){
		this.cmdService = cmdService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.CmdServiceBroadReciever.onReceive");
        // code must match a key in the messages map; the lookup runs before the try block.
        String code = intent.getStringExtra("code");
        String[] args = intent.getStringArrayExtra("args");
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.service.CmdService");
			Method fm = null;
			// A non-empty array selects the String[] overload; an empty one selects the
			// no-argument method of the same name.
			if(args.length>0){
				fm= cls.getMethod(method, String[].class);
			}else{
				fm= cls.getMethod(method);
			}
			fm.setAccessible(true);
			if(args.length>0){
				fm.invoke(cmdService,(Object)args);
			}else{
				fm.invoke(cmdService);
			}
		}  catch (Exception e) {
			// Failures are only logged, without a stack trace.
			Log.e("MbsActivity", "start com.fenrirex.reciever.CmdServiceBroadReciever.onReceive"+e.getMessage());
		}
    }

}
