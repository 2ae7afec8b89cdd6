/*
 * Supplies the shared page chrome of an ADF/JSF application: logout and single-sign-on hand-off,
 * language and skin switching, per-screen privilege checks, menu highlighting, favorites, and
 * export of the current table to an Excel sheet. Most checks turn the current page name into a
 * screen name (lowercased, underscores removed) and compare it case-insensitively with screen ids
 * in the session user's privilege list or menu structure, both read through GenLib.getUserInfo.
 * Pages share state with this bean through session keys such as localeKey, myskin, tableId and
 * navFormKey, which must be set before the methods that read them run. Database work goes through
 * DBUtil, and commits go through ADFUtils or GenLib.
 */
package gen.common;

import com.aspose.cells.Cells;
import com.aspose.cells.Font;
import com.aspose.cells.License;
import com.aspose.cells.Style;
import com.aspose.cells.Workbook;
import com.aspose.cells.Worksheet;
import com.aspose.cells.XlsSaveOptions;
import com.sd.util.adf.ADFUtils;
import com.sd.util.adf.JSFUtils;
import com.sd.util.common.Util;
import com.sd.util.db.DBUtil;
import com.sd.util.web.CookiesUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.faces.application.NavigationHandler;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.adf.model.binding.DCIteratorBinding;
import oracle.adf.share.ADFContext;
import oracle.adf.view.rich.component.rich.data.RichColumn;
import oracle.adf.view.rich.component.rich.data.RichTable;
import oracle.adf.view.rich.component.rich.input.RichSelectOneChoice;
import oracle.adf.view.rich.component.rich.input.RichSelectOneRadio;
import oracle.adf.view.rich.event.DialogEvent;
import oracle.jbo.Row;
import oracle.jbo.uicli.binding.JUCtrlHierBinding;

import org.apache.myfaces.trinidad.model.CollectionModel;
import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;

/**
 * Implements Serializable, so the two map fields must also be serializable types if the container
 * serializes the bean with the session.
 */
public class BaseMenuBean extends BaseBean implements Serializable {

    /**
     * Created eagerly, so the getter returns null only after a caller passes null to the setter.
     */
    private ResourceBundleHashMap resourceLabelMap = new ResourceBundleHashMap();
    private SpecialPrivilegesHashMap specialPrivilegesMap = new SpecialPrivilegesHashMap();
       
    public BaseMenuBean() {
        super();
    }

    /**
     * Operation codes compared with equals in operationAllowed; each selects one flag on a
     * Privileges entry, and SELECT reads the query flag.
     */
    public static final String INSERT_OPERATION = "INSERT";
    public static final String UPDATE_OPERATION = "UPDATE";
    public static final String SELECT_OPERATION = "SELECT";
    public static final String DELETE_OPERATION = "DELETE";
    public static final String PRINT_OPERATION = "PRINT";
    
    /**
     * Delegates to GenLib; the instance form lets EL expressions call it on the bean.
     */
    public String getResourceLabel(String resourceId) {
        return GenLib.getResourceLabel(resourceId);
    }
    
    /**
     * Ends the session in a fixed order: discard pending ADF changes, stamp the logout time on the
     * newest open login record for this user and system, commit, and then, in finally, clear the
     * ADF session scope and invalidate the HTTP session.
     */
    public void sessionLogout() {
        try {
            // Rolled back first so that logging out does not save unsaved page edits.
            ADFUtils.rollback();

            // Picks the largest key among this user's rows for this system whose logout time is
            // still null, which is the latest login without a logout. With no such row max yields
            // SQL null, and the result then depends on DBUtil.getQueryResultAsInt.
            String lastAuditString =
                " select max(USER_LOGIN_LOG_PK) " +
                " from SSO_USER_LOGIN_LOG " +
                " where USERS_FK = " + GenLib.getUserId() +
                " and SYSTEMS_FK = " + GenLib.getSystemId() +
                " and LOGOUT_TIME_G is null";

            // The int result is widened to long and used only as the key in the update below.
            long lastAudit = DBUtil.getQueryResultAsInt(lastAuditString);

            String update =
                " update SSO_USER_LOGIN_LOG " +
                " set LOGOUT_TIME_G = current_timestamp " +
                " where USER_LOGIN_LOG_PK = " + lastAudit;

            // Matches on the primary key, so at most one row changes.
            DBUtil.executeDML(update);
            
               GenLib.commitWithoutMessage();
        } catch (Exception e) {
            // Errors are only printed, so a failed audit update does not stop the logout; the
            // finally block still clears the session.
            System.err.println("Exception in sessionLogout -- " + e);
        } finally {
            // Runs after success or failure alike. getSession(false) does not create a new session
            // just to invalidate it; a null session means there is nothing left to end.
            ADFContext.getCurrent().removeScope("sessionScope");
            FacesContext context = FacesContext.getCurrentInstance();
            HttpSession session = (HttpSession)context.getExternalContext().getSession(false);
            if (session != null) {
                session.invalidate();
            }
        }
    }

