/*
 * Builds an on-screen text view for each text player and drives those players from broadcasts.
 * onCreate loads this service's parameter list and registers a receiver bound to it; each bind
 * then gives every player in ApplicationContent.mapMsgPlayer a new view and prepares it. Only when
 * every player succeeds is the "textOver" parameter sent as a broadcast. text_return advances one
 * player by id, searching the current players first and then ApplicationContent.oldPlayers.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.TextView;
import com.fenrirex.MbsActivity;
import com.fenrirex.player.TextPlayer;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.reciever.TextServiceBroadReciever;

import java.util.Map;
import java.util.Set;

public class TextService extends BaseService {

    /**
     * Holds this service so received broadcasts can call back into it; registered in onCreate.
     */
    public TextServiceBroadReciever receiver = new TextServiceBroadReciever(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MbsActivity", "start com.fenrirex.service.TextService.onCreate");
        // Must run before any bind, because TextUI reads "textOver" from paramList.
        setParamList(this.getClass());//初始化参数列表
        registerBroadcastReceiver(this.getClass(),receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MbsActivity", "start com.fenrirex.service.TextService.onBind");
        // Every bind builds a fresh set of views; views from earlier binds are not removed here.
        TextUI();
        return null;
    }

    public void TextUI() {
        boolean x = textUi();
        if(x){
            // Reached only when textUi prepared every player.
            String code = paramList.get("textOver").getText();
            AndroidUtil.sendBroadcast(code);
        }
    }

    public void msgSwitching() {
        TextUI();
    }

    /**
     * Tags the view with the player id, records it in MbsConfig.newTextViewList and adds it to the
     * window with default layout parameters.
     */
    public TextView getTextView(View view,String playerId)
    {
        TextView textView = new TextView(MbsConfig.context);
        textView.setPlayerId(playerId);
        MbsConfig.newTextViewList.add(textView);
        MbsActivity.wmManager.addView(textView,new WindowManager.LayoutParams());
        return textView;
    }
    /**
     * 文字块视图配置UI创建
     *
     * @return true/false
     */
    public boolean textUi() {
        Log.i("MbsActivity", "start com.fenrirex.util.UiUtils.textUi");
        View view = null;

        try {
            Set<Map.Entry<String, TextPlayer>> entrySet = ApplicationContent.mapMsgPlayer.entrySet();
            // The first exception ends the loop, so later players get no view, while views already
            // added stay on screen; the method then returns false.
            for (Map.Entry<String, TextPlayer> entry : entrySet) {
                TextPlayer textPlayer = entry.getValue();

                textPlayer.setView(getTextView(view,textPlayer.getId()));
                view = textPlayer.getView();

                textPlayer.prepare();

            }


            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("MbsActivity", "start com.fenrirex.util.UiUtils.textUi" + e.getMessage());
        }
        return false;
    }
    /**
     * Only textMsgId[0] is used as the id.
     */
    public void text_return(String[] textMsgId)
    {
        Log.i("MbsActivity", "start com.fenrirex.service.TextService.text_return");
        TextPlayer textPlayer = ApplicationContent.mapMsgPlayer.get(textMsgId[0]);//取出对应ID的播放器
        if(textPlayer==null) {
            // Falls back to a linear scan of oldPlayers by id and takes the first match, cast to
            // TextPlayer; if neither search finds one, nothing happens.
            for(int i = 0; i < ApplicationContent.oldPlayers.size(); i++)
                if(textMsgId[0].equals(ApplicationContent.oldPlayers.get(i).id)) {
                    textPlayer = (TextPlayer) ApplicationContent.oldPlayers.get(i);
                    break;
                }
        }
        if(textPlayer!=null)//判断是否存在
            textPlayer.next();
    }
}
