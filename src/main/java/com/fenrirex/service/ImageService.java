/*
 * Drives image playback from a service. Binding runs imageUI, which builds the image UI through
 * UiUtils.imageUi and, on success, broadcasts the code configured as imageOver. imgSwitching
 * repeats that step, and images_return advances the image player with the given id.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.fenrirex.player.ImgPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.playerUtil.UiUtils;
import com.fenrirex.reciever.ImageServiceBroadReciever;

/**
 *@ClassName: ImageService
 *@Description: 图片服务
 */
public class ImageService extends BaseService
{
    public ImageServiceBroadReciever receiver = new ImageServiceBroadReciever(this);

    @Override
    public void onCreate()
    {
        Log.i("MbsActivity", "start com.fenrirex.service.ImageService.onCreate");
        // 获取参数设置
        setParamList(this.getClass());
        // 注册广播
        registerBroadcastReceiver(this.getClass(), receiver);
        // Runs after the parameters are loaded and the receiver is registered, the reverse of the
        // order the other services here use.
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("MbsActivity", "start com.fenrirex.service.ImageService.onBind");
        imageUI();
        return null;

    }

    /**
     * @Description: 初始化图片UI;
     */
    public void imageUI()
    {
        boolean x = UiUtils.imageUi();
        if (x)
        {
            // Reads the imageOver entry that setParamList loaded in onCreate.
            String code = paramList.get("imageOver").getText();
            AndroidUtil.sendBroadcast(code);
        }
    }

    /**
     * @Description: 图片切换时调用此接口
     */
    public void imgSwitching()
    {
        imageUI();
    }

    /**
     * @param imgPlayerId
     * @Description: 返回前台，图片播放完毕
     */
    public void images_return(String[] imgPlayerId)
    {
        Log.i("MbsActivity", "start com.fenrirex.service.ImageService.images_return");
        // Only imgPlayerId[0] is used. A player missing from mapImgPlayer is searched for in
        // oldPlayers by id and cast to ImgPlayer, and with no match nothing is advanced.
        ImgPlayer p = ApplicationContent.mapImgPlayer.get(imgPlayerId[0]);
        // 通过map集合取不到播放器时，从旧播放器列表中查找
        if (null == p)
        {
            for (int j = 0; j < ApplicationContent.oldPlayers.size(); j++)
            {
                if (imgPlayerId[0].equals(ApplicationContent.oldPlayers.get(j).id))
                {
                    p = (ImgPlayer) ApplicationContent.oldPlayers.get(j);

                    break;
                }
            }
        }
        if(null!=p){
            p.next();
        }

    }
}
