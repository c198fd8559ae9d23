/*
 * Looks up which receiver class a message code points to in MbsConfig, then broadcasts the code
 * and its arguments as an Intent whose action is that class name.
 */
package com.syrelix.base.util;

import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;

public class AndroidUtil {
	public static void sendBroadcast(String code,String ...args){
		Log.i("MbsActivity", "start com.fenrirex.util.AndroidUtil.sendBroadcast" + " code="+code);
		String ref = MbsConfig.beanUrl.get(0).getMessages().get(code).getRef();
		String ref_class = "";
		// A service entry wins over a bean entry with the same ref; if neither matches, ref_class
		// stays empty and nothing is sent.
		if(MbsConfig.services.get(ref)!=null){
			ref_class = MbsConfig.services.get(ref).getClass_();
		}else if(MbsConfig.beans.get(ref)!=null){
			ref_class = MbsConfig.beans.get(ref).getClass_();
		}
		if(!Util.isNullOrEmpty(ref_class)){
			Intent intent = new Intent().setAction(ref_class); 
			intent.putExtra("code", code);
			intent.putExtra("args", args);		
			MbsConfig.context.sendBroadcast(intent); 
		}
		System.gc();
	}
}
