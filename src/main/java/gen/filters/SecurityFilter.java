/*
 * Guards requests behind a session user created through a single sign-on login. Each request opens
 * a connection to the SSO data source, which is closed in the finally block, and uses it to look
 * up the SSO redirect URL. A login request to index.jsp with a user name is authenticated through
 * GenLib.login. A successful login replaces the session, stores the user and department attributes
 * and redirects to the requested page. A failed login, or a request without a session user,
 * invalidates the session and redirects to the SSO URL.
 */
package gen.filters;

import com.sd.util.db.DBUtil;
import com.sd.util.web.CookiesUtil;

import gen.common.GenConstants;
import gen.common.GenLib;
import gen.common.UserInfo;

import java.io.IOException;
import java.sql.Connection;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SecurityFilter implements Filter
{
  /**
   * Set by init and cleared by destroy, but doFilter never reads it.
   */
  private FilterConfig _filterConfig = null;

  public void init(FilterConfig filterConfig) throws ServletException
  {
    _filterConfig = filterConfig;
  }

  public void destroy()
  {
    _filterConfig = null;
  }


  public void doFilter(ServletRequest request, ServletResponse response,
                       FilterChain chain)
    throws IOException, ServletException
  {
    UserInfo user = null;
    Connection con = null;
    
    // Must run before any getParameter call so parameters are decoded as UTF-8; once parameters
    // have been read it would have no effect.
    request.setCharacterEncoding("UTF-8");
    
    try
    {
      con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
      
      HttpServletRequest  req = (HttpServletRequest)request; 
      HttpServletResponse res = (HttpServletResponse)response;
      // Passing false avoids creating a session, so session may be null from here on, and each
      // helper below checks for null.
      HttpSession session = req.getSession(false);
      
      String context  = req.getContextPath();
      int userLanguage = 0;
      
      
      String uri       = req.getRequestURI();
      String userName  = req.getParameter(GenConstants.USER_NAME_PARAM_KEY);   // from the login parameter to sso.
      String systemId  = req.getParameter(GenConstants.APPLICATION_CODE_PARAM_KEY);   // from the login parameter to sso.
      String password  = req.getParameter(GenConstants.PASSWORD_PARAM_KEY);   // from the login parameter to sso.
      String departmentId  = req.getParameter(GenConstants.DEPARTMENT_PARAM_KEY);   // from the login parameter to sso.
      String groupId  = req.getParameter(GenConstants.GROUP_PARAM_KEY);   // from the login parameter to sso.
      String pageName  = req.getParameter(GenConstants.PAGE_PARAM_KEY);   // ---- page name 
      String ssoSystemURL = GenLib.getSystemURL(con,GenConstants.SSO_SYSTEM_ID);     // redirection system URL parameter to sso.
       
       // A non-numeric language parameter throws NumberFormatException, which the outer catch
       // wraps in a ServletException.
       if (req.getParameter(GenConstants.USER_LANGUAGE_PARAM_KEY) !=null )
       userLanguage  = Integer.parseInt(req.getParameter(GenConstants.USER_LANGUAGE_PARAM_KEY));   // user language to sso.

       if (pageName == null || pageName.trim().equals(""))
       pageName = "mainpage.jspx"; //if there is no page to redirect to use the main page instead
      
       String previousURL = null;
       
       if (session != null)
       previousURL = (String) session.getAttribute(context + "previousURL");
      
      // Entry pages skip both the previous-URL tracking and the direct-browse check below.
      if (uri.toLowerCase().endsWith("index.jsp")    
           || uri.toLowerCase().endsWith("userlogin.jspx") 
           || uri.toLowerCase().endsWith("mainpage.jspx") 
           || uri.toLowerCase().endsWith("portal.jsp") 
           || uri.toLowerCase().endsWith("loginportal.jspx") 
         )
      {
      }
      else
      {
          setPreviousURL(session, uri, context);
          
          // Only the last path segment is compared, so /ctx/faces/a.jspx followed by /ctx/x/a.jspx
          // both yield a.jspx and count as a reload.
          if (previousURL != null && uri != null && getPageFromURI(previousURL).equalsIgnoreCase(getPageFromURI(uri)))
          {
            // reloading the same page: no redirect
          }
          else
          {
              // If this is a direct jsp browse.
              String method = req.getMethod(); //get or post
              // A GET whose page parameter was absent or blank (defaulted to mainpage.jspx above)
              // counts as a direct browse and is sent back to SSO.
              if (method != null && method.toLowerCase().trim().equalsIgnoreCase("get") && pageName != null
                   && pageName.toLowerCase().equalsIgnoreCase("mainpage.jspx"))
              {
                invalidateSession(session);
                res.sendRedirect(ssoSystemURL);
        
                return;
              }
          }
      }
      
      // Login happens only on index.jsp with a non-blank user name; every other page relies on a
      // user already stored in the session.
      if (uri.toLowerCase().endsWith("index.jsp") && userName !=null && !userName.trim().equals(""))
       {
           try
           {
            user = GenLib.login(con,userName,password,systemId, groupId, departmentId, userLanguage);

              if (user == null)
              {
                invalidateSession(session);
                res.sendRedirect(ssoSystemURL);
                return;
              }
              else 
              {
                // The old session is invalidated and a new one is created, so the authenticated
                // user never keeps the pre-login session.
                invalidateSession(session);
                session = req.getSession(true);
                session.setAttribute(GenConstants.USER_KEY, user);
                CookiesUtil.addCookie(GenConstants.USER_COOKIE_KEY,userName);
                // ---- set department id to session 
                session.setAttribute("GlobalUserDepId", user.getCurrentDepartmentsFk());
                session.setAttribute("GlobalCurrDepName", user.getCurrentDepartmentDesc());
                res.sendRedirect(req.getContextPath()+"/faces/"+pageName);
                return;
              }
          }catch(Exception e)
          {
            e.printStackTrace();
            // Rethrown to the outer catch, which wraps it in a ServletException.
            throw e;
          }
      }

  
      // A session that already holds a user lets the request continue down the chain, with its URI
      // recorded first.
      if (session != null && session.getAttribute(GenConstants.USER_KEY) != null )
      {
        setPreviousURL(session, uri, context);
        chain.doFilter(request,response);
        return;
      }
      else if (session != null && session.getAttribute(GenConstants.USER_KEY) != null)
      {
        session = req.getSession(true);
        session.setAttribute(GenConstants.USER_KEY, user);
        
        chain.doFilter(request,response);
        setPreviousURL(session, uri, context);
        return;
      }
      else 
      {
          invalidateSession(session);
          
          res.sendRedirect(ssoSystemURL);
          
          return;
      }

    }
    catch(Exception e)
    {
      e.printStackTrace();
      throw new ServletException(e);
    }
    finally
    {
        DBUtil.close(con);
    }
  }

  private void setPreviousURL(HttpSession session, String uri, String context)
  {
    if (session != null)
    {
      // Uses the same context-prefixed key that doFilter reads back as previousURL.
      session.setAttribute(context + "previousURL", uri);
    }

  }



  /**
   * Returns the text after the last slash, e.g. "/ctx/faces/x.jspx" gives "x.jspx"; a URI without
   * a slash is returned unchanged and null stays null.
   */
  private String getPageFromURI(String uri)
  {
    if (uri == null)
    {
      return null;
    }
    if (uri.indexOf("/") < 0)
    {
      return uri;
    }
    return uri.substring(uri.lastIndexOf("/") + 1, uri.length());

  }

  // ---- Invalidate Session 
  private void invalidateSession(HttpSession session)
  {
    if (session != null)
    {
        session.invalidate(); 
    }
  }
}