    /**
     * Reads the URL of the system with key 1 and redirects the browser there after sessionLogout
     * has cleared the session.
     */
    public String logout() {
        try {    
            // Read before sessionLogout runs, while the session still exists.
            String ssourlsql="select SYSTEM_URL from SSO_SYSTEMS where SYSTEMS_PK = 1";
           String ssourl=DBUtil.getQueryResultAsString(ssourlsql);
            sessionLogout();
            
            JSFUtils.getResponse().sendRedirect(ssourl);
              // responseComplete stops the JSF lifecycle so no view is rendered over the redirect,
              // and the null return means no navigation runs.
              FacesContext.getCurrentInstance().responseComplete();
              return null;
          } catch (Exception e) {
              // By this point sessionLogout may already have run; the exception is printed and
              // null returned.
              System.err.println("Exception in logout -- " + e);
              return null;
          }
    }

    /**
     * Reads the lang request parameter (for example lang=ar gives Locale("ar")), applies it to the
     * current view root and the session under localeKey, and writes it to a cookie. A missing
     * parameter makes new Locale(null) throw a NullPointerException before anything is stored.
     */
    public static String switchLanguage() {
        FacesContext context = FacesContext.getCurrentInstance();
        Map requestParams = context.getExternalContext().getRequestParameterMap();
        String lang = (String)requestParams.get("lang");
        // switch language
        Locale locale = new Locale(lang);
        // store on session and view root
        context.getViewRoot().setLocale(locale);
        JSFUtils.storeOnSession("localeKey", locale);
        
        // When the user switches language we should store the selected lang in the cookie for next time.
        CookiesUtil.addCookie(GenConstants.LANG_COOKIE_KEY,lang);
        // Returning null keeps the user on the same view.
        return null;
    }

    /**
     * Returns true whatever the privileges are; isUpdatePrivilegeAllowed is the variant that
     * checks the update flag.
     */
    public boolean isUpdateAllowed() {
        return true;
    }

    public boolean isUpdatePrivilegeAllowed() {
        return operationAllowed(UPDATE_OPERATION);
    }

    public boolean isInsertAllowed() {
        return operationAllowed(INSERT_OPERATION);
    }

    public boolean isDeleteAllowed() {
        return operationAllowed(DELETE_OPERATION);
    }

    public boolean isSelectAllowed() {
        return operationAllowed(SELECT_OPERATION);
    }

    public boolean isPrintAllowed() {
        return operationAllowed(PRINT_OPERATION);
    }


    public String getScreenName() {
        String jspName = JSFUtils.getJSPName();
        return getScreenName(jspName);
    }

    /**
     * Lowercases the page name and removes every underscore, so "Emp_Details" becomes
     * "empdetails"; a null page name gives the empty string.
     */
    public String getScreenName(String jspName) {
        if (jspName == null)
            return "";
        return jspName.toLowerCase().replaceAll("_", "");
    }


