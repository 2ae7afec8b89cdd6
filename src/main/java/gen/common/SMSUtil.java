package gen.common;

import com.sd.util.adf.ADFUtils;

/**
 * A class Contains methods that interact with SMS Gateway.
 */
public class SMSUtil {
    
  public SMSUtil() { }
    
  public static void sendSms(String msg,String[] to)    
  {           
    if (to == null || to.length == 0) {return;}
    String gateway = GenLib.getSMSGateway();
    String userName = GenLib.getSMSUserName();
    String password = GenLib.getSMSPassword();  
     for(int i=0; i<to.length; i++)
      {
         String url =  gateway+userName+to[i]+password+msg;
         ADFUtils.openUrlInNewWindow(url);
      }
  }
  
  public static void sendSms(String msg,String to)    
   {           
        String[] toValues = new String[1];
        toValues[0] = to;
        sendSms(msg,toValues);
   }
    
}
