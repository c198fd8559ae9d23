/*
 * Routes broadcasts to ImageService methods by name. The "code" extra selects a Message from the
 * first MbsConfig.beanUrl entry, and the method it names is invoked reflectively on the held
 * service, with the "args" array when it has elements.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.ImageService;

import java.lang.reflect.Method;

/**
 * 
 * 图片播放器广播
 *
 */
public class ImageServiceBroadReciever extends BroadReciever{
	
	private ImageService imageService;
	
	public ImageService getImageService() {
		return imageService;
	}

	public void setImageService(ImageService imageService) {
		this.imageService = imageService;
	}

	public ImageServiceBroadReciever(ImageService imageService){
		this.imageService = imageService;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
    	super.onReceive(context, intent);
    	Log.i("MbsActivity", "start com.fenrirex.reciever.ImageServiceBroadReciever.onReceive");
        String code = intent.getStringExtra("code");
        String[] args = intent.getStringArrayExtra("args");
        // code must be a key in the messages map; this lookup runs before the try block.
        Message message = MbsConfig.beanUrl.get(0).getMessages().get(code);
        String method = message.getMethod();
		try {
			Class<?> cls = Class.forName("com.fenrirex.service.ImageService");
			Method fm = null;
			// A non-empty args array selects method(String[]); an empty one selects the
			// no-argument method.
			if(args.length>0){
				fm= cls.getMethod(method, String[].class);
			}else{
				fm= cls.getMethod(method);
			}
			fm.setAccessible(true);
			if(args.length>0){
				// The (Object) cast passes the array as a single argument.
				fm.invoke(imageService,(Object)args);
			}else{
				fm.invoke(imageService);
			}
		} catch (Exception e) {
			Log.e("MbsActivity", "start com.fenrirex.reciever.ImageServiceBroadReciever.onReceive"+e.getMessage());
			 e.printStackTrace();
		}
    }

}
