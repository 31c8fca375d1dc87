/*
 * Singleton file logger. init builds the only instance, opens a new log file named after
 * XMLConfig.LOGFOLDER plus a timestamp, and records the version. It must run after
 * XMLConfig.LOGFOLDER is set. log formats a timestamped line and sends it to the file once init
 * has run, or to standard error before that. destroy closes the file.
 */
package nordaZa.Util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Debug implements Serializable {
  private static Debug instance=null;
  
  public static String LOGFILE="";
  public static String EXT="log";

  private RandomAccessFile logFile=null;

  private Debug(){}
  
  public static synchronized Debug init(){
    if (instance==null) {
      instance=new Debug();
      
      LOGFILE=XMLConfig.LOGFOLDER+XMLConfig.SEPARATOR+"nordaza";
      // The stamp follows "nordaza" with no separator and has one-second resolution.
      String logpath=LOGFILE+(new SimpleDateFormat("yyyy-MM-dd_HH.mm.ss")).format(new Date())+"."+EXT;
      String status=instance.openFile(logpath);
      if (status!=null) {
        System.err.println("Cannot open file : "+logpath+","+status);
      }
      else {
        log(0,"nordaZa.Util.Debug",Conf.VERSION);
      }
    }
    return instance;
  }
  
  private String openFile(String logpath) {
    try { 
      // Mode "rw" creates the file if missing and writes from position 0.
      logFile=new RandomAccessFile(logpath,"rw"); 
    }
    catch (IOException ex) {
      return ex.getMessage();
    }
    return null; 
  }
  
  public static synchronized void log(int level,String caller,String message) {
    String s=(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")).format(new Date())
             +" "+caller+" => "+message+"\n";
    // Before init, lines go to standard error, so early messages are not lost.
    if (instance!=null) {
      instance.writeLog(s);
    }
    else {
      System.err.println(s);
    }
  }
  
  private String writeLog(String message){
    if (logFile!=null) {
      try { 
        logFile.writeBytes(message);
      }
      catch (IOException ex) {
        return ex.getMessage();
      }
    }
    else {
      // Without an open file the line goes to standard output; log ignores the returned text.
      System.out.println(message);
      return "Log file not opened";
    }
    return null;
  }

  public static void destroy() {
    if (instance!=null) {
      instance.closeFile();
    }
  }
  
  private String closeFile() {
    if (logFile!=null) {
      try { 
        logFile.close(); 
      }
      catch (IOException ex) {
        return ex.getMessage();
      }
    }
    else {
      return "Log file not opened";
    }
    return null;    
  }
  
}
