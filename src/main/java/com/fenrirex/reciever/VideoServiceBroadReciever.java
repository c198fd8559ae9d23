/*
 * Relays broadcasts to VideoService by reflection. The "code" extra is looked up in the messages
 * of the first MbsConfig.beanUrl entry to get a method name. That name is resolved on the
 * service's runtime class: as a one-parameter String[] method when "args" has elements, or as a
 * no-argument method when it is empty. The method is then invoked on the held service. Exceptions
 * in this step are logged and printed, not rethrown.
 */
package com.fenrirex.reciever;

import android.content.Context;
import android.content.Intent;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Message;
import com.syrelix.base.util.Log;
import com.fenrirex.service.VideoService;

import java.lang.reflect.Method;

public class VideoServiceBroadReciever extends BroadReciever {

	private VideoService videoService;

	public VideoServiceBroadReciever(VideoService videoService) {
		this.videoService = videoService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		Log.i("MbsActivity","start com.fenrirex.reciever.VideoServiceBroadReciever.onReceive");
		String code = intent.getStringExtra("code");
		String[] args = intent.getStringArrayExtra("args");
		Message msg = MbsConfig.beanUrl.get(0).getMessages().get(code);
		String methodName = msg.getMethod();
		Method method = null;
		try {
			Class<? extends VideoService> cls = videoService.getClass();
			if (args.length > 0) {
				// Only a public method, declared or inherited, with a single String[] parameter
				// matches here. Any other signature throws NoSuchMethodException, which the catch
				// below handles.
				method = cls.getMethod(methodName, new Class[] { String[].class });
			} else {
				method = cls.getMethod(methodName);
			}
			method.setAccessible(true);
			if (args.length > 0) {
				// The array goes inside an Object[] so invoke treats it as one String[] argument
				// rather than as a list of separate arguments.
				method.invoke(videoService, new Object[] { args });
			} else {
				method.invoke(videoService);
			}
		} catch (Exception e) {
			Log.e("MbsActivity","start com.fenrirex.reciever.VideoServiceBroadReciever.onReceive" + e.getMessage());
			e.printStackTrace();
		}
	}

	public VideoService getVideoService() {
		return videoService;
	}

	public void setVideoService(VideoService videoService) {
		this.videoService = videoService;
	}

}
