/*
 * Runs the heartbeat from a service. Each call that reaches onBind starts a new HeartbeatThread,
 * stores it in ApplicationContent.heartbeatThread in place of any earlier reference, and returns
 * no binder.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.util.Log;
import com.fenrirex.playerCache.ApplicationContent;
import com.fenrirex.reciever.HeartbeatServiceBroadReciever;
import com.fenrirex.thread.HeartbeatThread;

/**
 *@ClassName: HeartbeatService
 *@Description: 心跳服务
 */
public class HeartbeatService extends BaseService
{
    /**
     * Given this service, and registered in onCreate through the base class.
     */
    public HeartbeatServiceBroadReciever receiver=new HeartbeatServiceBroadReciever(this);
   
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("MbsActivity", "start com.fenrirex.service.HeartbeatService.onCreate");
        setParamList(this.getClass());
        registerBroadcastReceiver(this.getClass(), receiver);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("MbsActivity", "start com.fenrirex.service.HeartbeatService.onBind");
        HeartbeatThread heartbeatthread=new HeartbeatThread();
        heartbeatthread.start();
        ApplicationContent.heartbeatThread=heartbeatthread;
        return null;
    }
   
}
