/*
 * Runs a TextService method chosen by a broadcast, using reflection. The intent's "code" extra
 * picks a Message from the first MbsConfig.beanUrl entry, and that Message names the method to
 * call on the service's runtime class. If the "args" string array is non-empty, it looks for a
 * method taking one String[] and passes it the array; otherwise it calls a no-argument method.
 * Errors from lookup or invocation are logged and go no further.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.TextService;

import java.lang.reflect.Method;

public class TextServiceBroadReciever extends BroadReciever {
	
	private TextService textService;
	
	
	public TextServiceBroadReciever(TextService textService){
		this.textService = textService;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.i("MbsActivity", "start com.fenrirex.reciever.TextServiceBroadReciever.onReceive");
		String code = intent.getStringExtra("code");
		String[] args = intent.getStringArrayExtra("args");
		Message msg = MbsConfig.beanUrl.get(0).getMessages().get(code);
		String methodName = msg.getMethod();
		Method method = null;
		try{
			Class<? extends TextService> cls = textService.getClass();
			if(args.length>0){
				// getMethod finds only public methods, inherited ones included, so the target must
				// be public with exactly one String[] parameter.
				method = cls.getMethod(methodName,new Class[]{String[].class});
			}else{
				method = cls.getMethod(methodName);
			}
			method.setAccessible(true);
			if(args.length>0){
				// Wrapping args in an Object[] hands the whole array over as the single parameter,
				// instead of spreading its strings across separate parameters.
				method.invoke(textService, new Object[]{args});
			}else{
				method.invoke(textService);
			}
		}catch(Exception e){
			Log.e("MbsActivity", "start com.fenrirex.reciever.TextServiceBroadReciever.onReceive" + e.getMessage());
			e.printStackTrace();
		}
	}

	public TextService getTextService() {
		return textService;
	}

	public void setTextService(TextService textService) {
		this.textService = textService;
	}
	
}
