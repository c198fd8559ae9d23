/*
 * Drives Flash playback from a service. Binding it runs flashUI, which builds the Flash UI through
 * UiUtils and, when that reports success, broadcasts the code configured as flashOver.
 * flashSwitching repeats that step, and flash_return advances the player whose id it is given.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.fenrirex.player.FlashPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.UiUtils;
import com.fenrirex.reciever.FlashServiceBroadReciever;

public class FlashService extends BaseService{
    
	 public FlashServiceBroadReciever receiver = new FlashServiceBroadReciever(this);
	 @Override
	 public void onCreate () 
	 {
		 super.onCreate();
		 Log.i("MbsActivity","start com.fenrirex.service.FlashService.onCreate");
	     setParamList(this.getClass());
	     registerBroadcastReceiver(this.getClass(),receiver);
	 }
	 @Override
	 public IBinder onBind(Intent intent)
	 {
		 Log.i("MbsActivity","start com.fenrirex.service.FlashService.onBind");
		 flashUI();
	     return null;
	 }
	
	 /**
	  * @Description: 初始化Flash UI;
	  */
	 public  void flashUI(){
	    	boolean x=UiUtils.flashUi();
	    	if(x){
				// paramList is filled by setParamList in onCreate, so this service needs a
				// flashOver entry configured.
				String code=paramList.get("flashOver").getText();
				AndroidUtil.sendBroadcast(code);
	  	    }
	 }
	
	 /**
	  * @Description: Flash播放完切换下一个
	  */
	 public   void flashSwitching() {
	    	flashUI();
	 }
	
	/**
	 * @param flashPlayerId
	 * @Description: Flash切换时调用此方法
	 */
	public  void flash_return(String[] flashPlayerId) {
		Log.i("MbsActivity","start com.fenrirex.service.ImageService.images_return");
		// Only flashPlayerId[0] is used. The id is looked up among the current players first;
		// otherwise the first entry in ApplicationContent.oldPlayers with that id is cast to
		// FlashPlayer, and with neither nothing happens.
		FlashPlayer p = ApplicationContent.mapFlashPlayer
                .get(flashPlayerId[0]);
                    // 通过map集合取不到播放器时，从旧播放器列表中查找
                   if (null == p) {
                       for (int j = 0; j < ApplicationContent.oldPlayers.size(); j++) {
                           if (flashPlayerId[0].equals(ApplicationContent.oldPlayers
                                   .get(j).id)) {
                               p = (FlashPlayer) ApplicationContent.oldPlayers
                                       .get(j);
                            
                               break;
                           }
                       }
                   }
                    if (null != p) {
                        p.next();
                    }
 
    }
}
