/*
 * Watches every registered player on a background thread and asks any player that has stopped to
 * move on. The thread loops until onDestroy clears isRun: each pass reads the MonitorTime setting,
 * sleeps that many seconds, then scans ApplicationContent.mapBasePlayer for players whose isRun()
 * is false. Each stopped player's key is posted to h, so the monitor thread never calls the player
 * itself. When h handles the message, next looks the key up again and calls next() on that player.
 */
package com.fenrirex.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.util.Log;
import com.fenrirex.handler.MHandler;
import com.fenrirex.player.BasePlayer;
import com.fenrirex.playerCache.ApplicationContent;

import java.util.Iterator;
import java.util.Map;

public class MonitorService extends Service {

    /**
     * Written from onDestroy and read by the monitor thread, hence volatile; the loop checks it
     * only at the top, so the thread ends after finishing its current sleep and scan, up to
     * monitorTime seconds later.
     */
    private volatile boolean isRun = true;
    /**
     * Each message carries one player key in obj; handling it passes that key to next, away from
     * the monitor thread.
     */
    Handler h = new MHandler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.i("MbsActivity", "start com.fenrirex.service.MonitorService.Handler");
            next(msg.obj);
        }
    };
    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MbsActivity", "start com.fenrirex.service.MonitorService.onCreate");

        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("MbsActivity", "start com.fenrirex.service.MonitorService.onCreate");

        new Thread(){
            @Override
            public void run() {
                while (isRun) {
                    // The map reference is taken before the sleep, so the scan after waking walks
                    // this reference, not whatever the field holds then.
                    Map<String, BasePlayer> playerMap = ApplicationContent.mapBasePlayer;

                    // Falls back to 60 seconds when MonitorTime is absent or not an integer; it is
                    // re-read every pass, so a changed setting applies from the next cycle, e.g.
                    // "30" gives sleep(30000).
                    int monitorTime = 60;
                    if(MbsConfig.initParam.get("MonitorTime")!=null)
                    {
                        try {
                            monitorTime = Integer.parseInt(MbsConfig.initParam.get("MonitorTime").getText());
                        }catch (Exception e)
                        {
                            Log.e("MbsActivity", "start com.fenrirex.service.MonitorService.onCreate.monitorTime" + monitorTime + e.getMessage());
                        }
                    }

                    try {
                        // An interrupt only cuts this wait short and is logged; the loop still
                        // scans and carries on.
                        sleep(monitorTime*1000);
                    }catch (InterruptedException e)
                    {
                        Log.e("MbsActivity", "start com.fenrirex.service.MonitorService.onCreate.sleep" + monitorTime + e.getMessage());
                    }
                    if(playerMap != null)
                    {
                        Iterator iterator = playerMap.keySet().iterator();
                        while(iterator.hasNext())
                        {
                            Object key = iterator.next();
                            BasePlayer basePlayer = playerMap.get(key);
                            // No state is kept between passes, so a player that stays stopped is
                            // reported again on every cycle.
                            boolean run = basePlayer.isRun();
                            if(!run)
                            {
                                Log.e("MbsActivity", "start com.fenrirex.service.MonitorService.PlayerERROR" + String.valueOf(basePlayer.getClass()));
                                Message msg = new Message();
                                msg.obj = key;
                                h.sendMessage(msg);
                            }
                        }
                    }
                }
            }
        }.start();
    }


    @Override
    public void onDestroy() {
        // The monitor thread is not interrupted, so it may still run one more scan after the
        // service is destroyed.
        isRun = false;
        super.onDestroy();
    }

    /**
     * Looks the key up in the map current at handling time, which need not be the one that was
     * scanned; a player that is no longer there is skipped.
     */
    public void next(Object key) {
        Log.i("MbsActivity", "start com.fenrirex.service.MonitorService.next");

            BasePlayer basePlayer = ApplicationContent.mapBasePlayer.get(key);
            if (basePlayer != null) {
                basePlayer.next();
            }
    }
}
