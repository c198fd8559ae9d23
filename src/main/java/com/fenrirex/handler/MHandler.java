/*
 * A Handler subclass that writes an info log entry for every message it receives and then passes
 * the message to the default Handler handling.
 */
package com.fenrirex.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class MHandler extends Handler {
	public MHandler() {
		super();
	}
    public MHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {

    	Log.i("MbsActivity","start com.fenrirex.handler.MHandler.handleMessage");
        super.handleMessage(msg);
    }
}
