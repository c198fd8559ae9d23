/*
 * A service that reads no parameters and registers no receiver; creating it runs only the base
 * setup and a log line, and binding returns no binder.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.util.Log;

public class ExceptionService extends BaseService
{

    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("MbsActivity", "start com.fenrirex.service.ExceptionService.onCreate");

    }
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("MbsActivity", "start com.fenrirex.service.ExceptionService.onBind");
        return null;
    }

}
