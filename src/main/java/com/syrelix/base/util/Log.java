/*
 * Appends tagged text lines to one log file under MbsConfig.LOG_PATH_SDCARD_DIR, opened once when
 * the class loads. The file is named after the load date, e.g. 2024-01-31.log style yyyy-MM-dd
 * plus .log, so a process that runs past midnight keeps writing to the first day's file. All three
 * methods share the one writer, flush after each line and swallow any error.
 */
package com.syrelix.base.util;

import com.syrelix.base.cache.MbsConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Log {  
	private static  OutputStreamWriter out = null;  
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
      
    static {  
        File path = new File(MbsConfig.LOG_PATH_SDCARD_DIR);
		String name = sdf.format(new Date())+".log";
		if (!path.isDirectory()) {
			path.mkdirs();
		}
		// The directory is created first so that opening the file for writing can succeed.
		File reportFile = new File(MbsConfig.LOG_PATH_SDCARD_DIR + File.separator  + name);              
		if (out == null) {         
			try {  
				// Append mode lets later starts on the same day add to the existing file; if
				// opening fails, out stays null and each later write throws inside its try and is
				// dropped.
				out = new  OutputStreamWriter( new FileOutputStream(reportFile, true));  
			} catch (FileNotFoundException e) {  
			} 
		}
    }  

  
    public static void i(String tag, String msg) {  
        try {                  
        	 out.write(tag + "====" + msg + "\n");    
			 out.flush();   
        } catch (Exception e) {  
        	  
        }  
    }  
  
    public static  void e(String tag, String msg) {  
        try {  
           
            // Error lines wrap the message in markers, e.g. tag====<ERROR>msg<ERROR>.
            out.write(tag + "====" +"<ERROR>"+ msg + "<ERROR>"+ "\n");  
            out.flush();   
        } catch (Exception ex) {  
        	 
        }  
    } 
    public static  void d(String tag, String msg) {  
        try {  
           
            // Same line format as i, with no marker.
            out.write(tag + "====" + msg + "\n");  
            out.flush();   
        } catch (Exception ex) {  
        	 
        }  
    } 
}
