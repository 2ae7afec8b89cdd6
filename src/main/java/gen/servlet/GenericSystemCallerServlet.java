package gen.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This is a Base Servlet used to call external Systems.
 * You may use this as a Base class for any custom implementation.
 * It renders the HTML Response Page, which is a Redirected URL.
 */
public class GenericSystemCallerServlet extends HttpServlet {
    private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

    public void init(ServletConfig config) throws ServletException {
        super.init(config);

    }
    public void doGet(HttpServletRequest request,
                      HttpServletResponse response)throws ServletException,
                                                          IOException {
        doPost(request,response);
    }
    
    /**
     * This method generates the Response Page.
     * @param response
     * @param paramatersMap
     * @param urlToRender
     * @param method
     * @throws ServletException
     * @throws IOException
     */
    public void callURL(HttpServletResponse response, Map paramatersMap,String urlToRender, String method) throws ServletException, IOException {
        response.setContentType(CONTENT_TYPE);
        PrintWriter out = response.getWriter();
        try{
            String parameters = "";
            
            if(paramatersMap != null){
              Iterator iter = paramatersMap.keySet().iterator();//get the Iterator over the parameters map
              while(iter.hasNext()){
                 Object key = iter.next();
                 Object value = paramatersMap.get(key);
                 if(value == null){
                   value = "";
                 }
               //Create the HTML form input parameters based on the map parameters keys and values
                 parameters = parameters + "  <input type=\"hidden\" name=\"" + escapeHtml(key) + "\" value=\""+ escapeHtml(value) + "\">\n";
              }
            
            }
            out.println("\n" + 
            "<html>\n" + 
            "<head>\n" + 
            "<title>Send Post Request</title>\n" + 
            //This script will autosubmit the page
            "<script type=\"text/javascript\">\n" + 
            "function formSubmit()\n" + 
            "{\n" + 
            "document.getElementById(\"sendPostRequest\").submit();\n" + 
            "}\n" + 
            "</script>\n" + 
            "</head>\n" + 
            "<body onload=formSubmit()>\n"+
            "<form name=\"sendPostRequest\" id=\"sendPostRequest\" \n" + 
            "      action=\"" + escapeHtml(urlToRender) + "\" method=\"" + escapeHtml(method) + "\">\n" + 
               parameters +
            "</form>\n" + 
            "</body>\n" + 
            "</html>\n");
            out.close();
        }catch(Exception e){
          e.printStackTrace();
        }
    }

    // Escapes a value for use inside an HTML attribute
    private static String escapeHtml(Object text) {
        return String.valueOf(text).replace("&", "&amp;").replace("\"", "&quot;")
                .replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

}
