/*
 * Routes broadcasts to public methods of the held MbsActivity by name. The "code" extra selects a
 * Message from the first MbsConfig.beanUrl entry, and the method it names is called reflectively,
 * with the "args" array as its one argument when non-empty.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.MbsActivity;

import java.lang.reflect.Method;

/**
 * 
 * 主界面广播
 *
 */
public class MbsActivityBroadReciever extends BroadReciever{
	
	private MbsActivity mbsActivity;
	
	public MbsActivity getMbsActivity() {
		return mbsActivity;
	}

	public void setMbsActivity(MbsActivity mbsActivity) {
		this.mbsActivity = mbsActivity;
	}

	public MbsActivityBroadReciever(MbsActivity mbsActivity){
		this.mbsActivity = mbsActivity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.MbsActivityBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        String[] args = intent.getStringArrayExtra("args");
        // code must match a key in the messages map; the lookup runs before the try block.
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.MbsActivity");
			Method fm = null;
			// Example: args {"1"} looks up method(String[]); args {} looks up the no-argument
			// method.
			if(args.length>0){
				fm= cls.getMethod(method, String[].class);
			}else{
				fm= cls.getMethod(method);
			}
			fm.setAccessible(true);
			if(args.length>0){
				// The (Object) cast keeps invoke from spreading the array into separate arguments.
				fm.invoke(mbsActivity,(Object)args);
			}else{
				fm.invoke(mbsActivity);
			}
		}  catch (Exception e) {
			e.printStackTrace();
			Log.e("MbsActivity", "start com.fenrirex.reciever.MbsActivityBroadReciever.onReceive"+e.getMessage());
		}
    }

}
