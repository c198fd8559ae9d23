/*
 * Runs the download machinery as an Android service. On creation, and whenever one of the three
 * start methods is called, it builds the worker classes named by the DownMainThread and
 * DownProgressThread beans by reflection, starts them, and keeps them in MbsConfig so later calls
 * reuse them. Each start method first records which kind of download is running. downComplete
 * reads that kind once the thread counters match and picks the follow-up broadcast. stopDownThread
 * raises a stop flag on the worker and on this service, which keeps downComplete silent until a
 * start method clears it.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.os.IBinder;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.Bean;
import com.syrelix.base.entity.Param;
import com.syrelix.base.util.AndroidUtil;
import com.syrelix.base.util.Log;
import com.syrelix.base.util.Util;
import com.fenrirex.reciever.DownServiceBroadReciever;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

public class DownService extends BaseService
{
    //修改下载后调用的广播
    private static String billType ="filedb";

    /**
     * Given this service when constructed, and registered in onCreate through the base class.
     */
    DownServiceBroadReciever broadReciever = new DownServiceBroadReciever(this);
    /**
     * Set to 1 only by stopDownThread, after the worker's stop field was written, and back to 0 by
     * each start method; downComplete does nothing while it is 1.
     */
    private int stop = 0;
    @Override
    public void onCreate()
    {
        super.onCreate();
        //注册并获取传递过来的参数
        setParamList(this.getClass());
        //注册广播
        registerBroadcastReceiver(this.getClass(), broadReciever);

        // Workers are only created here when Util.checkDownFileList reports true; otherwise only
        // the final log line runs.
        if(Util.checkDownFileList()){
            Log.i("MbsActivity","start com.fenrirex.service.DownService.onCreate");
            // The DownMainThread bean gives the worker class name through getClass_ and the values
            // to write onto the worker's fields; it is read from the shared MbsConfig.beans map.
            Bean bean = MbsConfig.beans.get("DownMainThread");
            Class<?> clazz;
            try
            {
                Object obj;
                // A worker already kept in MbsConfig.downThread is left running; a new one is
                // built only when none exists.
                if(null==MbsConfig.downThread){
                    // continueDownFile is added to the bean's parameters as "1" before setParam
                    // runs, so the new worker gets that field set along with the configured ones;
                    // the start methods do not add it themselves.
                    bean.getParams().put("continueDownFile", new Param("continueDownFile","1"));
                    clazz=Class.forName(bean.getClass_());
                    // newInstance needs an accessible no-argument constructor; any failure lands
                    // in the catch blocks below.
                    obj=clazz.newInstance();
                    setParam(obj,bean);
                    // start is looked up as a public no-argument method. The object is stored in
                    // MbsConfig.downThread only after start returned, so a failure leaves the
                    // field null and the next call tries again.
                    clazz.getMethod("start").invoke(obj);
                    MbsConfig.downThread=obj;
                }
                // The progress worker is optional: with no DownProgressThread bean nothing more
                // happens. Unlike the main worker, it gets no fields written from its bean.
                bean = MbsConfig.beans.get("DownProgressThread");
                //有启动参数
                if(bean!=null){
                    if(MbsConfig.downProgressThread==null){
                        clazz=Class.forName(bean.getClass_());
                        obj=clazz.newInstance();
                        clazz.getMethod("start").invoke(obj);
                        MbsConfig.downProgressThread=obj;
                    }
                }
            }
            catch (ClassNotFoundException e)
            {
                // Every reflection failure is logged and swallowed, so onCreate finishes and the
                // service stays up even when no worker could be started.
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (IllegalAccessException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (InstantiationException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (SecurityException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (NoSuchFieldException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (NoSuchMethodException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (IllegalArgumentException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
            catch (InvocationTargetException e)
            {
                Log.e("MbsActivity", "start com.fenrirex.service.DownService.onCreate"+e.getMessage());
            }
        }
        // Logged whether or not any worker was started.
        Log.i("MbsActivity","start com.fenrirex.service.DownService.onCreate");
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        // Returns no binder, so a bindService caller gets no interface to this service.
        Log.i("MbsActivity","start com.fenrirex.service.DownService.onBind");
        return null;
    }


    /**
     *@Description: 将bean对象中的参数转换为对象参数
     *@param o
     *@param bean
     *@return void
     *@throws SecurityException
     *@throws NoSuchFieldException
     *@throws IllegalArgumentException
     *@throws IllegalAccessException
     */
    public static void setParam(Object o,Bean bean) throws SecurityException, NoSuchFieldException,
    IllegalArgumentException, IllegalAccessException
    {
        // Each parameter is written onto the field named by Param.getName, not by the map key, as
        // its String text. getDeclaredField sees only fields declared by the object's own class,
        // not inherited ones, and setAccessible lets private fields be written.
        Log.i("Util", "start com.fenrirex.service.DownService.setParam"+String.valueOf(o.getClass()));
        Field f = null;
        Param param = null;
        Iterator<String> it = bean.getParams().keySet().iterator();
        String s = null;
        while(it.hasNext())
        {
            s = it.next();
            param = bean.getParams().get(s);
            // A name with no such field throws NoSuchFieldException and ends the loop, leaving
            // fields already set in place; a field that cannot hold a String throws
            // IllegalArgumentException. For example, the continueDownFile parameter added in
            // onCreate sets the worker's continueDownFile field to the String "1".
            f = o.getClass().getDeclaredField(param.getName());
            f.setAccessible(true);
            f.set(o, param.getText());
        }
    }
    
    /**
     *@Description: 下载完成后执行的方法
     *@return void
     */
    public void downComplete(){
        //判断是否下载完成
        if(MbsConfig.closeThreadSize==MbsConfig.openThreadSize&&1!=stop)
        {
            //将线程数置为0
            MbsConfig.closeThreadSize=0;
            //将发送状态置为0
            MbsConfig.sendState=0;
            // Completion means every opened thread has closed (closeThreadSize equals
            // openThreadSize) and no stop was requested. The counters and send state are reset
            // before this thread runs, and the move, broadcasts and cleanup happen off the
            // caller's thread, for the download type of this moment.
            final String type = billType;
            new Thread(){
                // Steps run in order on this thread: the [DownloadComplete] message first for
                // every type, then at most one type branch, then file removal.
                public void run(){
                    //发送消息
                    Util.sendMessage("[DownloadComplete]");
                    //将下载文件从完成文件夹下东西转移到素材路径
                    //若是下载播放清单
                    if("filedb".equals(type))
                    {
                        // For a play-list download the files are moved first, and 8888 with "1" is
                        // broadcast only when Util.fileMove reports success; a failed move sends
                        // nothing.
                        boolean f = Util.fileMove();
                        if (f)
                        {
                            AndroidUtil.sendBroadcast("8888","1");
                        }
                    }

                    //更新播放信息 fileInsert
                    if("fileInsert".equals(type)){
                        // An insert download moves no files and sends 8887 with "1".
                        AndroidUtil.sendBroadcast("8887","1");
                    }
                    //若是电子公告信息
                    if("efiledb".equals(type))
                    {
                        // A notice download sends 1507 with no second argument.
                        AndroidUtil.sendBroadcast("1507");
                    }

                    // Runs after whichever branch matched, also when the type matched none and
                    // after a failed move.
                    Util.RemoveFiles();
                };
            }.start();
        }
    }
    
    
    /**
     *@Description: 开启下载线程
     *@return void
     */
    public void startDownThread(){
        //修改下载后调用的广播
        billType ="filedb";
        //修改下载类型
        MbsConfig.downType="down_fileList";
        // billType and MbsConfig.downType are switched to the play-list kind before the worker is
        // touched, so a later downComplete takes the filedb branch.
        Log.i("MbsActivity","start com.fenrirex.service.DownService.startDownThread");
        // Clearing stop re-enables downComplete after an earlier stopDownThread.
        stop=0;
        Class<?> clazz;
        Object obj;
        Bean bean = MbsConfig.beans.get("DownMainThread");
        try
        {
            // With no worker yet, one is built as in onCreate, but without adding continueDownFile
            // to the bean.
            if(null==MbsConfig.downThread)
            {
                clazz=Class.forName(bean.getClass_());
                obj=clazz.newInstance();
                setParam(obj,bean);
                clazz.getMethod("start").invoke(obj);
                MbsConfig.downThread=obj;
            }else{
                obj=MbsConfig.downThread;
                // An existing worker is not restarted. Instead its declared field update is set to
                // the Integer 1, which is unboxed if the field is an int; setAccessible lets a
                // private field be written, and a worker class without this field throws
                // NoSuchFieldException.
                Field field=obj.getClass().getDeclaredField("update");
                field.setAccessible(true);
                field.set(obj, 1);
            }
            
          // This is the same optional progress worker as in onCreate, started at most once while
          // MbsConfig.downProgressThread holds it.
          bean = MbsConfig.beans.get("DownProgressThread");
           //有启动参数
           if(bean!=null)
           {
               if(MbsConfig.downProgressThread==null)
               {
                   clazz=Class.forName(bean.getClass_());
                   obj=clazz.newInstance();
                   clazz.getMethod("start").invoke(obj);
                   MbsConfig.downProgressThread=obj;
               }
           }
        }
        catch (ClassNotFoundException e)
        {
            // Failures are logged and swallowed; billType, downType and stop keep the values
            // already set above.
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (InstantiationException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (SecurityException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
    }

    /**
     *@Description: 开启插播下载线程
     *@return void
     */
    public void startInsertDownThread(){
        //修改下载后调用的广播
        billType ="fileInsert";
        //修改下载类型
        MbsConfig.downType="down_fileInsert";
        // The steps are the same as in startDownThread, except that billType becomes fileInsert
        // and downType down_fileInsert, so a later downComplete sends 8887 instead of moving
        // files.
        Log.i("MbsActivity","start com.fenrirex.service.DownService.startDownThread");
        stop=0;
        Class<?> clazz;
        Object obj;
        Bean bean = MbsConfig.beans.get("DownMainThread");
        try
        {
            if(null==MbsConfig.downThread)
            {
                clazz=Class.forName(bean.getClass_());
                obj=clazz.newInstance();
                setParam(obj,bean);
                clazz.getMethod("start").invoke(obj);
                MbsConfig.downThread=obj;
            }else{
                // A running worker is only flagged through update, whatever kind of download it
                // handled before.
                obj=MbsConfig.downThread;
                Field field=obj.getClass().getDeclaredField("update");
                field.setAccessible(true);
                field.set(obj, 1);
            }

            bean = MbsConfig.beans.get("DownProgressThread");
            //有启动参数
            if(bean!=null)
            {
                if(MbsConfig.downProgressThread==null)
                {
                    clazz=Class.forName(bean.getClass_());
                    obj=clazz.newInstance();
                    clazz.getMethod("start").invoke(obj);
                    MbsConfig.downProgressThread=obj;
                }
            }
        }
        catch (ClassNotFoundException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (InstantiationException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (SecurityException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
    }
    
    /**
     *@Description: 开启电子公告下载线程
     *@return void
     */
    public void startEDownThread(){
        //修改下载后调用的广播
        billType ="efiledb";
        //修改下载类型
        MbsConfig.downType="down_efiledb";
        // The steps are the same again, with efiledb and down_efiledb, so a later completion sends
        // 1507.
        Log.i("MbsActivity","start com.fenrirex.service.DownService.startDownThread");
        stop=0;
        Class<?> clazz;
        Object obj;
        Bean bean = MbsConfig.beans.get("DownMainThread");
       
        try
        {
            if(null==MbsConfig.downThread)
            {
                clazz=Class.forName(bean.getClass_());
                obj=clazz.newInstance();
                setParam(obj,bean);
                clazz.getMethod("start").invoke(obj);
                MbsConfig.downThread=obj;
            }else{
                // Here too a running worker is reused and flagged, not rebuilt from the bean's
                // fields.
                obj=MbsConfig.downThread;
                Field field=obj.getClass().getDeclaredField("update");
                field.setAccessible(true);
                field.set(obj, 1);
            }
            
            bean = MbsConfig.beans.get("DownProgressThread");
            //有启动参数
            if(bean!=null)
            {
                if(MbsConfig.downProgressThread==null)
                {
                    clazz=Class.forName(bean.getClass_());
                    obj=clazz.newInstance();
                    clazz.getMethod("start").invoke(obj);
                    MbsConfig.downProgressThread=obj;
                }
            }
            
        }
        catch (ClassNotFoundException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (IllegalAccessException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (InstantiationException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (SecurityException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (NoSuchMethodException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
        catch (InvocationTargetException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.startDownThread"+e.getMessage());
        }
    }
    
    
    /**
     *@Description: 结束下载程序
     *@return void
     */
    public void stopDownThread(){
        // Without a worker in MbsConfig.downThread nothing changes, including this service's own
        // stop flag.
        Log.i("MbsActivity","start com.fenrirex.service.DownService.stopDownThread");
        Object obj;
        Field field;
        try
        {
            if(null!=MbsConfig.downThread)
            {
                obj=MbsConfig.downThread;
                // The worker's declared field stop is set to the Integer 1 by reflection. The
                // worker stays in MbsConfig.downThread, so a later start method flags that same
                // object through update.
                field=obj.getClass().getDeclaredField("stop");
                field.setAccessible(true);
                field.set(obj, 1);
                // Set only after the field write succeeded, so if the worker has no stop field,
                // downComplete can still fire.
                stop=1;
            }
        }
        catch (IllegalAccessException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.stopDownThread"+e.getMessage());
        }
        catch (SecurityException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.stopDownThread"+e.getMessage());
        }
        catch (NoSuchFieldException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.stopDownThread"+e.getMessage());
        }
        catch (IllegalArgumentException e)
        {
            Log.e("MbsActivity", "start com.fenrirex.service.DownService.stopDownThread"+e.getMessage());
        }
    }
    
}
