/*
 * Base receiver whose onReceive only logs; every subclass calls it first and then does its own
 * dispatch.
 */
package com.fenrirex.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syrelix.base.util.Log;

/**
 * 
 * 广播父类
 *
 */
public class BroadReciever extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("MbsActivity", "start com.fenrirex.reciever.BroadReciever.onReceive");
    }

}
