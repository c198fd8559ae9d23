/*
 * Renders text materials as a single-line bitmap and hands it to a scrolling TextView that sits in
 * its own window. prepare positions the window from the current material, loads the text with
 * getText and draws it through stringPic, which sizes the bitmap with getStatistic. prepare leaves
 * the view hidden, and start then applies loop, speed and play time and starts it. next advances
 * index with wrap-around and repeats the load, draw and configure steps before restarting. Text
 * comes from a local file under MbsConfig.sourcelist or, when a URL is set, from a feed whose
 * title elements are joined.
 */
package com.fenrirex.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.syrelix.base.cache.MbsConfig;
import com.syrelix.base.entity.MaterialModel;
import com.syrelix.base.util.Log;
import com.syrelix.base.view.TextView;
import com.fenrirex.MbsActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.List;

public class TextPlayer extends BasePlayer
{
  private StringBuffer sb = null;

  public TextPlayer()
  {
  }

  public TextPlayer(List<MaterialModel> list)
  {
    super(list);
  }

  public void start()
  {
    Log.i("MbsActivity", "start com.fenrirex.player.TextPlayer.start");
    // start sets only the timing options; bitmap, width and window layout come from prepare or
    // next.
    MaterialModel modelTemp = this.fileModel.get(this.index);
    TextView textview = (TextView)this.view;
    textview.setLoop(modelTemp.getLoop());
    
    textview.setSpeed(modelTemp.getSpeed());
    
    textview.setPlayerTime(modelTemp.getPlayTime());
    
    textview.start();
  }
  
  /**
   * Only logs, as pause and release also do; the view is not touched.
   */
  public void stop()
  {
    Log.i("MbsActivity", "start com.fenrirex.player.TextPlayer.stop");
  }

  public void pause()
  {
    Log.i("MbsActivity", "start com.fenrirex.player.TextPlayer.pause");
  }

  public void release()
  {
    Log.i("MbsActivity", "start com.fenrirex.player.TextPlayer.release");
  }

  public void prepare()
  {
    Log.i("MbsActivity", "start com.fenrirex.player.TextPlayer.prepare");
    MaterialModel model_material = this.fileModel.get(this.index);
    TextView textview = (TextView)this.view;
    // The cast requires the TextView to carry WindowManager.LayoutParams, and the updateViewLayout
    // call at the end is what applies these changes to the window.
    WindowManager.LayoutParams wmParams = (WindowManager.LayoutParams)textview.getLayoutParams();
    // LEFT|TOP gravity makes x and y offsets from the screen's top-left corner.
    wmParams.gravity = Gravity.LEFT | Gravity.TOP;
    wmParams.width = model_material.getW();
    wmParams.height = model_material.getH();
    wmParams.x = model_material.getX();
    wmParams.y = model_material.getY();
    // The window type is taken from the base player's z-index value.
    wmParams.type = super.getzIndex();
    wmParams.format = PixelFormat.RGBA_8888;
    // The window never takes key focus, and touches outside it pass to the windows behind.
    wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
    textview.setLayoutParams(wmParams);
    // Tabs become single spaces before the text is measured and drawn.
    String str = getText(model_material).toString().replaceAll("\t", " ");
    // The bitmap height equals the material height; it is null when the text is blank or drawing
    // fails.
    textview.setmBitmap(stringPic(str, model_material.getFontSize(), model_material.getH(), model_material.getColor(), model_material.getBackGround(), model_material.getFont()));
    textview.setTextViewWidth(model_material.getW());
    textview.init();
    // prepare leaves the view invisible, and no method in this class makes it visible again.
    textview.setVisibility(View.INVISIBLE);
    MbsActivity.wmManager.updateViewLayout(textview, wmParams);
    // Increments the shared MbsConfig.allOver counter once per prepare call.
    MbsConfig.allOver++;
  }