    /**
     * Returns true as soon as any privilege entry for the current screen has the requested
     * operation's flag set to "1". Entries for other screens, null flags and other values are
     * skipped, so several entries for one screen are OR-ed together. No user, a null or empty
     * privilege list, or an unknown operation name all give false. A null operation throws only
     * once an entry for the current screen is reached.
     */
    public boolean operationAllowed(String operation) {
        
        String screenName = getScreenName();
        UserInfo user = GenLib.getUserInfo();
        if (user == null) {
            return false;
        } else {
            if (user.getPrivilegesList() == null || user.getPrivilegesList().size() == 0)
                return false;
            else {
                // Flags are compared through toString, so a flag whose string form is exactly "1",
                // such as Integer 1 or BigDecimal 1, matches, but BigDecimal 1.0 ("1.0") does not.
                String COMPARE_VALUE = "1";
                for (int i = 0; i < user.getPrivilegesList().size(); i++) {
                    Privileges privileges = user.getPrivilegesList().get(i);
                    // The screen name is already lowercased, and equalsIgnoreCase also accepts ids
                    // stored in any case.
                    if (privileges.getScreenId() != null &&
                        privileges.getScreenId().equalsIgnoreCase(screenName)) {
                        if (operation.equals(UPDATE_OPERATION) && privileges.getUpdateFlag() != null &&
                            privileges.getUpdateFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        } else if (operation.equals(INSERT_OPERATION) && privileges.getInsertFlag() != null &&
                                   privileges.getInsertFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        } else if (operation.equals(DELETE_OPERATION) && privileges.getDeleteFlag() != null &&
                                   privileges.getDeleteFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        } else if (operation.equals(SELECT_OPERATION) && privileges.getQueryFlag() != null &&
                                   privileges.getQueryFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        } else if (operation.equals(PRINT_OPERATION) && privileges.getPrintFlag() != null &&
                                   privileges.getPrintFlag().toString().equals(COMPARE_VALUE)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    public boolean specialPrivilegeAllowed(String operation) {
        // Delegates to GenLib; the instance form lets EL call it on the bean.
        return GenLib.specialPrivilegeAllowed(operation);
    }


    /* Menu Properties  */
    public boolean isFirstVisible() {
        return false;
    }

    public boolean isPreviousVisible() {
        return false;
    }

    public boolean isNextVisible() {
        return false;
    }

    public boolean isLastVisible() {
        return false;
    }

    /**
     * Toolbar visibility getters return constants: navigation, find and execute are hidden, while
     * rollback, print and Excel are shown.
     */
    public boolean isRollbackVisible() {
        return true;
    }

    public boolean isFindVisible() {
        return false;
    }

    public boolean isExecuteVisible() {
        return false;
    }

    public boolean isPrintVisible() {
        return true;
    }

    public boolean isExcelVisible() {
        return true;
    }


    /**
     * Static check that only asks whether any privilege entry exists for pageName and ignores
     * every flag. Unlike operationAllowed, it compares pageName as given, without the lowercase
     * and underscore normalisation, though still case-insensitively.
     */
    public static boolean getUserScreenPrivilege(String pageName) {
        UserInfo user = GenLib.getUserInfo();
        if (user == null) {
            return false;
        } else {
            if (user.getPrivilegesList() == null || user.getPrivilegesList().size() == 0)
                return false;
            else {
                for (int i = 0; i < user.getPrivilegesList().size(); i++) {
                    Privileges privileges = user.getPrivilegesList().get(i);
                    if (privileges.getScreenId() != null &&
                        privileges.getScreenId().equalsIgnoreCase(pageName)) {
                        return true;
                    }
                }
                return false;
            }
        }
    }


    public String getDeleteIcon() {
        // Icon getters return application-relative paths, some under /dist/img and the rest under
        // /images.
        return "/dist/img/delete.svg";
    }
    
    public String getDownloadIcon() {
        return "/images/get_down.png";
    }
    
    public String getCreateInsertIcon() {
        return "/images/createInsert.png";
    }

    public String getCommitIcon() {
        return "/dist/img/save.svg";
    }

    public String getRollbackIcon() {
        return "/images/rollback.png";
    }

    public String getPreviousIcon() {
        return "/images/previous.png";
    }

    public String getFirstIcon() {
        return "/images/first.png";
    }

    public String getLastIcon() {
        return "/images/last.png";
    }

    public String getNextIcon() {
        return "/images/next.png";
    }

    public String getFindIcon() {
        return "/images/find.png";
    }

    public String getExecuteIcon() {
        return "/images/execute.png";
    }

    public String getPrintIcon() {
        return "/images/print.png";
    }

    public String getExcelIcon() {
        return "/images/excel.png";
    }
    
    public String getTranslationIcon() {
        return "/dist/img/translation.png";
    }
    
    /**
     * Deletes nothing itself: it queues the browser call openPopup() to run when this response
     * arrives, so the page's popup carries the confirmation. Returning null keeps the current
     * view.
     */
    public String genericDeleteAction() {
        FacesContext context = FacesContext.getCurrentInstance();
        ExtendedRenderKitService service = 
            Service.getRenderKitService(context, ExtendedRenderKitService.class);
        service.addScript(context, "openPopup();");
        
        return null;
    }    

    /**
     * Takes the target outcome stored under navFormKey and removes it so that it is used only
     * once. It commits on a "no" outcome and rolls back on "ok", then navigates to the stored
     * outcome with an empty from-action. Any other outcome leaves the transaction untouched but
     * still navigates.
     */
    public void confirmDialog(DialogEvent dialogEvent) {
        FacesContext context = FacesContext.getCurrentInstance();
        NavigationHandler nh = context.getApplication().getNavigationHandler();
          // getSession(true) creates a session when none exists, so removeAttribute below always
          // has a session to act on.
          HttpSession session = (HttpSession) context.getExternalContext().getSession(true);
          String navForm = (String) JSFUtils.getFromSession("navFormKey");
          session.removeAttribute("navFormKey");
        if (dialogEvent.getOutcome().toString().equals("no")) {
            // Commit
            ADFUtils.commit();
        } else if (dialogEvent.getOutcome().toString().equals("ok")) {
            // Rollback
            ADFUtils.rollback();
        }
          nh.handleNavigation(context, "", navForm);
    }

    /**
     * Compares the locale's string form exactly, so a locale with a country part, such as ar_SA,
     * counts as neither Arabic nor English in these two checks.
     */
    public boolean isArabicLang() {
        Object lang = JSFUtils.getLocale();
        return (lang != null && lang.toString().equals("ar"));
    }

    public boolean isEnglishLang() {
        Object lang = JSFUtils.getLocale();
        return (lang != null && lang.toString().equals("en"));
    }

    /* User Types Check */
    public boolean isAdminUser() {
        return GenLib.isAdminUser();
    }

    public boolean isSupervisor() {
        return GenLib.isSupervisor();
    }

    public boolean isOrdinaryUser() {
        return GenLib.isOrdinaryUser();
    }
    
    public boolean isADUsers() {
        return GenLib.isADUsers();
    }
    
    public String getServerURL(){
       return GenLib.getServerURL();
    }

    public String getReadOnlyStyle() {
        return "color: blue;";
    }

    public String getTodayDate() {
        // Formatted from the server clock on every call as day/month/four-digit year; the time
        // getter below uses 24-hour hours and minutes.
        return Util.formatDate(new Date(), "dd/MM/yyyy");
    }

    public String getTodayTime() {
        return Util.formatDate(new Date(), "HH:mm");
    }

    /**
     * Like the parameterless form, but takes the code directly and writes no cookie, so the choice
     * lasts only as long as the session; switchToEnglish and switchToArabic call it.
     */
    public static String switchLanguage(String lang) {
        FacesContext context = FacesContext.getCurrentInstance();
        // switch language
        Locale locale = new Locale(lang);
        // store on session and view root
        context.getViewRoot().setLocale(locale);
        JSFUtils.storeOnSession("localeKey", locale);
        return null;
    }
    public String getCurrentYear(){
     // Concatenating with the empty string turns the year into its decimal text.
     return ""+Util.getCurrentYear();   
    }
public BigDecimal getUserId(){
    return GenLib.getUserId();
}
    public int getSystemId(){
    return GenLib.getSystemId();
}
    public String skin1() {
        // Each skin action stores its number in session under myskin, so skin3 makes
        // getCurrentSkin return "SDstyle3".
        return changeSkin(1);
    }

    public String skin2() {
        return changeSkin(2);
    }

    public String skin3() {
        return changeSkin(3);
    }

    public String skin4() {
        return changeSkin(4);
    }

    public String skin5() {
        return changeSkin(5);
    }

    public String skin6() {
        return changeSkin(6);
    }

    public String skin7() {
        return changeSkin(7);
    }

    public String skin8() {
        return changeSkin(8);
    }

    public String skin9() {
        return changeSkin(9);
    }

    public String skin10() {
        return changeSkin(10);
    }

    public String changeSkin(int n) {
        // Stored as a boxed Integer and read back as an Object by getCurrentSkin.
        JSFUtils.storeOnSession("myskin", n);
        return null;
    }

    public String getCurrentSkin() {
        // If the lookup yields null because no skin was chosen, string concatenation gives
        // "SDstylenull".
        Object currentSkin = JSFUtils.getFromSession("myskin");
        return "SDstyle" + currentSkin;
    }

    public boolean isUserProfileVisible() {
        return false;
    }
    
    public boolean isActiveDirectory(){
        return GenLib.isADUsers();
       }
    
    /**
     * Builds an EL method expression from the current FacesContext's expression factory, for
     * example "#{bean.save}" with returnType Object and no parameter types. It must run during a
     * request, because it needs FacesContext.getCurrentInstance().
     */
    public static MethodExpression createMethodExpression(String expression,
                                                          Class<?> returnType,
                                                          Class<?>... parameterTypes) {

        FacesContext context = FacesContext.getCurrentInstance();
        ExpressionFactory expressionFactory =
            context.getApplication().getExpressionFactory();
        ELContext elContext = context.getELContext();
        return expressionFactory.createMethodExpression(elContext, expression, returnType,
                                                        parameterTypes);
    }
    
    public String getEmptyText(){
        // Wraps the label.noRows text in an HTML fragment styled red and bold; getAccessDeniedText
        // uses the same layout without the colour.
        String label=this.getResourceLabel("label.noRows");
        return "<html><span style='margin:10px;line-height: 40px;color: red;"
        +"font-weight: bold;'>"+label+"</html>";
    }
 
    public String getAccessDeniedText(){
        String label=this.getResourceLabel("label.accessDenied");
        return "<html><span style='margin:10px;line-height: 40px;'>"+label+"</html>";
    }
    
    public static String switchToEnglish(){
        return switchLanguage("en");
    }

     public static String switchToArabic(){
         return switchLanguage("ar");
     }



    /**
     * Changes the session user's menu structure in place and returns that same list. Every menu is
     * collapsed, non-favorite menus get the tree-view class, and the screen matching the current
     * page is marked active and disabled; its parent menu is opened unless that parent is the
     * favorites menu. Returns null when there is no user or the menu structure is null or empty.
     */
    public List<MainMenu>  getMenuData(){
        UserInfo user=GenLib.getUserInfo();
        List<MainMenu> mainMenuList=null;

           if(user == null || user.getMenuStructure() == null || user.getMenuStructure().size()==0){
                   return mainMenuList;
               }
           
           mainMenuList=user.getMenuStructure();
           
           MainMenu mainMenu=null;
           Screens screen=null;
           List<Screens> screensList=null;
           String viewId=getScreenName();
           for(int i=0;i<mainMenuList.size();i++){
                mainMenu=mainMenuList.get(i);
                // Reset on every call because these objects stay in the session; without the
                // reset, a menu opened for an earlier page would stay open.
                mainMenu.setDisclosed("0");
                if(!(mainMenu.getMenuPk().intValue()==GenConstants.FAVORITE_MENU_PK)){
                        mainMenu.setMenuClass("nav-item has-treeview");    
                    }
                
                screensList = mainMenu.getScreensList();
                for(int j=0;j<screensList.size();j++){
                    screen = screensList.get(j);
                    // viewId is the normalised screen name, for example "Emp_List" becomes
                    // "emplist", compared case-insensitively with each screen id.
                    if(viewId.equalsIgnoreCase(screen.getScreenId())
                        && !(mainMenu.getMenuPk().intValue()==GenConstants.FAVORITE_MENU_PK)){
                        // user in sub menu
                        mainMenu.setMenuClass("nav-item has-treeview menu-open");
                        mainMenu.setDisclosed("1");    
                        screen.setScreenStyleClass("nav-link active");
                        screen.setDisabled(true);                   
                    } else if(viewId.equalsIgnoreCase(screen.getScreenId())
                        && (mainMenu.getMenuPk().intValue()==GenConstants.FAVORITE_MENU_PK)){
                        // user in main menu
                        screen.setScreenStyleClass("nav-link active");
                        screen.setDisabled(true);                   
                    } else {
                        // All other screens are re-enabled, so only the current page's entry stays
                        // disabled.
                        screen.setDisabled(false);    
                        screen.setScreenStyleClass("nav-link");                   
                    }
                    
                }
               
            }
           
        return mainMenuList;
    }

    public String getDateTimeWithSecondsFormat(){
        return GenLib.getDateTimeWithSecondsFormat();
    }
    
    public String getDateTimeWithoutSecondsFormat(){
        return GenLib.getDateTimeWithoutSecondsFormat();
    }
    
    public String getDateFormat(){
        return GenLib.getDateFormat();
    }
    
    public String getWelcomeMessage(){
        return GenLib.getWelcomeMessage();
    }
    
    public String getFooterText(){
        return GenLib.getFooterText();
    }
    
    public String getLogoFilePath(){
        return GenLib.getLogoFilePath();
    }
    
    
    /**
     * Returns the user name followed by one space, or an empty string when there is no user or the
     * name is null.
     */
    public String getLoggedUserName() {
        UserInfo user = GenLib.getUserInfo();
        String s="";
        if (user != null) {
            if(user.getUserName() != null) {
                s=s+user.getUserName()+" ";
            }
            return s;
        } else {
            return "";
        }
    }
    
    public String getUserFullName(){     
        return GenLib.getUserFullName();
    }

    public static boolean isVideo(String fileName){
        return GenLib.isVideo(fileName);
    }
    
    public static boolean isAudio(String fileName){
        return GenLib.isAudio(fileName);
    }
    
    public String getEmailPattern(){      
        return GenLib.getEmailPattern();
    }
    
    /**
     * Static copy of the getScreenName normalisation that returns the CSS class "active" on a
     * match and the empty string otherwise. Page Emp_List becomes "emplist", which matches a
     * pageName of empList.
     */
    public static String getLinkActive(String pageName){    
        String jspName = JSFUtils.getJSPName();  
        String screenName = jspName == null ? null : jspName.toLowerCase().replaceAll("_", "");
        if (screenName != null && screenName.equalsIgnoreCase(pageName))
            return "active";
        return "";
    }
    
    public String getCurrentLanguageCode() {
        return GenLib.getLanguage();
    }
    
    /**
     * Exports the rows of the table whose component id is stored in session under tableId. It
     * widens the iterator range, collects the header and values of each visible, rendered column
     * that has a sort property, writes them to the first sheet of a new Aspose Cells workbook, and
     * streams that to out as an .xls attachment. The iterator's original range size is restored in
     * finally, even after a failure.
     */
    public String exportToExcel(FacesContext context, OutputStream out) {
        // Fallback value that finally restores only if the iterator is found but its real size was
        // never read.
        int rangeSize = 10;
        DCIteratorBinding iteratorBinding = null;
        try {
            String tableId = (String)JSFUtils.getFromSession("tableId");
            RichTable table = (RichTable)ADFUtils.findComponentInRoot(tableId);
            CollectionModel tableModel = (CollectionModel)table.getValue();
            JUCtrlHierBinding tableHierBinding = (JUCtrlHierBinding)tableModel.getWrappedData();
            iteratorBinding = tableHierBinding.getDCIteratorBinding();
            //save orignal rangeSize than change the rangeSize to 10000 temporarily to get all rows
            rangeSize = iteratorBinding.getRangeSize();
            // getAllRowsInRange returns only the rows of the current range, so a larger result set
            // is cut to 10000 rows.
            iteratorBinding.setRangeSize(10000);
            
            //get all rows
            Row[] rows = iteratorBinding.getAllRowsInRange();
            
            List<UIComponent> columns = table.getChildren();
            List<String> attributes = new ArrayList<String>();
            List<UIComponent> attributeColumns = new ArrayList<UIComponent>();
            // One header row plus one row per data row, with a slot for every child component.
            // Slots for skipped children stay null and are written as empty cells, so a table with
            // 5 children of which 3 qualify gives 5 columns with the last 2 blank.
            Object[][] data = new Object[rows.length + 1][columns.size()];
            
            // Counts exported columns, so header position m lines up with attribute index j in the
            // value loop below.
            int m = 0;
            for (int i = 0; i < columns.size(); i++) {
                if (columns.get(i) instanceof RichColumn) {
                    RichColumn column = (RichColumn)columns.get(i);
                    // If column has attribute "visible" with value "false", do not get it to list
                    if (column.isVisible()  && column.isRendered()) {
                        
                        String header = column.getHeaderText();
                        String sortProperty = column.getSortProperty();
                        // A column without a sort property is skipped entirely, header included,
                        // because that property is the attribute name used to read each row's
                        // value.
                        if (sortProperty != null) {
                            attributes.add(sortProperty);
                            attributeColumns.add(column);
                            data[0][m] = header;
                            m++;
                        }
                    }
                }
            }

            for (int i = 0; i < rows.length; i++) {
                // Moves the table's current row so that the row EL variable used for list columns
                // resolves to row i.
                table.setRowIndex(i);
                for (int j = 0; j < attributes.size(); j++) {
                    if (rows[i].getAttribute(attributes.get(j)) != null) {
                        // Exact class checks: Timestamp, java.sql.Date and java.util.Date values
                        // are formatted with the date-time-with-seconds pattern, and any other
                        // class, subclasses included, falls through to the column branch.
                        if (rows[i].getAttribute(attributes.get(j)).getClass().equals(Timestamp.class)) {
                            Timestamp t =
                                (Timestamp)rows[i].getAttribute(attributes.get(j));                             
                            data[i + 1][j] =
                                GenLib.getDateFormatted(t, GenLib.getDateTimeWithSecondsFormat());
                        } else if (rows[i].getAttribute(attributes.get(j)).getClass().equals(java.sql.Date.class)) {
                            java.sql.Date sqlDate =
                                (java.sql.Date)rows[i].getAttribute(attributes.get(j));   
                            data[i + 1][j] =
                                GenLib.getDateFormatted(sqlDate, GenLib.getDateTimeWithSecondsFormat());
                        }
                        else if (rows[i].getAttribute(attributes.get(j)).getClass().equals(Date.class)) {
                            Date utilDate =
                                (Date)rows[i].getAttribute(attributes.get(j));   
                            data[i + 1][j] =
                                GenLib.getDateFormatted(utilDate, GenLib.getDateTimeWithSecondsFormat());
                        }
                        else {
                            // Other values are written only when the column has at least one
                            // child; a column with no children leaves the cell null.
                            if (attributeColumns.get(j) instanceof RichColumn) {
                                RichColumn column = (RichColumn)attributeColumns.get(j);
                                List<UIComponent> columnChildren = column.getChildren();
                                if (columnChildren != null && columnChildren.size() > 0) {
                                    if (columnChildren.get(0) instanceof RichSelectOneChoice || 
                                        columnChildren.get(0) instanceof RichSelectOneRadio) {
                                        // list columns export the displayed label instead of the stored value
                                        String expression =
                                            "#{row.bindings." + attributes.get(j) + ".items[row.bindings." +
                                            attributes.get(j) + ".inputValue].label}";
                                        Object value = JSFUtils.resolveExpression(expression);
                                        data[i + 1][j] = value;
                                    } else {
                                        data[i + 1][j] = rows[i].getAttribute(attributes.get(j));
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The license is loaded from the path GenLib provides before the workbook is created.
            License excelLicense = new License();
            InputStream fs = new FileInputStream(GenLib.getAsposeLicensePath());
            excelLicense.setLicense(fs);
           
            Workbook workbook = new Workbook();
            Worksheet sheet = workbook.getWorksheets().get(0);      
            // The sheet is shown right to left only when GenLib reports the right-to-left setting.
            if(GenLib.getIsRTL()==GenConstants.IS_RTL) {sheet.setDisplayRightToLeft(true);}
            Cells cells = sheet.getCells();
            for (int i = 0; i < data.length; i++) {
                for (int j = 0; j < data[0].length; j++) {
                    cells.get(i, j).setValue(data[i][j]);
                    if (i == 0) {
                        // Only row 0 gets the header style, and getHeaderFormat builds a new style
                        // object for each header cell.
                        cells.get(i, j).setStyle(getHeaderFormat(workbook));
                    }
                }
            }
            ExternalContext ectx = FacesContext.getCurrentInstance().getExternalContext();
            HttpServletResponse response = (HttpServletResponse)ectx.getResponse();
            response.setContentType("application/vnd.ms-excel");
            // Uses the table id as the file name, so tableId t1 downloads as t1.xls.
            response.setHeader("Content-disposition", "attachment; filename=" + tableId + ".xls");
            workbook.save(out, new XlsSaveOptions(5));
            out.flush();
            out.close();
            // responseComplete tells JSF that the response is already written, so no view is
            // rendered after the file.
            FacesContext.getCurrentInstance().responseComplete();
            FacesContext.getCurrentInstance().renderResponse();
        } catch (Exception e) {
            // The exception goes to GenLib.handleException, null is returned, and finally still
            // restores the range size.
            GenLib.handleException(e);
            return null;
        } finally {
            if (iteratorBinding != null) {
                //set orignal rangetSize In finally
                iteratorBinding.setRangeSize(rangeSize);
            }
        }
        return null;
    }

    /**
     * Creates a new style on the given workbook on each call: bold 10-point Arial with horizontal
     * alignment value 1.
     */
    public static Style getHeaderFormat(Workbook workbook) {
          Style style = workbook.createStyle();
          style.setHorizontalAlignment(1);
          Font font = style.getFont();
          font.setName("Arial");
          font.setSize(10);
          font.setBold(true);
        return style;
    }
 
    /**
     * Prepares the hand-off to the single-sign-on system. It reads the system URL from
     * SSO_SYSTEM_SETTINGS and stores it in session, together with an ordered map of user name,
     * decrypted password and language code, then opens /callSystemServlet in the same window.
     * Errors are only printed and null is returned.
     */
    public String back() {
        try {
            String ssourlsql="select SSO_URL from SSO_SYSTEM_SETTINGS";
            String ssourl=DBUtil.getQueryResultAsString(ssourlsql);
            
            // Decrypt Text
            String decryptedPassword = GenLib.decryptText(GenLib.getUserPassword());
            
             // use these parameter to can pass more parametres only in map
       
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // LinkedHashMap keeps insertion order, so the parameters are read back in the order
            // user name, password, language.
            map.put(GenConstants.USER_NAME_PARAM_KEY, GenLib.getUserName());
            map.put(GenConstants.PASSWORD_PARAM_KEY, decryptedPassword);
            map.put(GenConstants.USER_LANGUAGE_PARAM_KEY, GenLib.getLanguageCode());
            JSFUtils.storeOnSession(GenConstants.SYSTEM_PARAMETER_MAP,map);
            JSFUtils.storeOnSession(GenConstants.SYSTEM_URL,ssourl);
            // The millisecond timestamp makes the URL of each call different.
            String url = "/callSystemServlet?currentTime=" + System.currentTimeMillis();
            String contextPath = FacesContext.getCurrentInstance().getExternalContext().getRequestContextPath();
            ADFUtils.openUrlInSameWindow(contextPath + url);           
           
            return null;
        } catch (Exception e) {
            System.err.println("Exception in back -- " + e);
            return null;
        }
    }
    
    /**
     * Adds the current page to the user's favorites unless a row for this page and user already
     * exists. The new row takes the next order after the highest PAGE_ORDER for this user and
     * system, so max 4 gives 5. Unlike removeFromFavorites, it does not change the menu structure
     * held in session.
     */
    public void addToFavorites(ActionEvent ae) {        
        String pageOrdersql="select max(PAGE_ORDER) from SSO_USER_FAVORITE_MENUS where SYSTEMS_FK="+GenLib.getSystemId()+ " and USERS_FK="+GenLib.getUserId();
        try {            
            // Uses the raw page name from getJSPName, not the normalised screen name, as
            // SYSTEM_SCREENS_FK.
            String sqlCheck="select 1 from SSO_USER_FAVORITE_MENUS where SYSTEM_SCREENS_FK='"+ JSFUtils.getJSPName() +"' and USERS_FK="+GenLib.getUserId();
            boolean exist=DBUtil.isQueryHasResult(sqlCheck);
                if (exist){
                    return;
                }
            // With no favorites yet, max yields SQL null, and the order then depends on what
            // getQueryResultAsInt returns for it.
            int pageOrder=DBUtil.getQueryResultAsInt(pageOrdersql)+1;
            String sql="Insert into SSO_USER_FAVORITE_MENUS (SYSTEM_SCREENS_FK,PAGE_ORDER,CREATED_BY,CREATION_DATE,USERS_FK,SYSTEMS_FK)"+
            " values ("+"'"+JSFUtils.getJSPName()+"'"+","+pageOrder+","+GenLib.getUserId()+","+"CURRENT_TIMESTAMP"+","+GenLib.getUserId()+","+GenLib.getSystemId()+")";
            DBUtil.executeDML(sql);
            ADFUtils.commit();            
        } catch (Exception e) {
            GenLib.handleException(e);      
        }
    }
    
    /**
     * Deletes and commits first, then removes the first matching screen from the favorites menu of
     * the session user, stores the user back under USER_KEY and refreshes the page. It stops after
     * the first match, so only one menu entry goes even if there are duplicates. With no user or
     * no menu structure it returns after the delete.
     */
    public void removeFromFavorites(ActionEvent ae) {        
        String sql="delete from SSO_USER_FAVORITE_MENUS where SYSTEM_SCREENS_FK='"+ JSFUtils.getJSPName() +"' and USERS_FK="+GenLib.getUserId();

        try {
            DBUtil.executeDML(sql);           
            ADFUtils.commit();
            UserInfo user=GenLib.getUserInfo();
            List<MainMenu> mainMenuList=null;
            if(user == null || user.getMenuStructure() == null || user.getMenuStructure().size()==0){
                    return;
                }

            mainMenuList=user.getMenuStructure();

            MainMenu mainMenu=null;
            Screens screen=null;
            List<Screens> screensList=null;
            String viewId=JSFUtils.getJSPName();
            for(int i=0;i<mainMenuList.size();i++){
                mainMenu=mainMenuList.get(i);            
                if(!(mainMenu.getMenuPk().intValue()==GenConstants.FAVORITE_MENU_PK)){
                    continue;
                }                

                screensList = mainMenu.getScreensList();
                for(int j=0;j<screensList.size();j++){
                    screen = screensList.get(j);
                    if(viewId.equalsIgnoreCase(screen.getScreenId())){
                        // remove shifts the later elements, and the index is never reused because
                        // the method returns right after.
                        screensList.remove(j);
                        user.setMenuStructure(mainMenuList);
                        JSFUtils.storeOnSession(GenConstants.USER_KEY, null);
                        JSFUtils.storeOnSession(GenConstants.USER_KEY, user);
                        JSFUtils.refreshPage();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            GenLib.handleException(e);      
        }
    }
    
    /**
     * Looks only in the favorites menu and compares the raw page name, not the normalised screen
     * name, case-insensitively with screen ids. Returns false when there is no user or no menu
     * structure.
     */
    public boolean isFavorite(){
        UserInfo user=GenLib.getUserInfo();
           List<MainMenu> mainMenuList=null;
           if(user == null || user.getMenuStructure() == null || user.getMenuStructure().size()==0){
                   return false;
               }
   
           mainMenuList=user.getMenuStructure();
           
           MainMenu mainMenu=null;
           Screens screen=null;
           List<Screens> screensList=null;
           String viewId=JSFUtils.getJSPName();
           for(int i=0;i<mainMenuList.size();i++){
                mainMenu=mainMenuList.get(i);            
                if(!(mainMenu.getMenuPk().intValue()==GenConstants.FAVORITE_MENU_PK)){
                    continue;
                }                

                screensList = mainMenu.getScreensList();
                for(int j=0;j<screensList.size();j++){
                    screen = screensList.get(j);
                    if(viewId.equalsIgnoreCase(screen.getScreenId())){
                        return true;
                    }
                }
            }
        return false;
    }

    // Business Process Start
    public void sendBPMDialogListener(DialogEvent de) {
       // Only the ok outcome calls createNewProcess; its integer result is only printed before the
       // commit, and other outcomes do nothing.
       if (de.getOutcome() == DialogEvent.Outcome.ok){
            // Start BPM
             int result =createNewProcess();
            System.err.println("result "+ result );
             ADFUtils.commitWithoutMessage();
      }
    }
    // Business Process End

    public void setResourceLabelMap(ResourceBundleHashMap resourceLabelMap) {
        // Replaces the map exposed to pages; passing null makes the getter return null.
        this.resourceLabelMap = resourceLabelMap;
    }

    public ResourceBundleHashMap getResourceLabelMap() {
        return resourceLabelMap;
    }

    public void setSpecialPrivilegesMap(SpecialPrivilegesHashMap specialPrivilegesMap) {
        this.specialPrivilegesMap = specialPrivilegesMap;
    }

    public SpecialPrivilegesHashMap getSpecialPrivilegesMap() {
        return specialPrivilegesMap;
    }
}
