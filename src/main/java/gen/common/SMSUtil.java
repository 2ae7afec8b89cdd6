package gen.common;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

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
         try {
             // the gateway is called from the server, so its account stays off the user's browser
             String url =  gateway+userName+to[i]+password+URLEncoder.encode(msg, "UTF-8");
             HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
             connection.getResponseCode();
             connection.disconnect();
         } catch (Exception e) {
             System.err.println("Exception in SMSUtil.sendSms -- " + e);
         }
      }
  }
  
  public static void sendSms(String msg,String to)    
   {           
        sendSms(msg, new String[] {to});
   }
    
}