  /**
   * Returns the whole text as one line, or an empty buffer when neither a file nor a URL is
   * usable; after a read error, whatever was read before it is kept.
   */
  public StringBuffer getText(MaterialModel model)
  {
	  boolean rss = false;
    StringBuffer stringBuffer = new StringBuffer("");
    File file = null;
    // A null or blank file name leaves file null, so only a URL can then supply text.
    if((model.getF()!=null)&&!"".equals(model.getF().trim()))
    {
      file = new File(MbsConfig.sourcelist + model.getF());
    }
    InputStream fis = null;
    BufferedReader br = null;
    // With no existing file and no URL, the empty buffer is returned before any stream is opened.
    if(((file==null)||(!file.exists()))&&(model.getUrl()==null))
    {
      Log.e("MbsActivity", "start com.fenrirex.player.TextPlayer.msgImport file is not find");
      return stringBuffer;
    }
    try
    {
		// A non-null URL takes precedence over a local file, even when the file exists.
		if(model.getUrl()!=null)
		{
			rss = true;
			URL url = new URL(model.getUrl());
			if(url!=null)
			{
				fis = url.openStream();
			}
		}
		else
		{
			fis = new FileInputStream(file);
		}
      
      String coding = null;
      if(!rss)
      {
        // pick the encoding from the first two bytes (byte order mark)
        try
        {
          // The two bytes are combined big-endian; for example, bytes 0x12 then 0x34 give 0x1234.
          int p=(fis.read()<<8)+fis.read();

          switch (p) {
          case 61371:
                  coding="UTF-8";
                  break;
          case 65534:
                  coding="Unicode";
                  break;
          case 65279:
                  coding="Unicode";
                  break;
          default :
                  // Any other value of the first two bytes falls back to gbk.
                  coding="gbk";
                  break;
          } 
        }
        catch (IOException e) {
          e.printStackTrace();
        } 
        finally{
            // The probe stream is closed here, and the file is reopened from its first byte for
            // the actual read below.
            fis.close();
        }
      }
      else
      {
    	// Feeds are decoded as UTF-8 without probing any bytes.
    	coding = "utf-8";  
      }         	  

      if(!rss)
      {
    	br = new BufferedReader(new InputStreamReader(new FileInputStream(file),coding));
      }
      else
	  {
		br = new BufferedReader(new InputStreamReader(fis, coding));
	  }

      String line = br.readLine();
      while(line != null)
      {
        // readLine already strips line terminators, so lines are concatenated with nothing between
        // them.
        line = line.replaceAll("\n", "");
        stringBuffer.append(line);
        line = br.readLine();
      }


    }
    catch(FileNotFoundException ee)
    {
      Log.e("MbsActivity", "start com.fenrirex.player.TextPlayer.msgImport" + ee.getMessage());
    }
    catch(IOException ee)
    {
      Log.e("MbsActivity", "start com.fenrirex.player.TextPlayer.msgImport" + ee.getMessage());
    }
    finally
    {
      try
      {
        if(br != null) br.close();
        if(fis != null) fis.close();
      }
      catch(IOException ee)
      {
        Log.e("MbsActivity", "start com.fenrirex.player.TextPlayer.msgImport" + ee.getMessage());
      }

    }
	if(rss)
	{
	  // keep only the contents of the <title> elements of the feed
	  StringBuffer stringBufferTemp = new StringBuffer("");
	  // Each pass appends the text between one title pair, with no separator, then drops
	  // everything up to just past the closing tag. An unclosed title ends the search.
	  while(stringBuffer.indexOf("<title>")!=-1)
	  {
	    // Adding 7 skips the seven characters of the opening tag.
	    int start = stringBuffer.indexOf("<title>")+7;
	    int end = stringBuffer.indexOf("</title>", start);
	    if(end == -1) break;
	    stringBufferTemp.append(stringBuffer.substring(start, end));
	    // Adding 8 moves past the eight-character closing tag.
	    stringBuffer = new StringBuffer(stringBuffer.substring(end+8));
	  }
      return stringBufferTemp;
	}
	else
	{
	  return stringBuffer;
	}
  }

