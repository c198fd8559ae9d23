/*
 * Shows an electronic notice as a floating overlay window. eMsgSwitching reads the msg.lst list
 * under MbsConfig.eplaylist into the shared baseModel and then calls addTextView. addTextView
 * removes any notice still on screen, adds a fresh ETextView to MbsActivity.wmManager, sized and
 * placed from the model, loads its image and starts it. eText_return takes the current view down
 * again, so view holds at most one notice at a time.
 */
package com.fenrirex.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.WindowManager;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.ETextView;
import com.fenrirex.MbsActivity;
import com.fenrirex.playerUtil.PlayerUtil;
import com.fenrirex.reciever.ETextServiceBroadReciever;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class ETextService extends BaseService{

    public ETextServiceBroadReciever receiver = new ETextServiceBroadReciever(this);
    /**
     * Reused across switches: every list entry is passed to PlayerUtil.initBaseModel with this
     * same object, and addTextView reads position, size, file, loop and speed from it.
     */
    MaterialModel baseModel = new MaterialModel();
    ETextView view = null;
    /**
     * Assigned only when an image was read. A missing file leaves the previous bitmap here, and
     * decodeStream gives null for data it cannot decode.
     */
    Bitmap bitmap = null;
    @Override
    public void onCreate()
    {
        super.onCreate();
        Log.i("MbsActivity","start com.fenrirex.service.ETextService.onCreate");
        setParamList(this.getClass());
        registerBroadcastReceiver(this.getClass(), receiver);
    }
    @Override
    public IBinder onBind(Intent intent)
    {
        Log.i("MbsActivity","start com.fenrirex.service.ETextService.onBind");
        return null;
    }

    /**
     * @Description: 电子公告切换接口
     */
    public void eMsgSwitching() {
        Log.i("MbsActivity","start com.fenrirex.service.ETextService.eMsgSwitching");
        List<String> dataList = PlayerUtil.contentList(new File(MbsConfig.eplaylist+"msg.lst"));
        for(int i=0;i<dataList.size();i++){
            PlayerUtil.initBaseModel(dataList.get(i),baseModel);
        }
        addTextView();
    }
    /**
     * @Description: 添加电子公告
     */
    public void addTextView(){
        Log.i("MbsActivity","start com.fenrirex.service.ETextService.addTextView");
        // a notice still shown gives way to the new one
        eText_return(null);
        view = new ETextView(MbsConfig.context);
        // The view is added with default parameters first, so that getLayoutParams returns the
        // window's object; that object is then filled in and applied by updateViewLayout at the
        // end.
        MbsActivity.wmManager.addView(view, new WindowManager.LayoutParams());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view
                .getLayoutParams();
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        lp.width = baseModel.getW();
        lp.height = baseModel.getH();
        lp.x = baseModel.getX();
        lp.y = baseModel.getY();
        lp.type = 8;
        lp.format = PixelFormat.RGBA_8888;
        // Not focusable and not touch modal: the overlay takes no key focus, and touches outside
        // it go to the windows behind.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        view.setLayoutParams(lp);
        // The image shares the notice file's name with a .png extension, e.g. "notice.txt" or
        // "notice" becomes "notice.png" under MbsConfig.sourcelist.
        int dot = baseModel.getF().lastIndexOf(".");
        String path=dot == -1 ? baseModel.getF() : baseModel.getF().substring(0, dot);
        path+=".png";
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(MbsConfig.sourcelist+path));
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Log.e("MbsActivity","start com.fenrirex.service.ETextService.addTextView"+e.getMessage());
        } finally {
            if(in!=null){
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("MbsActivity", "start com.fenrirex.service.ETextService.addTextView"+e.getMessage());
                }
            }
        }
        view.setmBitmap(bitmap);
        view.setTextViewWidth(baseModel.getW());
        view.setLoop(baseModel.getLoop());
        view.setSpeed(baseModel.getSpeed());
        view.init();
        view.start();
        MbsActivity.wmManager.updateViewLayout(view, lp);
    }
    /**
     * @Description: 电子公告播放完成后删除该View
     */
    public void eText_return(String[] msgPlayerId) {
        // The argument is ignored. view is set to null after removal, so a second call does
        // nothing.
        if(null!=view){
            view.stop();
            MbsActivity.wmManager.removeView(view);
            view = null;
        }
    }
}