  /**
   * Draws txtcontext on one line into a transparent ARGB bitmap of height iheight, and returns
   * null for blank text or when any step throws, such as parseColor rejecting the colour string.
   */
  public Bitmap stringPic(String txtcontext, int pix, int iheight, String fontcolor, String bgcolor, String fontType)
  {
    Log.i("MbsActivity", "start com.fenrirex.util.Util.copyFile stringPic");
    Bitmap bitmap = null;

    try
    {
      if(!txtcontext.trim().equals(""))
      {
        // A font size of 0 means 28, and every positive size is then reduced by 10, so 0 draws at
        // 18 and 30 draws at 20.
        if(pix == 0) pix = 28;
        if(pix > 0) pix -= 10;
        int count = getStatistic(txtcontext);
        count = count * pix;
        // Bitmap width example: 5 units at pix 18 give 90, then 90*9/17 = 47, plus 15 = 62 pixels.
        count = count * 9 / 17 + 15;
        if((bgcolor != null) && (!bgcolor.equals(""))) { }
        // A missing font colour defaults to white.
        if(fontcolor == null || fontcolor.equals("")) fontcolor = "#FFFFFF";

        bitmap = Bitmap.createBitmap(count, iheight, Bitmap.Config.ARGB_8888);
        Canvas canvasTemp = new Canvas(bitmap);
        canvasTemp.drawColor(Color.TRANSPARENT);
        Paint p = new Paint();
        Typeface typeFace = Typeface.create("\u5b8b\u4f53", Typeface.BOLD);
        p.setColor(Color.parseColor(fontcolor));

        p.setTypeface(typeFace);
        p.setTextSize(pix);
        // The baseline centres the text vertically; for example, iheight 40 and pix 18 give
        // (22/2)+18 = 29.
        canvasTemp.drawText(txtcontext, 0, (iheight - pix) / 2 + pix, p);
      }
    }
    catch(Exception e)
    {
      Log.e("MbsActivity", "start com.fenrirex.util.Util.copyFile stringPic" + e.getMessage());
    }

    return bitmap;
  }

  static final String chineseRegex = "[\u4E00-\u9FA5]+";
  /**
   * A single character matching this class counts as one unit in getStatistic.
   */
  static final String specialCharacter = "[a-zA-Z0-9'\":;-_=+,.>~`、^<!@#$%^&*()/?\\[\\]{}\\\\]";
  public int getStatistic(String allStr)
  {
    Log.i("MbsActivity", "start com.fenrirex.util.Util.copyFile getStatistic");
    long countchar = 0L;
    int sam = 0;
    for(int i = 0; i < allStr.length(); i++)
    {
      if((allStr.substring(i, i + 1)).matches(specialCharacter))
      {      
        countchar += 1L;
      }
      else
      {
        // Each character that does not match, spaces included, counts as two units, except that
        // one in every run is counted as one and resets sam. The first run has ten characters at
        // two before the single, and later runs have nine.
        if(sam < 10)
          countchar += 2L;
        else
        {
          countchar += 1L;
          sam = 0;
        }
        sam++;
      }
    }

    int count = (int)countchar;
    // Adds a tenth, rounded down; for example, 25 becomes 27.
    return count + count / 10;
  }

  /**
   * Wraps to index 0 after the last material, so a one-item list replays the same material.
   */
  public void next()
  {
    Log.i("MbsActivity", "start com.fenrirex.player.TextPlayer.next");
    this.index += 1;
    if(this.index >= this.fileModel.size()) this.index = 0;
    TextView textview = (TextView)this.view;
    MaterialModel modelTemp = this.fileModel.get(this.index);
    String str = getText(modelTemp).toString().replaceAll("\t", " ");
    textview.setmBitmap(stringPic(str, modelTemp.getFontSize(), modelTemp.getH(), modelTemp.getColor(), modelTemp.getBackGround(), modelTemp.getFont()));
    textview.setLoop(modelTemp.getLoop());
    textview.setSpeed(modelTemp.getSpeed());
    textview.setPlayerTime(modelTemp.getPlayTime());
    textview.setTextViewWidth(modelTemp.getW());
    // init runs after the bitmap and width are set, as in prepare; the window layout is not
    // updated here, so position and size stay as prepare set them.
    textview.init();
    textview.start();
  }
}
