/*
 * Static helpers for an ADF/JSF application over SSO_ tables. Most of them read the UserInfo
 * stored on the session under USER_KEY and fall back to null, an empty string or a constant when
 * it is absent. Login runs login, then checkDBLogin or checkADLogin, then setUserData, which fills
 * identity fields before the privilege, special-privilege and menu queries that read them. Labels
 * are cached in the application map and looked up by language and system. Other groups build SQL
 * filters for view objects, launch Jasper reports through session keys, write audit and login rows
 * keyed by MAX+1, convert and watermark PDFs, encrypt files and validate input.
 */
package gen.common;

import com.aspose.cells.Workbook;
import com.aspose.slides.Presentation;
import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.License;
import com.sd.crypto.CipherDecoder;
import com.sd.util.activeDirectory.ADParameters;
import com.sd.util.activeDirectory.ADServer;
import com.sd.util.adf.ADFUtils;
import com.sd.util.adf.GroovyUtils;
import com.sd.util.adf.JSFUtils;
import com.sd.util.common.Util;
import com.sd.util.db.DBUtil;
import com.sd.util.db.TableRecord;
import com.sd.util.email.EmailMessage;
import com.sd.util.view.ViewUtil;

import java.awt.Color;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;
import javax.faces.application.FacesMessage;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import oracle.jbo.JboException;
import oracle.jbo.Row;
import oracle.jbo.RowIterator;
import oracle.jbo.ViewObject;
import oracle.jbo.server.DBTransaction;
import oracle.jbo.server.DBTransactionImpl;

import org.apache.myfaces.trinidad.render.ExtendedRenderKitService;
import org.apache.myfaces.trinidad.util.Service;
import org.faceless.pdf2.PDF;
import org.faceless.pdf2.PDFPage;
import org.faceless.pdf2.PDFReader;
import org.faceless.pdf2.PDFStyle;
import org.faceless.pdf2.StandardFont;

/**
 * General library class
 */
public class GenLib {
    /**
     * Holds the Words license once it has been loaded from getAsposeLicensePath(). While it is
     * non-null, convertWordToPDF skips reading the license file again. The cells and slides fields
     * below do the same for convertExcelToPDF and convertPowerPointToPDF, and each lives for the
     * life of the class in this JVM.
     */
    private static License wordLicense;
    private static com.aspose.cells.License excelLicense;
    private static com.aspose.slides.License powerpointLicense;

    /**
     * Truncates toward zero with intValue instead of rounding, so 12.9 gives "12" and -3.7 gives
     * "-3". Values outside the int range clamp to Integer.MAX_VALUE or MIN_VALUE, and NaN becomes
     * "0". Null yields an empty string through isObjectEmpty.
     */
    public static String convertDoubleToStringWithoutDot(Double val) {
        if (isObjectEmpty(val)) {
            return "";
        }
        try {
            int iVal = val.intValue();
            return iVal + "";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Judges emptiness by toString(). Null, whitespace-only text and the word null in any letter
     * case all count as empty, so both "NULL" and " " are empty, while 0 and "0" are not.
     */
    public static boolean isObjectEmpty(Object value) {
        return (value == null || value.toString().trim().equals("") || value.toString().equalsIgnoreCase("null"));
    }

    public static Date getSysDate() {
        return new Date();
    }

    /**
     * Every per-user getter below starts here. When no user is stored on the session under
     * USER_KEY it returns null, and each getter then falls back to its own default.
     */
    public static UserInfo getUserInfo() {
        return (UserInfo) JSFUtils.getFromSession(GenConstants.USER_KEY);
    }

    /**
     * Returns an empty string instead of null when no user is logged in, so callers such as
     * runReport and getWaterMarkText can concatenate the result directly.
     */
    public static String getUserName() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getUserName();
        }
        return "";
    }

    public static BigDecimal getGenderFk() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getGenderFk();
        }
        return null;
    }

    /**
     * A stored systems key of 0 counts as unset. A missing user, and a user whose SystemsFk is 0
     * (as clearUserData leaves it), both resolve to SSO_SYSTEM_ID, so label and filter code always
     * gets a usable system number.
     */
    public static int getSystemId() {
        UserInfo user = getUserInfo();
        if (user != null && user.getSystemsFk() != 0) {
            return user.getSystemsFk();
        }
        return GenConstants.SSO_SYSTEM_ID;
    }

    public static BigDecimal getGroupFk() {
        UserInfo user = getUserInfo();
        if (user != null && user.getGroupFk() != null) {
            return user.getGroupFk();
        }
        return null;
    }

    public static String getSystemReportPath() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getSystemReportPath();
        }
        return null;
    }

    /**
     * Returns the UsersPk field, while getUserPk returns UsersId. setUserData fills both from the
     * same USERS_PK column, so after a normal login the two getters agree.
     */
    public static BigDecimal getUserId() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getUsersPk();
        }
        return null;
    }

    public static BigDecimal getUserPk() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getUsersId();
        }
        return null;
    }

    public static BigDecimal getEmployeesPk() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getEmployeesPk();
        }
        return null;
    }

    public static BigDecimal getEmpStatusFk() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getEmpStatusFk();
        }
        return null;
    }

    public static Boolean checkVacationToEmployee(Number employeesPk, Date vacationStartDate) {
        UserInfo user = getUserInfo();
        if (user != null) {
            user.getEmpStatusFk();
        }
        return true;
    }

    public static BigDecimal getUserWork() {
        UserInfo user = getUserInfo();
        if (user != null) {
            return user.getUserWorksFk();
        }
        return null;
    }

    /**
     * Get reports real path when deployed
     *
     * @return reports real path
     */
    public static String getContextRealPath() {
        // Starts as an empty string, so a failed lookup (for example with no Faces context)
        // returns "" instead of null. A null from getRealPath itself is passed through unchanged.
        String path = "";
        try {
            path = JSFUtils.getContext().getRealPath("/reports");
        } catch (Exception e) {
            System.err.println("Exception in GenLib.getContextRealPath -- " + e);
        }
        return path;
    }

    /**
     * Run a jasper report through the reports caller servlet.
     * The report parameters, the connection and the print type are stored on session
     * and the servlet is opened in a new window.
     * @param reportPk report primary key, also the jasper file name
     * @param printType print type
     */
    public static void runReport(String reportPk, int printType) {
        // Parameters are gathered in a fixed order: label texts, screen query values, report code
        // and title, then the fixed p_ entries. Each put overwrites an earlier key of the same
        // name, so a fixed entry such as p_lang wins over a report parameter that shares the name.
        Map<String, Object> param = new HashMap<>();
        Connection con = null;
        try {
            // Borrows the JDBC connection behind the default ADF transaction (see getConnection).
            // The same object is later placed on the session for the report servlet, which is why
            // it is not closed on the success path.
            con = getConnection();
            param = getLabelsParameters(con, param, reportPk);
            param = getQueryParameters(con, param, reportPk);
            param = getGeneralParameters(con, param, reportPk);
            param.put("p_lang", new BigDecimal(GenLib.getLanguageNo()));
            param.put("p_rtl_fl", GenLib.getIsRTL());
            param.put("p_logged_user_name", GenLib.getUserName());
            param.put("p_image_path", GenLib.getSystemFullPath());
            param.put("p_logged_user_rank", GenLib.getCurrentUserRank());
            param.put("p_date_time_with_seconds_format", GenLib.getDateTimeWithSecondsFormat());
            param.put("p_date_time_without_seconds_format", GenLib.getDateTimeWithoutSecondsFormat());
            param.put("p_date_format", GenLib.getDateFormat());
            
            // The system's reports path is passed twice, under SYSTEM_REPORT_URL_PARAM_KEY and as
            // SUBREPORT_DIR, so subreports resolve against the same location as the main report.
            String systemReportURLParamKey = GenLib.getSystemReportPath();
            param.put(GenConstants.SYSTEM_REPORT_URL_PARAM_KEY, systemReportURLParamKey);
            param.put("SUBREPORT_DIR", systemReportURLParamKey);
            
            // The audit row is written and committed before the servlet window is opened.
            // insertAuditReport swallows its own errors, so a failed audit does not stop the
            // report from running.
            GenLib.insertAuditReport(reportPk, param);
            FacesContext context = FacesContext.getCurrentInstance();
            String url = "/JasperReportsCallerServlet";
            // The servlet reads its inputs from these four session keys. The file name is reportPk
            // plus ".jasper", so a reportPk of HR_010 becomes HR_010.jasper.
            JSFUtils.storeOnSession(GenConstants.JASPER_REP_PATH, reportPk + ".jasper");
            JSFUtils.storeOnSession(GenConstants.JASPER_REPORT_MAP_PARAM, param);
            JSFUtils.storeOnSession(GenConstants.REPORT_TYPE_PARAM_KEY, printType);
            JSFUtils.storeOnSession(GenConstants.JASPER_CONNECTION_PARAM, con);
            String contextPath = context.getExternalContext().getRequestContextPath();
            // The report window is opened on the client by a script queued through the Trinidad
            // render-kit service. The script runs only when the current response renders, so the
            // session values above must already be stored.
            ExtendedRenderKitService erks =
                (ExtendedRenderKitService)Service.getRenderKitService(context,
                                                                      ExtendedRenderKitService.class);
            StringBuilder script = new StringBuilder();
            script.append("window.open(\"" + contextPath + url + "\");");
            erks.addScript(FacesContext.getCurrentInstance(), script.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // the connection stays open on success, the report servlet uses it from session
            DBUtil.close(con);
        }
    }

    /**
     * Insert an audit record for running a report
     * @param repPath
     * @param param
     */
    public static synchronized void insertAuditReport(String repPath, Map<String, Object> param) {
        // The key is MAX+1 of AUDIT_MODIFICATIONS_PK, read through the default transaction. Every
        // static synchronized method here locks GenLib.class, so two threads in this JVM cannot
        // read the same maximum in these methods before one of them inserts.
        BigDecimal pk =
            getNextMax(ADFUtils.getDefaultDBTransaction(), "SSO_AUDIT_MODIFICATIONS", "AUDIT_MODIFICATIONS_PK");
        // Remarks is the key=value list of all report parameters. Single quotes are doubled before
        // the text goes inside the SQL literal, so it's becomes it''s. A null or empty map makes
        // the remarks the literal text null.
        String remarks = getReportParametersString(param);
        String sql =
            "INSERT INTO SSO_AUDIT_MODIFICATIONS " + "(AUDIT_MODIFICATIONS_PK, USERS_FK, COLUMN_DESC, REMARKS, TRANSACTION_TIME_G, TRANSACTION_FK, PAGE_NAME, REMOTE_HOST, REMOTE_IP) " +
            "VALUES (" + pk + ", " + GenLib.getUserId() + ", '" + repPath + "', '" + (remarks == null ? null : remarks.replace("'", "''")) + "', current_timestamp, " +
            GenConstants.PRINT_REPORT + ", '" + JSFUtils.getJSPName() + "', '" + getRemoteHost() + "', '" + getRemoteIP() + "')";
        try {
            DBUtil.executeDML(sql);
            // Commits the whole default transaction, not only this row. It also marks the commit
            // so afterCommit shows no success popup for it.
            commitWithoutMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Records an executed SQL text in SSO_AUDIT_MODIFICATIONS. The key is computed through the
     * default ADF transaction, but the insert runs on a separate SSO data source connection that
     * is committed and closed here, so the audit row is saved independently of the caller's
     * transaction.
     */
    public static synchronized void insertAuditSQL(String operationsql) {
        Connection con = null;
        PreparedStatement stat = null;
        BigDecimal pk =
            getNextMax(ADFUtils.getDefaultDBTransaction(), "SSO_AUDIT_MODIFICATIONS", "AUDIT_MODIFICATIONS_PK");
        try {
            con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
            String sql =
                "INSERT INTO SSO_AUDIT_MODIFICATIONS " + "(AUDIT_MODIFICATIONS_PK, USERS_FK, TRANSACTION_TIME_G, TRANSACTION_FK, PAGE_NAME, REMOTE_HOST, REMOTE_IP, OPERATION_SQL) " +
                "VALUES (" + pk + ", " + GenLib.getUserId() + ", current_timestamp, " + GenConstants.SQL + ", '" +
                JSFUtils.getJSPName() + "', '" + getRemoteHost() + "', '" + getRemoteIP() + "', ?)";
            stat = con.prepareStatement(sql);
            // Only the audited SQL is bound as a parameter, so its quotes need no escaping, unlike
            // the remarks built in insertAuditReport.
            stat.setString(1, operationsql);
            stat.executeUpdate();
            con.commit();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtil.close(stat);
            DBUtil.close(con);
        }
    }

    /**
     * Same insert as the one-argument form, but on the given transaction. Nothing is committed
     * here, so the audit row is saved or lost with that transaction's next commit or rollback.
     */
    public static synchronized void insertAuditSQL(String operationsql, DBTransaction dbt) {
        PreparedStatement stat = null;
        BigDecimal pk = getNextMax(dbt, "SSO_AUDIT_MODIFICATIONS", "AUDIT_MODIFICATIONS_PK");
        try {
            String sql =
                "INSERT INTO SSO_AUDIT_MODIFICATIONS " + "(AUDIT_MODIFICATIONS_PK, USERS_FK, TRANSACTION_TIME_G, TRANSACTION_FK, PAGE_NAME, REMOTE_HOST, REMOTE_IP, OPERATION_SQL) " +
                "VALUES (" + pk + ", " + GenLib.getUserId() + ", current_timestamp, " + GenConstants.SQL + ", '" +
                JSFUtils.getJSPName() + "', '" + getRemoteHost() + "', '" + getRemoteIP() + "', ?)";
            stat = dbt.createPreparedStatement(sql ,1);
            stat.setString(1, operationsql);
            stat.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            DBUtil.close(stat);
        }
    }

    /**
     * Execute DML
     *
     * @param sql
     * @throws Exception
     */
    public static int executeDML(String sql, DBTransaction dbt) throws Exception {
        // Runs the statement through DBUtil and then audits it on dbt. The audit runs only if the
        // DML did not throw, and its own failures are swallowed, so the returned value is always
        // the DML's affected-row count.
        int i = DBUtil.executeDML(sql);
        GenLib.insertAuditSQL(sql , dbt);
        return i;
    }

    /**
     * Same as the transaction form, but the audit goes through insertAuditSQL(String), which
     * commits on its own SSO data source connection.
     */
    public static int executeDML(String sql) throws Exception {
        int i = DBUtil.executeDML(sql);
        GenLib.insertAuditSQL(sql);
        return i;
    }
    
    /**
     * Joins all entries as key=value separated by comma and space. For example {a=1, b=x} gives
     * "a=1, b=x", in the map's iteration order. Null or empty input gives null, which the caller
     * stores as the text null.
     */
    private static String getReportParametersString(Map<String, Object> param) {
        if (param == null || param.size() == 0)
            return null;
        Iterator iter = param.keySet().iterator();
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        while (iter.hasNext()) {
            if (i != 0)
                buffer.append(", ");
            String key = (String)iter.next();
            Object value = param.get(key);
            buffer.append(key + "=" + value);
            i++;
        }
        return buffer.toString();
    }
    
    /**
     * Get remote host
     * @return remote host
     */
    public static String getRemoteHost() {
        // Any failure, such as no current request, yields null. The audit inserts then write that
        // null as the quoted text 'null'.
        try {
            return JSFUtils.getRequest().getRemoteHost();
        } catch (Exception e) {
            System.err.println("Exception in getRemoteHost -- " + e);
            return null;
        }
    }
    
    /**
     * Get remote IP
     * @return remote IP
     */
    public static String getRemoteIP() {
        // Behaves like getRemoteHost but returns the client address. Failures give null, which the
        // audit SQL stores as the text 'null'.
        try {
            return JSFUtils.getRequest().getRemoteAddr();
        } catch (Exception e) {
            System.err.println("Exception in getRemoteIP -- " + e);
            return null;
        }
    }


    /**
     * The summary is null and the text goes into the detail. The null client id makes this a
     * global message that is not tied to any component.
     */
    public static void showErrorMessageAsIs(String msg) {
        FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, null, msg);
        FacesContext.getCurrentInstance().addMessage(null, fm);
    }

    /**
     * Resolves the key through getResourceLabel, so an unknown key shows the ??? key ??? marker
     * instead of failing.
     */
    public static void showErrorMessage(String key) {
        String msg = getMessage(key);
        FacesMessage fm = new FacesMessage(FacesMessage.SEVERITY_ERROR, null, msg);
        FacesContext.getCurrentInstance().addMessage(null, fm);
    }
    
    /**
     * Show main success popup to user after commit
     */
    public static void afterCommit() {
        // The flag set by commitWithoutMessage suppresses the popup once. It is cleared here
        // either way, so the next commit shows the popup again unless the flag is set anew.
        if (JSFUtils.getFromSession(GenConstants.COMMIT_NO_MESSAGE) == null)
            ADFUtils.showPopup("page1:successPopup");
        JSFUtils.storeOnSession(GenConstants.COMMIT_NO_MESSAGE, null);
    }
    
    /**
     * Show success message
     * @param key
     */
    public static void showSuccessMessage(String key) {
        String message = getMessage(key);
        JSFUtils.showSuccessMessageAsIs(message);
    }
    
    /**
     * Get the message label by key
     * @param key
     * @return
     */
    public static String getMessage(String key) {
        return getResourceLabel(key);
    }

    /**
     * Gets a label from the common labels map, then from the system labels map,
     * both kept in the application map.
     *
     * @param resourceId label key
     * @return label value, or ??? key ??? if not found
     */
    public static String getResourceLabel(String resourceId) {
        // Loads the label maps on first use (see setSystemLabels), so this method works even
        // before any explicit label load.
        setSystemLabels();
        int languageId = getLanguageNo();
        Map<String, String> resourceMap = null;
        try {
            Map<String, Object> applicationMap =
                FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
            resourceMap = (Map<String, String>)applicationMap.get(GenConstants.COMMON_LABELS_MAP);
        } catch (Exception e) {
            // Without a FacesContext this lookup throws, and null is returned instead of the ???
            // marker.
            System.err.println("Exception in getResourceLabel -- " + e);
            return null;
        }
        // The common map is keyed by label and language. For example, key label.save with language
        // 1 is looked up as label.save_1.
        resourceId = resourceId + "_" + languageId;
        String resourceValue = null;
        if (resourceMap != null && resourceMap.size() > 0) {
            resourceValue = resourceMap.get(resourceId);
        }
        // A value that is null or only whitespace counts as missing, so a blank common label falls
        // through to the system map.
        if (resourceValue != null && !resourceValue.trim().equals(""))
            return resourceValue;
        Map<String, Object> applicationMap =
            FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
        resourceMap = (Map<String, String>)applicationMap.get(GenConstants.SYSTEM_LABELS_MAP);
        // The language-qualified key gets the system number appended, matching getLabels' system
        // keys. For example, label.save_1 in system 5 becomes label.save_1_5.
        resourceId = resourceId + "_" + getSystemId();
        if (resourceMap != null && resourceMap.size() > 0) {
            resourceValue = resourceMap.get(resourceId);
        }
        if (resourceValue != null && !resourceValue.trim().equals(""))
            return resourceValue;
        // The marker shows the fully qualified key. In the example above the text is ???
        // label.save_1_5 ???, which tells a maintainer which system map entry is missing.
        return "??? " + resourceId + " ???";
    }

    /**
     * Check if special privilege allowed to user
     *
     * @param operation
     * @return
     */
    public static boolean specialPrivilegeAllowed(String operation) {
        UserInfo user = GenLib.getUserInfo();
        if (user == null)
            return false;
        if (user.getSpecialPrivilegesList() == null ||
            user.getSpecialPrivilegesList().size() == 0) {
            return false;
        }
        // Each privilege number is compared with the operation as text, ignoring case. With the
        // list [3, 12], operation "12" returns true, while "012" or " 12" returns false.
        for (int i = 0; i < user.getSpecialPrivilegesList().size(); i++) {
            int specialPrivileges = user.getSpecialPrivilegesList().get(i);
            if ((specialPrivileges + "").equalsIgnoreCase(operation)) {
                return true;
            }
        }
        return false;
    } 
    
    /**
     * Get the message from sso_labels table from DB
     * @param key
     * @return
     */
    public static String getMessageFromDB(Connection con, int userLanguage, String key) {
        // Reads straight from SSO_LABELS on the given connection and bypasses the cached maps. It
        // returns null when no row matches or on any error, and only the first matching row is
        // used.
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            String sql =
                "SELECT LABEL_VALUE FROM SSO_LABELS WHERE LABEL_KEY = ?" +
                " AND LANGUAGES_FK = " + userLanguage;
            stat = con.prepareStatement(sql);
            stat.setString(1, key);
            rs = stat.executeQuery();
            if (!rs.next())
                return null;
            return rs.getString(1);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }

    /**
     * Call of transaction commit without showing the success message
     */
    public static void commitWithoutMessage() {
        // The flag is stored before committing so afterCommit suppresses the popup for this
        // commit. The flag stays set even if commit throws.
        JSFUtils.storeOnSession(GenConstants.COMMIT_NO_MESSAGE, GenConstants.COMMIT_NO_MESSAGE);
        ADFUtils.getDefaultDBTransaction().commit();
    }

    /**
     * Get user password
     *
     * @return
     */
    public static String getUserPassword() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null) {
            return user.getUserPassword();
        }
        return "";
    }

    /**
     * Without a user, the constant IS_RTL from GenConstants decides the text direction.
     */
    public static int getIsRTL() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null) {
            return user.getIsRTL();
        }
        // System default setting
        return GenConstants.IS_RTL;
    }

    public static boolean isValid(String iterName, String attribute) {
        // True only when the iterator has a current row and that row's attribute is non-null. A
        // row whose attribute is null, or no current row at all, gives false.
        if (ADFUtils.findIterator(iterName).getCurrentRow() != null) {
            if (ADFUtils.findIterator(iterName).getCurrentRow().getAttribute(attribute) != null)
                return true;
            else
                return false;
        } else
            return false;
    }

    /**
     * Get user type
     *
     * @return user type
     */
    public static BigDecimal getUserType() {
        // A logged-in user with no type is treated as ORDINARY_USER. No user gives null, so
        // callers that call intValue() directly, such as filterByDepartmentsHierarchy and
        // getFiterUsersByTypesWhereClause, require a logged-in user.
        UserInfo user = getUserInfo();
        if (user != null) {
            if (user.getUserTypeFk() == null)
                return new BigDecimal(GenConstants.ORDINARY_USER);
            return user.getUserTypeFk();
        }
        return null;
    }

    /**
     * Check supervisor
     *
     * @return
     */
    public static boolean isSupervisor() {
        return returnUserType(GenConstants.SUPERVISOR);
    }

    /**
     * Check Admin
     *
     * @return
     */
    public static boolean isAdminUser() {
        return returnUserType(GenConstants.ADMINUSER);
    }

    /**
     * Check ordinary user
     *
     * @return
     */
    public static boolean isOrdinaryUser() {
        return returnUserType(GenConstants.ORDINARY_USER);
    }

    /**
     * Check user type
     *
     * @return
     */
    static boolean returnUserType(int type) {
        // False when no user is logged in. Otherwise it compares the type's int value with the
        // given constant, which is how isSupervisor, isAdminUser and isOrdinaryUser decide.
        BigDecimal userType = getUserType();
        return (userType != null && userType.intValue() == type);
    }
    
    /**
     * Check if the user is AD user
     * @return
     */
    public static boolean isADUsers() {
        // Uses the cached Settings through getUserSource(), not the database, so a settings change
        // shows only once Settings reloads.
        return getUserSource() == GenConstants.AD_USERS;
    }

    /**
     * Get SMS gateway from system settings
     *
     * @return
     */
    public static String getSMSGateway() {
        // Like every settings getter below, this returns null when Settings.getSettings() yields
        // none, so callers must handle a null value.
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getSmsGateway();
    }

    /**
     * Get SMS User Name from system settings
     *
     * @return
     */
    public static String getSMSUserName() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getSmsUserName();
    }

    /**
     * Get SMS Password from system settings
     *
     * @return
     */
    public static String getSMSPassword() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getSmsPassword();
    }
    
    /**
     * Get Domain Name from system settings
     * @return
     */
    public static String getDomainName() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getDomainName();
    }
    
    /**
     * Get Server Name from system settings
     * @return
     */
    public static String getServerName() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getServerName();
    }
    
    /**
     * Get Server Context from system settings
     * @return
     */
    public static String getServerContext() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getServerContext();
    }
    
    /**
     * Get email user name from system settings
     * @return
     */
    public static String getEmailUserName() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getEmailUserName();
    }
    
    /**
     * Get email password from system settings
     * @return
     */
    public static String getEmailPassword() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getEmailPassword();
    }
    
    public static BigDecimal getCrsIncomingSameNumberFl() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getCrsIncomingSameNumberFl();
    }
    
    public static BigDecimal getCrsNumberingTypeFk() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getCrsNumberingTypeFk();
    }
    
    public static BigDecimal getCrsReplySameNumberFl() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getCrsReplySameNumberFl();
    }
    
    /**
     * Gets servlet context;
     * @return servlet context;
     */
    public static ServletContext getContext() {
        return (ServletContext)FacesContext.getCurrentInstance().getExternalContext().getContext();
    }
    
    /**
     * Generates a random number.
     * @param len number of digits for generated number.
     * @return generated number.
     */
    public static String generateRandomNumbers(int len) {
        // Builds a text of len digits, each drawn independently from 0 to 9 by SecureRandom.
        // Leading zeros are kept because the result is text, so len 4 may give "0381". A len of 0
        // or less gives an empty string.
        String s = "";
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < len; i++) {
            int j = random.nextInt(10);
            s = s + j;
        }
        return s;
    }
    
    /**
     * Get a table record as a result for a select query
     * @param sql
     * @return
     */
    public static TableRecord getQueryResultAsTableRecord(String sql) {
        // Returns only the first record. Null SQL, no rows and any exception all give null, so a
        // caller cannot tell an error from an empty result.
        if (sql == null)
            return null;
        try {
            List<TableRecord> records = DBUtil.executeQuery(sql);
            if (records == null || records.isEmpty())
                return null;
            return records.get(0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    
    public static ADServer getServerInformation() {
        // Builds the directory server description from cached settings. The Connection overload
        // reads the same three values straight from SSO_SYSTEM_SETTINGS and is the one login uses.
        ADServer adServer = new ADServer();
        adServer.setDomainName(getDomainName());
        adServer.setServerContext(getServerContext());
        adServer.setServerName(getServerName());
        return adServer;
    }
    
    public static DirContext getActiveDirectoryContext(String userName, String password) {
        ADServer adServer = getServerInformation();
        return ADParameters.getActiveDirectoryContext(adServer, userName, password);
    }

    /**
     * A missing settings object or a stored source of 0 both mean DB_USERS, so users are checked
     * against the database by default.
     */
    public static int getUserSource() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return GenConstants.DB_USERS;
        int userSource = settings.getUserSourceFk();
        return (userSource == 0) ? GenConstants.DB_USERS : userSource;
    }
    
    /**
     * Used by login, which needs the source before any session settings exist. It reads the first
     * settings row. No row or an error gives DB_USERS, but unlike the no-argument variant a stored
     * 0 is returned unchanged.
     */
    public static int getUserSource(Connection con) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM SSO_SYSTEM_SETTINGS";
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (!rs.next())
                return GenConstants.DB_USERS;
            return rs.getInt("USER_SOURCE_FK");
        } catch (Exception e) {
            e.printStackTrace();
            return GenConstants.DB_USERS;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }
    
    public static ADServer getServerInformation(Connection con) {
        ADServer adServer = new ADServer();
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * FROM SSO_SYSTEM_SETTINGS";
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            // Every row overwrites the previous values, so with several settings rows the last one
            // read wins. With no rows the ADServer is returned with its fields unset.
            while (rs.next()) {
                adServer.setDomainName(rs.getString("DOMAIN_NAME"));
                adServer.setServerContext(rs.getString("SERVER_CONTEXT"));
                adServer.setServerName(rs.getString("SERVER_NAME"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return adServer;
    } 

    /**
     * User login after validating the entered user name and password
     * @param con
     * @param userName
     * @param password
     * @param systemId
     * @param groupId
     * @param departmentId
     * @return
     * @throws Exception
     */
    public static UserInfo login(Connection con, String userName, String password,
              String systemId, String groupId, String departmentId, int userLanguage) throws
        Exception {
        UserInfo user = null;
        // A null or blank user name or password is rejected before any query runs.
        if (userName == null || userName.trim().equals("") || password == null ||
            password.trim().equals(""))
            return null;
        // The source is read from SSO_SYSTEM_SETTINGS on con, not from cached settings.
        int userSource = getUserSource(con);
        // AD_USERS and DB_USERS each try one source. The two BOTH_ values try both in the stated
        // order, the second only when the first returns null, and a source matching no branch
        // returns null. checkADLogin rethrows errors from its query block, while checkDBLogin
        // turns them into null. So in DB-then-AD a database failure still falls through to AD, but
        // in AD-then-DB an AD exception ends the login.
        if (userSource == GenConstants.AD_USERS) {
            user = checkADLogin(user, con, userName, password, systemId, groupId, departmentId, userLanguage);
            if (user != null)
                return user;
            return null;
        } else if (userSource == GenConstants.DB_USERS) {
            user = checkDBLogin(user, con, userName, password, systemId, groupId, departmentId, userLanguage);
            if (user != null)
                return user;
            return null;
        } else if (userSource == GenConstants.BOTH_USERS_DB_AD) { // DB then AD
            user = checkDBLogin(user, con, userName, password, systemId, groupId, departmentId, userLanguage);
            if (user != null)
                return user;
            user = checkADLogin(user, con, userName, password, systemId, groupId, departmentId, userLanguage);
            if (user != null)
                return user;
            return null;
        } else if (userSource == GenConstants.BOTH_USERS_AD_DB) { // AD then DB
            user = checkADLogin(user, con, userName, password, systemId, groupId, departmentId, userLanguage);
            if (user != null)
                return user;
            user = checkDBLogin(user, con, userName, password, systemId, groupId, departmentId, userLanguage);
            if (user != null)
                return user;
            return null;
        }
        return user;
    }
    
    
    /**
     * Fills user in dependency order: language and paths first, then the system key, user type and
     * login department, then identity fields, and last the privilege lists and menu, which query
     * by UsersPk and the job fields set just before. userRS must already be positioned on the
     * SSO_USERS row chosen by the caller.
     */
    private static void setUserData(ResultSet userRS, Connection con, UserInfo user, String systemId,
                                    String groupId, String departmentId, int userLanguage) throws Exception {
        setLanguageData(user, con, userLanguage);
        setSystemPaths(con, user, systemId);
        // A parse failure here is only printed, and SystemsFk keeps its previous value.
        try {
            user.setSystemsFk(Integer.parseInt(systemId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // For the SSO system itself, the user type and department come from the SSO_USERS row. For
        // any other system, the type is the GROUP_TYPE_FK of the chosen group in that system and
        // department, and the login department is the departmentId passed in, which must be
        // numeric text for new BigDecimal.
        if (systemId != null && !systemId.trim().equals("") &&
            Integer.parseInt(systemId) == GenConstants.SSO_SYSTEM_ID) {
            user.setUserTypeFk(new BigDecimal(userRS.getInt("USER_TYPE_FK")));
            user.setLoginDepartmentsFk(new BigDecimal(userRS.getDouble("DEPARTMENTS_FK")));
        } else {
            user.setUserTypeFk(new BigDecimal(getUserType(systemId, groupId, departmentId, con)));
            user.setLoginDepartmentsFk(new BigDecimal(departmentId));
            if (groupId != null && !groupId.equals(""))
                user.setGroupFk(new BigDecimal(groupId));
        }
        
        // Employee users take most identity fields from HCM_EMP_BASIC_DATA_VW, looked up by
        // EMPLOYEES_FK, while other users take them from SSO_USERS. If the employee view has no
        // row, the identity fields, UsersPk included, stay unset for the privilege and menu steps
        // below.
        if (userRS.getInt("EMPLOYEE_FL") == 1) { // employee user
            PreparedStatement stat = null;
            ResultSet rs = null;
            String sql =
                "select EMPLOYEES_PK, NATIONAL_ID, BIRTH_DATE_G, NATIONALITY_FK, GENDER_FK, CATEGORIES_FK, " +
                "MOBILE_NO, EMAIL, DEPARTMENTS_FK, EMP_TYPE_FK, MANAGER_FK, EMP_STATUS_FL, EMP_STATUS_FK, " +
                "RANKS_FK, RANK_TYPE_FK, JOBS_FK, WORKS_FK, WORKS_DEPARTMENTS_FK, USER_DEPARTMENT_FK, " +
                "EMPLOYEE_NAME, LANGUAGES_FK, " +
                "GET_EMPLOYEE_NAME(EMPLOYEES_PK, " + userLanguage + " ) AS EMPLOYEE_FULL_NAME " +
                "from HCM_EMP_BASIC_DATA_VW " +
                " where EMPLOYEES_PK = ?";
            try {
                stat = con.prepareStatement(sql);
                stat.setDouble(1, userRS.getDouble("EMPLOYEES_FK"));
                rs = stat.executeQuery();
                if (rs.next()) {
                    // UsersPk and UsersId both get USERS_PK, which is why getUserId and getUserPk
                    // return the same number.
                    user.setUsersPk(new BigDecimal(userRS.getDouble("USERS_PK")));
                    user.setUsersId(new BigDecimal(userRS.getDouble("USERS_PK")));
                    user.setEmployeesPk(new BigDecimal(rs.getDouble("EMPLOYEES_PK")));
                    user.setUserName(userRS.getString("USER_NAME"));
                    user.setUserPassword(userRS.getString("User_Password"));
                    user.setUserStatusFl(new BigDecimal(rs.getInt("EMP_STATUS_FL")));
                    user.setUserJobsFk(new BigDecimal(rs.getInt("JOBS_FK")));
                    user.setUserRanksFk(new BigDecimal(rs.getInt("RANKS_FK")));
                    user.setUserWorksFk(new BigDecimal(rs.getInt("WORKS_FK")));
                    user.setUserWorkDepartmentsFk(new BigDecimal(rs.getInt("WORKS_DEPARTMENTS_FK")));
                    // DepartmentsFk and CurrentDepartmentsFk both take the employee's
                    // DEPARTMENTS_FK. LoginDepartmentsFk was already set above from the login
                    // choice and is not touched here.
                    user.setDepartmentsFk(new BigDecimal(rs.getDouble("DEPARTMENTS_FK")));
                    user.setNationalId(rs.getString("National_Id"));
                    user.setBirthDateG(rs.getDate("BIRTH_DATE_G"));
                    user.setGenderFk(new BigDecimal(rs.getInt("GENDER_FK")));
                    user.setUserCategoriesFk(new BigDecimal(rs.getInt("CATEGORIES_FK")));
                    user.setNationalityFk(new BigDecimal(rs.getInt("Nationality_Fk")));
                    user.setMobile(rs.getString("MOBILE_NO"));
                    user.setEmail(rs.getString("Email"));
                    user.setEmpTypeFk(new BigDecimal(rs.getInt("Emp_Type_Fk")));
                    user.setManagerFk(new BigDecimal(rs.getDouble("Manager_Fk")));
                    user.setLoginStartDateG(userRS.getDate("Login_Start_Date_G"));
                    user.setLoginEndDateG(userRS.getDate("Login_End_Date_G"));
                    user.setCurrentDepartmentsFk(new BigDecimal(rs.getDouble("DEPARTMENTS_FK")));
                    user.setFullName(rs.getString("EMPLOYEE_FULL_NAME"));
                    user.setEmpStatusFk(new BigDecimal(rs.getInt("EMP_STATUS_FK")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                DBUtil.close(rs);
                DBUtil.close(stat);
            }
        } else { // not employee user
            user.setUsersPk(new BigDecimal(userRS.getDouble("USERS_PK")));
            user.setUsersId(new BigDecimal(userRS.getDouble("USERS_PK")));
            user.setDepartmentsFk(new BigDecimal(userRS.getDouble("DEPARTMENTS_FK")));
            user.setUserJobsFk(new BigDecimal(userRS.getInt("JOBS_FK")));
            // The login queries select RANKS_FK and WORKS_DEPARTMENTS_FK as SQL null. getInt
            // returns 0 for null, so non-employee users always get BigDecimal 0 for both.
            user.setUserRanksFk(new BigDecimal(userRS.getInt("RANKS_FK")));
            user.setUserWorksFk(new BigDecimal(userRS.getInt("WORKS_FK")));
            user.setUserWorkDepartmentsFk(new BigDecimal(userRS.getInt("WORKS_DEPARTMENTS_FK")));            
            user.setUserName(userRS.getString("USER_NAME"));
            user.setUserPassword(userRS.getString("User_Password"));
            user.setLoginStartDateG(userRS.getDate("Login_Start_Date_G"));
            user.setLoginEndDateG(userRS.getDate("Login_End_Date_G"));
            user.setFullName(userRS.getString("USER_FULL_NAME"));
        }
        // These run last because they read UsersPk and the job or works keys set above. The menu
        // step also builds the favorites menu first.
        setUserPrivilegesList(user, systemId, departmentId, con);
        setUserSpecialPrivilegesList(user, systemId, departmentId, con);
        setMenuStructure(user, con, systemId, departmentId, userLanguage);
    }

    /**
     * Get system URL to redirect user to
     * @param con
     * @param systemId
     * @return
     */
    public static String getSystemURL(Connection con, int systemId) {
        // Returns the SYSTEM_URL of one system. No row or any query error gives null.
        PreparedStatement stat = null;
        ResultSet rs = null;
        String sql =
            "select SYSTEM_URL" +
            " from SSO_SYSTEMS where SYSTEMS_PK = " + systemId;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (!rs.next())
                return null;
            String url = rs.getString("SYSTEM_URL");
            return url;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }

    /**
     * Insert entry to login audit after login
     * @param user
     * @param con
     * @return
     */
    private static void insertUserLogin(UserInfo user, Connection con) {
        // Writes the login log row on the caller's connection without committing, so whether it
        // persists depends on that connection. The key is MAX+1 of USER_LOGIN_LOG_PK, and errors
        // are printed only. checkLastLogin, called just before this, reads the same table.
        if (user == null)
            return;
        PreparedStatement stat = null;
        BigDecimal pk =
            getNextMax(con, "SSO_USER_LOGIN_LOG", "USER_LOGIN_LOG_PK");
        String sql =
            "Insert into SSO_USER_LOGIN_LOG (USER_LOGIN_LOG_PK, USERS_FK," +
            "SYSTEMS_FK, LOGIN_TIME_G, CREATED_BY, " +
            "CREATION_DATE, USER_DEPARTMENT_FK) values (" + pk +
            ", " + user.getUsersPk() + ", " + user.getSystemsFk() + ", current_timestamp," + user.getUsersPk() + ", current_timestamp," + user.getLoginDepartmentsFk() + ")";
        try {
            stat = con.prepareStatement(sql);
            stat.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            DBUtil.close(stat);
        }
    }
    
    /**
     * Construct the privileges list for this user logon session.
     * @param user
     * @param systemId
     * @param departmentId
     * @param con
     * @return
     */
    private static void setUserPrivilegesList(UserInfo user, String systemId, String departmentId, Connection con) {
        if (user == null)
            return;
        List<Privileges> privilegesList = null;
        String sql = "";
        PreparedStatement stat = null;
        ResultSet rs = null;
        privilegesList = new ArrayList<Privileges>();
        // Users with any active SSO_GROUP_USERS row get privileges through their groups. All other
        // users get them through SSO_GROUP_JOBS for their job. Both queries keep only active,
        // currently dated privileges on active screens in active menus, for group-department links
        // active now in the given system.
        if (checkUserGroupPrivileges(user, con)) {
            sql =
                    " SELECT DISTINCT " +
                    "   SYSTEM_SCREENS_FK, " +
                    "   INSERT_FL, " +
                    "   UPDATE_FL, " +
                    "   DELETE_FL, " +
                    "   QUERY_FL " +
                    " FROM SSO_GROUP_SCREEN_PRIVILEGES PRIV " +
                    " WHERE PRIV.SCREEN_PRIV_STATUS_FL = 1 " +
                    " AND PRIV.SYSTEM_SCREENS_FK IN " +
                    "   (SELECT SCR.SYSTEM_SCREENS_PK " +
                        " FROM SSO_SYSTEM_SCREENS SCR " +
                        " WHERE SCR.SCREEN_STATUS_FL = 1 " +
                        " AND SCR.MAIN_MENUS_FK IN " +
                        " (SELECT MENUS.MAIN_MENUS_PK FROM SSO_MAIN_MENUS MENUS WHERE MENUS.MENU_STATUS_FL = 1 )" +
                        ") " +
                    " AND current_timestamp BETWEEN COALESCE (PRIV.START_DATE_G, current_timestamp) AND COALESCE (PRIV.END_DATE_G, current_timestamp) " +
                    " AND PRIV.GROUP_DEPARTMENTS_FK IN " +
                    " (SELECT G_DEPT.GROUP_DEPARTMENTS_PK " +
                    " FROM SSO_GROUP_DEPARTMENTS G_DEPT " +
                    " WHERE G_DEPT.GROUP_DEPT_STATUS_FL = 1 " +
                    " AND (? IS NULL OR G_DEPT.DEPARTMENTS_FK = ? ) " +
                    " AND current_timestamp BETWEEN COALESCE (G_DEPT.START_DATE_G, current_timestamp)" +
                    "  AND COALESCE (G_DEPT.END_DATE_G, current_timestamp) " +
                    " AND G_DEPT.SYSTEMS_FK = ?" +
                    " AND G_DEPT.GROUPS_FK IN " +
                    " (SELECT G_USER.GROUPS_FK " +
                    " FROM SSO_GROUP_USERS G_USER " +
                    " WHERE G_USER.GROUP_USERS_STATUS_FL = 1 " +
                    " AND G_USER.USERS_FK =" + user.getUsersPk() + ")" +
                    ")";
        } else {
            // The works key wins when it is set and non-zero; otherwise the jobs key is used, so
            // works 0 and jobs 14 selects job 14. With neither key the method returns early and
            // leaves the user's previous privileges list in place.
            BigDecimal userJobPrivilege;
            if (user.getUserWorksFk() != null && user.getUserWorksFk().intValue() != 0)
                userJobPrivilege = user.getUserWorksFk();
            else
                userJobPrivilege = user.getUserJobsFk();
            if (userJobPrivilege == null)
                return;
            
            sql =
                " SELECT DISTINCT " +
                "   SYSTEM_SCREENS_FK, " +
                "   INSERT_FL, " +
                "   UPDATE_FL, " +
                "   DELETE_FL, " +
                "   QUERY_FL " +
                " FROM SSO_GROUP_SCREEN_PRIVILEGES PRIV " +
                " WHERE PRIV.SCREEN_PRIV_STATUS_FL = 1 " +
                " AND PRIV.SYSTEM_SCREENS_FK IN " +
                "   (SELECT SCR.SYSTEM_SCREENS_PK " +
                    " FROM SSO_SYSTEM_SCREENS SCR " +
                    " WHERE SCR.SCREEN_STATUS_FL = 1 " +
                    " AND SCR.MAIN_MENUS_FK IN " +
                    " (SELECT MENUS.MAIN_MENUS_PK FROM SSO_MAIN_MENUS MENUS WHERE MENUS.MENU_STATUS_FL = 1 )" +
                    ") " +                
                " AND current_timestamp BETWEEN COALESCE (PRIV.START_DATE_G, current_timestamp) AND COALESCE (PRIV.END_DATE_G, current_timestamp) " +
                " AND PRIV.GROUP_DEPARTMENTS_FK IN " +
                " (SELECT G_DEPT.GROUP_DEPARTMENTS_PK " +
                " FROM SSO_GROUP_DEPARTMENTS G_DEPT " +
                " WHERE G_DEPT.GROUP_DEPT_STATUS_FL = 1 " +
                " AND (? IS NULL OR G_DEPT.DEPARTMENTS_FK = ? ) " +
                " AND current_timestamp BETWEEN COALESCE (G_DEPT.START_DATE_G, current_timestamp)" +
                "  AND COALESCE (G_DEPT.END_DATE_G, current_timestamp) " +
                " AND G_DEPT.SYSTEMS_FK = ?" +
                " AND G_DEPT.GROUPS_FK IN " +
                " (SELECT G_JOB.GROUPS_FK " +
                " FROM SSO_GROUP_JOBS G_JOB " +
                " WHERE G_JOB.JOBS_FK =" + userJobPrivilege + ")" +
                ")";
        } //end user is not group user
        
        try {
            stat = con.prepareStatement(sql);
            // Both department placeholders take departmentId, so a null department makes (? IS
            // NULL OR ...) true and matches group links in every department. The third placeholder
            // binds the system.
            stat.setString(1, departmentId);
            stat.setString(2, departmentId);
            stat.setString(3, systemId);
            rs = stat.executeQuery();

            while (rs.next()) {
                Privileges privileges = new Privileges();
                privileges.setScreenId(rs.getString("SYSTEM_SCREENS_FK"));
                privileges.setInsertFlag(new BigDecimal(rs.getInt("INSERT_FL")));
                privileges.setUpdateFlag(new BigDecimal(rs.getInt("UPDATE_FL")));
                privileges.setDeleteFlag(new BigDecimal(rs.getInt("DELETE_FL")));
                privileges.setQueryFlag(new BigDecimal(rs.getInt("QUERY_FL")));
                privilegesList.add(privileges);

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        // The list is stored even when the query fails, in which case it is empty. DISTINCT
        // removes exact duplicates only, so one screen can appear several times with different
        // flag combinations.
        user.setPrivilegesList(privilegesList);
    } // end set user privileges list

/**
      * Construct the special privileges list for this user logon session.
      * @param user
      * @param systemId
      * @param departmentId
      * @param con
      * @return
      */
     private static void setUserSpecialPrivilegesList(UserInfo user, String systemId, String departmentId,
                                                 Connection con) {
         // Direct user grants in SSO_USER_SPECIAL_PRIVILEGES take precedence. If any exist for
         // this system and department, group grants are not read at all; otherwise the grants of
         // the user's groups in SSO_USER_PRIVIGE_GROUPS_VW are used. Values are stored as ints and
         // compared as text by specialPrivilegeAllowed.
         if (user == null)
             return;
         PreparedStatement stat = null;
         ResultSet rs = null;
         PreparedStatement statUSP = null;
         ResultSet rsUSP = null;
         List<Integer> specialPrivilegesList = new ArrayList<Integer>();
         
         String sqlUSP = " select SPECIAL_PRIVILEGES_FK " +
                           " from SSO_USER_SPECIAL_PRIVILEGES" +
                           " where SYSTEMS_FK=?" +
                           " and DEPARTMENTS_FK=?" +
                           " and USERS_FK= " + user.getUsersPk() +
                           " and PRIVILEGE_STATUS_FL=1";
         try {
             statUSP = con.prepareStatement(sqlUSP);
             statUSP.setObject(1, DBUtil.nvl(systemId, GenConstants.SSO_SYSTEM_ID));
             // The department is matched with =, so a null departmentId matches no row in either
             // special-privilege query, unlike the privilege and menu queries.
             statUSP.setString(2, departmentId);
             rsUSP = statUSP.executeQuery();
             while (rsUSP.next()) {
                 int specialPrivileges = rsUSP.getInt("SPECIAL_PRIVILEGES_FK");
                 specialPrivilegesList.add(specialPrivileges);
             }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             DBUtil.close(rsUSP);
             DBUtil.close(statUSP);
         }
         if (specialPrivilegesList != null && specialPrivilegesList.size() > 0) {
             user.setSpecialPrivilegesList(specialPrivilegesList);
             return;
         }
         
        String sql =
            "SELECT  USR.USERS_PK, gsp.SPECIAL_PRIVILEGES_FK, DEP.DEPARTMENTS_FK, DEP.SYSTEMS_FK, DEP.GROUPS_FK, " +
             "        gsp.PRIVILEGE_STATUS_FL " +
             "FROM SSO_GROUP_SPECIAL_PRIVILEGES gsp, SSO_USERS USR, SSO_GROUP_DEPARTMENTS DEP " +
             "WHERE gsp.PRIVILEGE_STATUS_FL = 1 " +
             "AND   gsp.GROUP_DEPARTMENTS_FK = DEP.GROUP_DEPARTMENTS_PK " +
             "AND  DEP.GROUPS_FK in " +
             "(SELECT VW.GROUPS_PK FROM SSO_USER_PRIVIGE_GROUPS_VW VW WHERE VW.USERS_PK = USR.USERS_PK) " +
             "and DEP.DEPARTMENTS_FK = ?" +
             " and DEP.SYSTEMS_FK = ?" +
             " and USR.USERS_PK = " + user.getUsersPk(); 
         try {
             stat = con.prepareStatement(sql);
             // Bind order here is department first, then system, the reverse of the user-grant
             // query above.
             stat.setString(1, departmentId);
             stat.setObject(2, DBUtil.nvl(systemId, GenConstants.SSO_SYSTEM_ID));
             rs = stat.executeQuery();
             while (rs.next()) {
                 int specialPrivileges = rs.getInt("SPECIAL_PRIVILEGES_FK");
                 specialPrivilegesList.add(specialPrivileges);
             }
         } catch (Exception e) {
             e.printStackTrace();
         } finally {
             DBUtil.close(rs);
             DBUtil.close(stat);
         }
         // Reached only when there are no direct grants, so the stored list holds group grants
         // alone, or is empty when the query finds none or fails.
         user.setSpecialPrivilegesList(specialPrivilegesList);
     } // end set user special privileges list
    
    /**
     * Get User Type
     *
     * @param systemId
     * @param groupId
     * @param departmentId
     * @param con
     * @return User Type
     */
    private static int getUserType(String systemId, String groupId, String departmentId,
                                    Connection con) {
        // Returns the GROUP_TYPE_FK of the first matching group department. No row, a type of 0 or
        // any error yields ORDINARY_USER, so a failed lookup never raises a user's type.
        String sql =
            " select GROUP_TYPE_FK " + " from SSO_GROUP_DEPARTMENTS " + " where GROUPS_FK = ?" + " and SYSTEMS_FK = ?" +
            " and DEPARTMENTS_FK = ?";
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = con.prepareStatement(sql);
            stat.setString(1, groupId);
            stat.setString(2, systemId);
            stat.setString(3, departmentId);
            rs = stat.executeQuery();
            if (!rs.next())
                return GenConstants.ORDINARY_USER;
            int type = rs.getInt("GROUP_TYPE_FK");
            if (type == 0)
                return GenConstants.ORDINARY_USER;
            return type;
        } catch (Exception e) {
            e.printStackTrace();
            return GenConstants.ORDINARY_USER;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }


    /**
     * Check login expiry
     * @param startDate
     * @param endDate
     * @return
     */
    private static void checkLoginExpiry(Date startDate, Date endDate) {
        // check starting date
        if (startDate != null && startDate.getTime() > (new Date()).getTime()) {
            // A null start or end date leaves that side open. The user is rejected when now is
            // before the start or after the end, both times with error.expiredUser, and the
            // exception leaves through the caller's query block.
            throw new JboException(getMessage("error.expiredUser"));
        }
        // check ending date
        if (endDate != null && endDate.getTime() < (new Date()).getTime()) {
            throw new JboException(getMessage("error.expiredUser"));
        }
    }
    
    /**
     * Get server URL
     * @return
     */
    public static String getServerURL() {
        // Builds the URL with the scheme fixed to http, followed by the request's server name, a
        // colon, the port and the context path. The port is always included, even 80 or 443.
        FacesContext context = FacesContext.getCurrentInstance();
        HttpServletRequest request = (HttpServletRequest)context.getExternalContext().getRequest();
        String server = request.getServerName();
        int port = request.getServerPort();
        String contextPath = request.getContextPath();
        String url = "http://" + server + ":" + port + contextPath;
        return url;
    }
    
    /**
     * Get welcome message from system settings
     * @return
     */
    public static String getWelcomeMessage() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getWelcomeMessage();
    }
    
    /**
     * Get footer text from system settings
     * @return
     */
    public static String getFooterText() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getFooterText();
    }
    
    /**
     * Get logo file path from system settings
     * @return
     */
    public static String getLogoFilePath() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getLogoFilePath();
    }
    
    /**
     * Get only non null values from a String array
     * @param s
     * @return
     */
    public static String[] getNotNullValues(String[] s) {
        // Null or a zero-length array gives null. Otherwise null and blank entries are dropped and
        // order is kept, so {"a", null, " ", "b"} gives {"a", "b"}. An array of only blanks gives
        // an empty array, not null.
        if (s == null || s.length == 0) {
            return null;
        }
        List<String> list = new ArrayList<>();
        for (int i = 0; i < s.length; i++) {
            if (s[i] != null && !s[i].trim().equals("")) {
                list.add(s[i]);
            }
        }
        return list.toArray(new String[0]);
    }
    
    /**
     * Get maximum value of 3 big decimal elements
     * @param num1
     * @param num2
     * @param num3
     * @return
     */
    public static BigDecimal getMax(BigDecimal num1, BigDecimal num2, BigDecimal num3) {
        // Packs the three values into an array for getMax(BigDecimal[]), so nulls are skipped and
        // the floor of zero applies.
        BigDecimal[] num = new BigDecimal[3];
        num[0] = num1;
        num[1] = num2;
        num[2] = num3;
        return getMax(num);
    }
    
    
    /**
     * Get maximum value of 2 big decimal elements
     * @param num1
     * @param num2
     * @return
     */
    public static BigDecimal getMax(BigDecimal num1, BigDecimal num2) {
        BigDecimal[] num = new BigDecimal[2];
        num[0] = num1;
        num[1] = num2;
        return getMax(num);
    }
    
    /**
     * Get maximum value of a BigDecimal array
     * @param num
     * @return
     */
    public static BigDecimal getMax(BigDecimal[] num) {
        // The running maximum starts at zero, so nulls are skipped and nothing below zero is ever
        // returned. (3, 7, null) gives 7, and (-5, null, -2) gives 0. When a positive input wins,
        // that same instance is returned.
        if (num == null)
            return new BigDecimal(0);
        BigDecimal max = new BigDecimal(0);
        for (int i = 0; i < num.length; i++) {
            if (num[i] != null && num[i].compareTo(max) > 0) {
                max = num[i];
            }
        }
        return max;
    }
    
    /**
     * Get root path from system settings
     * @return
     */
    public static String getRootPath() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getRootPath();
    }    
    
    /**
     * Get OCR config file path from system settings 
     * @return
     */
    public static String getOCRConfigFilePath() {
        Settings settings = Settings.getSettings();
        if (settings == null)
          return null;
        return settings.getOCRConfigFilePath();
    }
    
    /**
     * Encrypt text
     * @param s
     * @return
     */
    public static String encryptText(String s) throws Exception {
        // checkDBLogin passes passwords through this same CipherDecoder.encrypt before comparing
        // them with USER_PASSWORD, so stored passwords must be in this form.
        return new CipherDecoder().encrypt(s);
    }

    /**
     * Decipher text
     * @param s
     * @return
     */
    public static String decryptText(String s) throws Exception {
        // Reverses encryptText through CipherDecoder; both create a new decoder on every call.
        return new CipherDecoder().decrypt(s);
    }

    /**
     * Get SMTP Host from system settings
     *
     * @return SMTP Host
     */
    public static String getSmtpHost() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getSmtpHost();
    }
    
    /**
         * Get BPM Host from system settings
         *
         * @return BPM Host
         */
        public static String getJBpmHost() {
            Settings settings = Settings.getSettings();
            if (settings == null)
                return null;
            return settings.getBpmHost();
        }
    
    /**
     * Get SMTP Port from system settings
     *
     * @return SMTP Port
     */
    public static String getSettingsEmailPort() {
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getSmtpPort();
    }
    
    /**
     * Get array of column index from the 2D String array
     * @param s Two dimensions array
     * @param index The column index to be retrieved into array
     * @return
     */
    public static String[] getArrayByIndex(String[][] s, int index) {
        // Copies column index from every row, so each row must be long enough for index or an
        // ArrayIndexOutOfBoundsException is thrown. A null input gives null.
        if (s == null) {
            return null;
        }
        String[] r = new String[s.length];
        for (int i = 0; i < s.length; i++) {
            r[i] = s[i][index];
        }
        return r;
    }
    
    /**
     * Encrypt File using DES
     * @param sourceFile
     * @param desFilePath
     * @throws Exception
     */
    public static void encrypt(File sourceFile, String desFilePath) throws Exception {
        //create sample key of 8 bytes
        byte[] key = "abcdEFGH".getBytes();

        //generate secret key from the byte inputs
        SecretKeySpec secretKey = new SecretKeySpec(key, "DES");

        //Get the instance of the Cipher
        Cipher encrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");

        //Set the cipher mode to encryption
        encrypt.init(Cipher.ENCRYPT_MODE, secretKey);

        //create input and output streams to read and
        //write to the file
        FileInputStream fis = new FileInputStream(sourceFile);
        // Encryption happens as the file is read: CipherInputStream runs the cipher over fis.
        // PKCS5 padding makes the output the next multiple of 8 bytes above the input length, so
        // 20 bytes become 24 and 16 become 24.
        CipherInputStream cis = new CipherInputStream(fis, encrypt);
        FileOutputStream fos = new FileOutputStream(desFilePath);

        //read in the clear text and write to out the
        //encriped data
        byte[] b = new byte[512000];
        int i;
        // read returns -1 only at the end of the stream, after the final padded block has been
        // released.
        for (i = cis.read(b); i != -1; i = cis.read(b)) {
            fos.write(b, 0, i);
        }
        fos.flush();
        fos.close();
        cis.close();
        fis.close();
    }
    
    /**
     * Decrypt File using DES
     * 
     * @param fileName
     * @return Decrypted file
     * @throws Exception
     */
    public static File decrypt(String fileName) throws Exception {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        CipherInputStream cis = null;
        File desFile = null;
        File returnFile = null;
        try {
            // The temp file name starts with the text of a random double and ends with a dot and
            // the source extension, so data.docx gives a .docx temp file. The file must have been
            // written by encrypt with the same key bytes.
            desFile = File.createTempFile(String.valueOf(Math.random()), "." + getExtension(fileName));
            //create sample key of 8 bytes
            byte[] key = "abcdEFGH".getBytes();

            //generate secret key from the byte inputs
            SecretKeySpec secretKey = new SecretKeySpec(key, "DES");

            //Get the instance of the Cipher
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

            //Set the cipher mode to decryption
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            //create input and output streams to read and
            //write to the file
            fis = new FileInputStream(fileName);
            cis = new CipherInputStream(fis, cipher);
            fos = new FileOutputStream(desFile);
            //read in the encrypted data and write out the
            //clear text
            byte[] b = new byte[512000];
            int i;
            for (i = cis.read(b); i != -1; i = cis.read(b)) {
                fos.write(b, 0, i);
            }
            // Set only after the whole copy finishes, so any failure returns null.
            returnFile = desFile;
        } catch (Exception e) {
            System.err.println("Exception in GenLib.decrypt error -- " + e);
        } finally {
            // If opening a stream failed, fos is still null and the exception raised here is
            // printed; the method still returns normally.
            try {
                fos.flush();
                fos.close();
                cis.close();
                fis.close();
            } catch (Exception e) {
                System.err.println("Exception in GenLib.decrypt error in closing stream -- " + e);
            }
        }
        return returnFile;
    }
    
    /**
     * Encrypt File using DES, replacing the file content with the encrypted content
     * 
     * @param sourceFilePath
     * @throws IOException
     */
    public static void encrypt(String sourceFilePath) throws IOException {
        // The ciphertext goes to a temp file first and is then copied over sourceFilePath, so the
        // original path ends up holding the encrypted bytes. The temp suffix here is the bare
        // extension with no leading dot.
        File desFile = File.createTempFile(String.valueOf(Math.random()), getExtension(sourceFilePath));

        //create sample key of 8 bytes
        byte[] key = "abcdEFGH".getBytes();

        //generate secret key from the byte inputs
        SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
        try {

            //get the instance of the Cipher
            Cipher encrypt;

            //create the required ciphers and the encription stream
            encrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");

            //set the cipher mode to encryption
            encrypt.init(Cipher.ENCRYPT_MODE, secretKey);

            //create input and output streams to read and
            //write to the file
            FileInputStream fis = new FileInputStream(sourceFilePath);
            CipherInputStream cis = new CipherInputStream(fis, encrypt);
            FileOutputStream fos = new FileOutputStream(desFile);
           
            byte[] b = new byte[512000];
            int i;
            for (i = cis.read(b); i != -1; i = cis.read(b)) {
                fos.write(b, 0, i);
            }
            fos.flush();
            fos.close();
            cis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Cipher and stream errors surface as IOException. The source file is left untouched
            // because the copy step is not reached.
            throw new IOException(e);
        }
        // copyFile prints its own errors instead of throwing, so a failed overwrite is not
        // reported to the caller.
        copyFile(desFile, sourceFilePath);
    }
    
    /**
     * Copy a file using stream with 1MB buffer
     * @param originalFileLocation
     * @param destinationFilePath
     */
    public static void copyFile(File originalFileLocation, String destinationFilePath) {
        // Wraps the path in a File and delegates, so a missing parent directory shows up only as a
        // printed exception.
        File destinationFile = new File(destinationFilePath);
        copyFile(originalFileLocation,destinationFile);
    }
    
    /**
         * Copy a file using stream with 1MB buffer
         * @param originalFileLocation
         * @param destinationFile
         */
        public static void copyFile(File originalFileLocation, File destinationFile) {
            
        FileInputStream fis = null;
        DataInputStream dis = null;
        FileOutputStream fos = null;
        DataOutputStream dos = null;
            try {
                fis = new FileInputStream(originalFileLocation);
                dis = new DataInputStream(fis);
                fos = new FileOutputStream(destinationFile);
                dos = new DataOutputStream(fos);
                // 1048576 bytes is a 1 MiB buffer.
                byte[] b = new byte[1048576];
                int k;
                while ((k = dis.read(b)) >= 0) {
                    dos.write(b, 0, k);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Errors are printed and never thrown, so callers cannot tell whether the copy
                // succeeded.
                try {
                    fis.close();
                    dis.close();   
                    fos.close(); 
                    dos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
            }
        }
    
    /**
         * Get extension of a file
         * @param filePath
         * @return extension
         */
        public static String getExtension(String filePath) {
            // Splits on dots and returns the last piece: report.final.pdf gives pdf. A name with
            // no dot gives the whole name, name. gives name because trailing empty pieces are
            // dropped, and a dot in a folder such as a/b.c/file gives c/file.
            String[] values = filePath.split("\\.");
            return values[values.length - 1];
        }
    
    /**
     * Get back action from session
     * @return back action
     */
    public static String getBackAction() {
        // Read-once: returns the stored action and clears both action and isSearch, so a second
        // call returns null.
        String action = (String)JSFUtils.getFromSession("action");
        JSFUtils.storeOnSession("action", null);
        JSFUtils.storeOnSession("isSearch", null);
        return action;
    }
    
    /**
         * Delete all files from a directory
         * @param dirPath directory path
         * 
         */
    public static void deleteAllFiles(String dirPath) {
        // Deletes only the regular files directly inside dirPath; subdirectories and their
        // contents stay. A missing path or a plain file makes listFiles return null, and nothing
        // happens.
        File folder = new File(dirPath);
        File[] listOfFiles = folder.listFiles(); 
        if(listOfFiles != null){
          for (int i = 0; i < listOfFiles.length; i++) 
          {
           if (listOfFiles[i].isFile())
              listOfFiles[i].delete();
          }
        }
    }
    
    /**
     * Get selected language by user
     * @return selected language
     */
    public static String getLanguage() {
        // Get user selection from view
        Locale locale = ViewUtil.getLocale();
        // Returns Locale.toString(), such as ar or en_US, or null when the view has no locale.
        if (locale == null)
            return null;
        return locale.toString();
    }
    
    /**
     * Get user's preferred language no
     * @return user's preferred language no
     */
    public static int getLanguageNo() {
        // A user's non-zero language wins. Otherwise the session's localeKey is looked up by code
        // in SSO_LANGUAGES. Concatenating with "" turns a missing session value into the text
        // null, which is looked up like any code and falls back to DEFAULT_LANGUAGE when no row
        // has it.
        UserInfo user = GenLib.getUserInfo();
        String local = JSFUtils.getFromSession("localeKey") + "";
        
        if (user != null && user.getLanguagesFk() != 0)
            return user.getLanguagesFk();
        if (local == null)
            return GenConstants.DEFAULT_LANGUAGE;
        return getLanguageNoFromDB(local);
    }
    
    /**
     * Get language RTL flag
     * @return language RTL flag
     */
    public static int getLanguageRTL(Connection con, int userLang) {
        // Returns 0 when the language has no row or the query fails.
        PreparedStatement stat = null;
        ResultSet rs = null;
        int languageRTL = 0;
        String sql =
            " select RTL_FL" +
            " from SSO_LANGUAGES where LANGUAGES_PK = " + userLang;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (rs.next()) {
                languageRTL = rs.getInt("RTL_FL");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return languageRTL;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return languageRTL;
    } 
    
    /**
     * Get language code from SSO_LANGUAGES table by supplying language no
     * @param con
     * @param userLang
     * @return
     */
    public static String getLanguageCode(Connection con, int userLang) {
        // Returns the LANG_CODE of one language; no row or an error gives null.
        PreparedStatement stat = null;
        ResultSet rs = null;
        String sql =
            " select LANG_CODE" +
            " from SSO_LANGUAGES where LANGUAGES_PK = " + userLang;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (!rs.next())
                return null;
            return rs.getString("LANG_CODE");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }
    
    /**
     * Get email pattern for regular expression
     * @return
     */
    public static String getEmailPattern() {
        // Requires a local part of letters, digits and . _ % + -, an @, a domain of letters,
        // digits, dots and hyphens, then a dot and a 2 to 4 letter ending. An ending longer than
        // four letters fails.
        String pattern = "[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}"; 
        return pattern;
    }
    
    /**
     * Get phone and fax pattern for regular expression
     * @return
     */
    public static String getPhoneNoAndFaxPattern() {
        // Matches either the empty string or exactly ten digits, with no spaces or signs allowed.
        String pattern = "^([0-9]{10,10})?$";
        return pattern;
    }
    
    /**
     * Get string names pattern for regular expression
     * @return
     */
    public static String getStringNamesPattern() {
        // The lookahead requires at least one Latin letter or one letter in the Arabic range
        // U+0621 to U+064A. After that, only those letters and whitespace may appear, so digits
        // and punctuation fail.
        String pattern = "^(?=.*[a-zA-Z\u0621-\u064A])[\\s\u0621-\u064Aa-zA-Z]+$";
        return pattern;
    }
    
    /**
     * Get mobile number pattern for regular expression
     * @return
     */
    public static String getMobileNumberPattern() {
        // Matches either the empty string or +966 followed by exactly nine digits, thirteen
        // characters in all.
        String pattern = "^(\\+966[0-9]{9})?$";
        return pattern;
    }
    
    /**
     * Validate phone number and fax using the optional 10 digits pattern
     * @return true if valid, false if not valid
     */
    public static boolean validatePhoneNoAndFax(String phoneNo) {
        String pattern = getPhoneNoAndFaxPattern();
        return validatePattern(phoneNo, pattern);
    }
    
    /**
     * Validate if the string matches a regular expression pattern
     * @return true if valid or null, false if not valid
     */
    public static boolean validatePattern(String value, String pattern) {
        // A null value counts as valid. Anything else must match the whole pattern, not a
        // substring, so "123" fails the ten-digit phone pattern while "" passes it.
        boolean check = true;
        Pattern r = Pattern.compile(pattern);
        if (value == null)
            return true;
        Matcher m = r.matcher(value);
        if (!m.matches()) {
            check = false;
        }
        return check;
    }
    
    
    /**
         * Validate mobile no at Saudi format using the mobile number pattern
         * @return true if valid, false if not valid
         */
        public static boolean validateMobileNo(String mobileNo) {
            String pattern = getMobileNumberPattern();
            return validatePattern(mobileNo, pattern);
        }
    
    /**
     * Validate the entered string. There could be a more than one email
     * separated by a semicolon, each email is validated using this pattern
     *
     * @param email
     * @return true if all emails are valid otherwise false is returned once
     * first incorrect email is found.
     */
    public static boolean validateMail(String email) {
        String pattern = getEmailPattern();
        Pattern r = Pattern.compile(pattern);
        if (email == null)
            return true;
        String[] mails = email.split(";");
        if (mails == null)
            return true;
        for (int i = 0; i < mails.length; i++) {
            Matcher m = r.matcher(mails[i].trim());
            if (!m.matches()) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Handle exception at the controller level. The message is displayed to
     * user using the faces add method
     * @param e
     */
    public static void handleException(Exception e) {
        // JboException messages, such as the expiry and last-login errors from login, are shown as
        // they are. Any other exception is replaced by the general error label, so its text
        // reaches only the log.
        e.printStackTrace();
        if (e instanceof JboException) {
            JSFUtils.addFacesErrorMessage(e.getMessage());
        } else {
            String message = getMessage("error.generalError");
            JSFUtils.showErrorMessageAsIs(message);
        }
    }
    
    /**
     * Sending email in a separated thread to avoid thread blocking
     * @param message Object of EmailMessage
     */
    public static void sendMail(final EmailMessage message) {
        // Nothing is sent when all three recipient arrays are null or empty.
        if (message == null)
            return;
        try {
            if (((message.getTo() == null) || (message.getTo().length == 0)) &&
                 ((message.getCc() == null) || (message.getCc().length == 0)) && 
                 ((message.getBcc() == null) || (message.getBcc().length == 0)))
                return;
            // Each call creates its own cached pool. shutdown() stops new submissions but lets the
            // already queued send finish in the background, so this method returns without waiting
            // and send failures are only printed.
            ExecutorService emailExecutor = Executors.newCachedThreadPool();
            emailExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        SendEmail.sendMail(message.getTo(), 
                                           message.getCc(),
                                           message.getBcc(),
                                           message.getSubject(), 
                                           message.getMessageText(),
                                           null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            emailExecutor.shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Get current date in string format
     * @return current date
     */
    public static String getCurrentFormattedDate() {
        // The date format comes from Util.formatDate.
        return Util.formatDate(new Date());
    }
    
    /**
     * Get the count of rows of a View Object
     * @param viewObject name of viewObject
     * @return VO rows count
     */
    public static int getCountRowsOfVo(String viewObject) {
        // Looks the view object up by name in the default application module; an unknown name
        // gives 0 instead of failing.
        ViewObject vo = ADFUtils.getDefaultApplicationModuleForDataControl().findViewObject(viewObject);
        if (vo != null) {
            return vo.getRowCount();
        }
        return 0;
    }
    
    /**
     * Encrypt the input file using the password from session and output it to the output file path
     * @param firstFilePath input file path
     * @param secondFilePath encrypted output file path
     * @throws IOException
     */
    public static void encryptFile(String firstFilePath, String secondFilePath) throws IOException {
        File desFile = new File(secondFilePath);
        // The DES key is the raw bytes of the password stored on the session under "password". The
        // cipher needs at least eight key bytes, so a shorter password makes init fail, and bytes
        // after the eighth do not change the key.
        byte[] key = ((String)JSFUtils.getFromSession("password")).getBytes();
        SecretKeySpec secretKey = new SecretKeySpec(key, "DES");
        try {

            //Get the instance of the Cipher
            Cipher encrypt;
            
            //create the required ciphers and the encription stream
            encrypt = Cipher.getInstance("DES/ECB/PKCS5Padding");

            //set the cipher mode to encryption
            encrypt.init(Cipher.ENCRYPT_MODE, secretKey);

            //create input and output streams to read and
            //write to the file
            FileInputStream fis = new FileInputStream(firstFilePath);
            CipherInputStream cis = new CipherInputStream(fis, encrypt);
            FileOutputStream fos = new FileOutputStream(desFile);
            //read in the clear text and write to out the
            //encriped data
            byte[] b = new byte[512000];
            int i;
            for (i = cis.read(b); i != -1; i = cis.read(b)) {
                fos.write(b, 0, i);
            }
            fos.flush();
            fos.close();
            cis.close();
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            // Failures from init or the stream copy surface as IOException.
            throw new IOException(e);
        }
    }
    
    /**
     * Decrypt a file using passed password and excpect to return a pdf download version
     * @param fileName
     * @param password
     * @return
     * @throws Exception
     */
    public static File decrypt(String fileName, String password) throws Exception {
        // The output temp file always ends in .pdf whatever the input was, and any failure
        // propagates as an exception. The password bytes must equal those used by encryptFile.
        File desFile = File.createTempFile(String.valueOf(Math.random()), ".pdf");
        byte[] key = password.getBytes();

        //generate secret key from the byte inputs
        SecretKeySpec secretKey = new SecretKeySpec(key, "DES");

        //Get the instance of the Cipher
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");

        //Set the cipher mode to decryption
        cipher.init(Cipher.DECRYPT_MODE, secretKey);

        //create input and output streams to read and
        //write to the file
        FileInputStream fis = new FileInputStream(fileName);
        CipherInputStream cis = new CipherInputStream(fis, cipher);
        FileOutputStream fos = new FileOutputStream(desFile);
        //read in the encrypted data and write out the
        //clear text
        byte[] b = new byte[512000];
        int i;
        for (i = cis.read(b); i != -1; i = cis.read(b)) {
            fos.write(b, 0, i);
        }
        fos.flush();
        fos.close();
        cis.close();
        fis.close();
        return desFile;
    }
    
    public static boolean isDataFound(String iteratorName, String condition) {
        // Filters the iterator's rows in memory with the Groovy condition through
        // GroovyUtils.findAll, and is true when at least one row matches.
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        GroovyUtils groovy = GroovyUtils.get(vo);
        List<Row> rows = groovy.findAll(condition);
        return rows != null && rows.size() > 0;
    }
    
    public static boolean validateRegExp(String line, String pattern) {
        // Unlike validatePattern, a null input fails here, and a null pattern fails too.
        if (line == null || pattern == null) {
            return false;
        }
        Pattern r = Pattern.compile(pattern);
        Matcher m = r.matcher(line);
        return m.matches();
    }
    
    public static String getADAttributeValue(ADServer adServer, String userName, String attributeName, DirContext dx) {
        // Lookup failures are printed and give null, so null means either no value or an error.
        String value = null;
        try {
            value = ADParameters.getAttributeFromActiveDirectory(adServer, attributeName, userName, dx);
        } catch (Exception e) {
            System.err.println("Exception in GenLib.getADAttributeValue -- " + e);
        }
        return value;        
    }
    
    /**
     * Get sAMAccountName from Active Directory by extensionAttribute1
     * @param networkUsername
     * @param dctx
     * @return
     * @throws Exception
     */
    public static String getDnBySamAccountName(String networkUsername, DirContext dctx) throws Exception {
        try {
            // Searches the whole subtree below the configured server context for a person (not a
            // computer) whose extensionAttribute1 equals networkUsername. The value is passed as
            // the {0} filter argument instead of being pasted into the filter text.
            SearchControls controls = new SearchControls();
            controls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            String searchString =
                           "(&(objectClass=person)(!(objectClass=computer))(extensionAttribute1={0}))";
        
            NamingEnumeration results =
                dctx.search(getServerContext(), searchString, new Object[] { networkUsername }, controls);
            if (results != null) {
                // Only the first hit is used. With no hits, next() throws and the catch returns
                // null; a hit without sAMAccountName also gives null.
                SearchResult result = (SearchResult)results.next();
                Attributes attributes = result.getAttributes();
                NamingEnumeration<? extends Attribute> allAttributes = attributes.getAll();
                while (allAttributes.hasMoreElements()) {
                    Attribute attribute = allAttributes.nextElement();
                    if (attribute.getID().equals("sAMAccountName")) {
                        return (String)attribute.get();
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            System.err.println("Exception in GenLib.getDnBySamAccountName -- " + e);
            return null;
        }
    }
    
    /**
     * Send sms for a single recipient
     * @param msg
     * @param to
     */
    public static void sendSms(String msg, String to) {
        // Wraps the single recipient in an array, so a null to becomes a one-element array holding
        // null and passes the length check in the array overload.
        sendSms(msg, new String[] {to});
    }
    
    /**
     * Send sms for multiple recipients
     * @param msg
     * @param to
     */
    public static void sendSms(String msg, String[] to) {
        // A null message or an empty recipient list sends nothing.
        if (msg == null || to == null || to.length == 0) {
            return;
        }
        SMSUtil.sendSms(msg, to);
    }
    
    /**
     * Get last login date for current user
     * @return last login date
     */
    public static Date getLastLoginDateUser() {
        UserInfo user = GenLib.getUserInfo();
        if (user == null)
            return null;
        return user.getLastLoginDate();
    }
    
    /**
     * Get a row by designated pk value and pk column name
     * @param viewObjectName
     * @param pk Designated pk value
     * @param pkColumnName pk column name in table
     * @return
     */
    public static Row getRowByPk(String viewObjectName, Object pk, Object pkColumnName) {
        // Temporarily filters the view object with the where text pkColumnName=pk. Text keys must
        // already carry quotes, which nvlWhereString can add. After the first row is taken, the
        // cache is cleared and the filter removed and re-executed, so the view object is left
        // unfiltered.
        ViewObject vo = ADFUtils.getDefaultApplicationModuleForDataControl().findViewObject(viewObjectName);
        String where = pkColumnName + "=" + pk;
        vo.setWhereClause(where);
        vo.executeQuery();
        Row row = null;
        Row[] rows = vo.getAllRowsInRange();
        if (rows != null && rows.length > 0) {
            row = rows[0];
        }
        vo.clearCache();
        vo.setWhereClause(null);
        vo.executeQuery();
        return row;
    }
    
    public static EmailMessage getEmailMessage(int messageId) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            String sql = "SELECT * from SSO_MESSAGE_TEXT" +
                         " where MESSAGES_FK" +
                         " = " + messageId;
            // Reads the template from SSO_MESSAGE_TEXT for the message number; no row or any error
            // gives null.
            stat = ADFUtils.getDefaultDBTransaction().createPreparedStatement(sql, 1);
            rs = stat.executeQuery();
            if (!rs.next())
                return null;
            EmailMessage message = new EmailMessage();
            message.setSubject(rs.getString("EMAIL_SUBJECT"));
            message.setMessageText(rs.getString("EMAIL_TEXT"));
            return message;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }
    
    public static EmailMessage getParameterizedEmailMessage(int messageId, String[] arrayValues) {
        EmailMessage message = getEmailMessage(messageId);
        if (message == null || message.getMessageText() == null)
            return message;
        // Fills {0}, {1} and so on in order. "Request {0} is {1}" with ["17", "approved"] gives
        // "Request 17 is approved". A single apostrophe in the stored text starts a quoted section
        // in MessageFormat, so it must be doubled to appear.
        MessageFormat form = new MessageFormat(message.getMessageText());
        String msg = form.format(arrayValues);
        message.setMessageText(msg);
        return message;
    }
    
    public static String getSMSMessage(int messageId) {
        String sql = "SELECT SMS_TEXT" +
                     " from SSO_MESSAGE_TEXT" +
                     " where MESSAGES_FK=" + messageId;
        // Returns the SMS_TEXT of the first row as DBUtil.getQueryResultAsString gives it.
        return DBUtil.getQueryResultAsString(sql);
    }
    
    public static String getParameterizedSMSMessage(int messageId, String[] arrayValues) {
        String message = getSMSMessage(messageId);
        if (message == null)
            return message;
        // Fills placeholders as getParameterizedEmailMessage does; a null template is returned as
        // null without formatting.
        MessageFormat form = new MessageFormat(message);
        String msg = form.format(arrayValues);
        return msg;
    }
    
    /**
         * Convert sql to a BigDecimal result, null if sql is an invalid select query
         * This method can only return one column
         * @param sql Select query
         * @return Bigdecimal Calculated sql query returned object, null if an exception happens
         */
        public static BigDecimal getQueryResultAsBigDecimalWithNullResult(String sql) {
            // Null SQL gives 0, but no rows, only null values or an error give null. The first
            // non-null value in column 0 of any row is parsed as a double and wrapped in new
            // BigDecimal(double), so "0.1" becomes the exact binary value
            // 0.1000000000000000055511151231257827...
            if (sql == null)
                return new BigDecimal(0);
            try {
                List<TableRecord> records = DBUtil.executeQuery(sql);
                for (int i = 0; records != null && i < records.size(); i++) {
                    TableRecord record = records.get(i);
                    if (record.get(0) != null) {
                        return new BigDecimal(Double.parseDouble(record.get(0).toString()));
                    }
                }    
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    
    /**
     * Check a national id, passport No, Resident ID
     * @param pEmployeeId ID to be checked
     * @return true if pEmployeeId is valid, false if not valid
     */
    public static boolean checkNationalId(String pEmployeeId) {
        // Accepts the generic ID 1234567890 and does not ask for blank checks. Null or blank input
        // still fails the length check below.
        return checkNationalId(pEmployeeId, true, false);
    }

    /**
     * Check a national id, passport No, Resident ID
     * @param pEmployeeId ID to be checked
     * @param excludeGenericId exclude generic national ID ("1234567890")
     * @param validateNull validate null ID
     * @return true if pEmployeeId is valid, false if not valid
     */
    public static boolean checkNationalId(String pEmployeeId, boolean excludeGenericId, boolean validateNull) {
        // With validateNull, a null or blank ID is rejected at once; with excludeGenericId, the
        // generic ID is accepted without the checksum.
        if (validateNull && (pEmployeeId == null || pEmployeeId.trim().equals("")))
            return false;
        if (excludeGenericId && pEmployeeId != null && pEmployeeId.trim().equals("1234567890")) {
            return true;
        }
        double sumDigit = 0.0;
        String oddS = "";
        // The ID must be exactly ten characters long and start with 1 or 2.
        if (pEmployeeId == null || pEmployeeId.length() != 10)
            return false;
        char f = pEmployeeId.charAt(0);
        if (f != '1' && f != '2')
            return false;
        int c;
        // Digits at even positions are doubled and their digits summed (7 gives 14, which adds
        // 1+4=5); digits at odd positions are added as they are. The ID is valid when the total is
        // a multiple of ten. For 1000000008 the total is 2 from the leading 1 plus 8 from the last
        // digit, which is 10, so it passes.
        for (c = 0; c <= 9; c++) {
            if (c % 2 == 0) {
                if (!Character.isDigit(pEmployeeId.charAt(c)))
                    return false;
                oddS = "" + Integer.parseInt("" + pEmployeeId.charAt(c)) * 2;
                sumDigit += Integer.parseInt(oddS.charAt(0) + "");
                if (oddS.length() > 1)
                    sumDigit += Integer.parseInt(oddS.charAt(1) + "");
            } else {
                if (!Character.isDigit(pEmployeeId.charAt(c)))
                    return false;
                sumDigit += Integer.parseInt(pEmployeeId.charAt(c) + "");
            }

        }
        return sumDigit % 10 == 0;
    }

    /**
     * Check user last login date. Throws JboException error message if the
     * last login is older than the allowed system settings last login days.
     * @param user
     * @param con
     * @return
     */
    private static void checkLastLogin(UserInfo user, Connection con) {
        // Runs before insertUserLogin, so it measures from the previous login, not the one being
        // recorded. With 90 days configured and a last login more than 90 days ago, the login is
        // refused. No earlier login, or a setting of 0, skips the check.
        if (user == null)
            return;
        Date lastLoginDate = getLastLoginDate(user, con);
        if (lastLoginDate == null)
            return;
        int lastLoginDays = getLastLoginDays(con);
        if (lastLoginDays == 0)
            return;
        if (Util.addDaysToDate(lastLoginDate, lastLoginDays).getTime() < (new Date()).getTime()) {
            throw new JboException(getMessage("error.lastLoginDate"));
        }
    }

    /**
     * Get last login days from system settings
     * @param con
     * @return
     */
    private static int getLastLoginDays(Connection con) {
        // Reads only the settings row with key 1. No row or an error gives 0, which turns the
        // last-login check off.
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            String sql =
                "select LAST_LOGIN_DAYS from SSO_SYSTEM_SETTINGS where " +
                "SYSTEM_SETTINGS_PK = 1";
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (!rs.next())
                return 0;
            return rs.getInt(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return 0;
    }

    /**
     * Get last login date for this user
     * @param user
     * @param con
     * @return
     */
    private static Date getLastLoginDate(UserInfo user, Connection con) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            // Takes the newest login time across all of this user's systems; a user with no logins
            // gives SQL null, read as a null date.
            String sql =
                "select max(LOGIN_TIME_G)" + " from SSO_USER_LOGIN_LOG" +
                " where USERS_FK = " + user.getUsersPk();
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (!rs.next())
                return null;
            return rs.getDate(1);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return null;
    }
    
    private static void setMenuStructure(UserInfo user, Connection con, String systemId, 
                                        String departmentId, int userLanguage) throws Exception {
        List<MainMenu> mainMenuList = null;
        if (user == null)
            return;
        // Rows come sorted by menu order, then screen order, one row per screen the user may reach
        // in this system and department through groups in SSO_USER_PRIVIGE_GROUPS_VW. Menu and
        // screen descriptions are resolved in the SQL for userLanguage.
        String sql =
            "SELECT * " +
            "FROM( " +
            "    SELECT DISTINCT   " +
            "       mm.MAIN_MENUS_PK, " +
            "       scr.SCREEN_ORDER, " +
            "       mm.MENU_ORDER, " +
            "    GET_MENU_DESC (mm.MAIN_MENUS_PK," + userLanguage + " ) menu_desc, " +
            "    mm.DISCLOSED_FL, " +
            "   scr.SYSTEM_SCREENS_PK, " +
            "   GET_SCREEN_DESC (scr.SYSTEM_SCREENS_PK," + userLanguage + ") SCREEN_DESC, " +
            "   scr.PARTIAL_SUBMIT_FK, " +
            "   scr.MENU_ACTION, " +
            "   mm.LOGO_FILE_PATH  " +
            " FROM SSO_GROUP_SCREEN_PRIVILEGES prv, SSO_SYSTEM_SCREENS scr, SSO_MAIN_MENUS mm  " +
            " WHERE " +
            "    prv.GROUP_DEPARTMENTS_FK IN    " +
            "    (SELECT GROUP_DEPT.GROUP_DEPARTMENTS_PK     " +
            "        FROM SSO_GROUP_DEPARTMENTS GROUP_DEPT     " +
            "        WHERE GROUP_DEPT.GROUP_DEPT_STATUS_FL = 1     " +
            "        AND (? IS NULL OR GROUP_DEPT.DEPARTMENTS_FK = ? ) " +
            "        AND GROUP_DEPT.SYSTEMS_FK = ?" +
            "        AND current_timestamp BETWEEN COALESCE (GROUP_DEPT.START_DATE_G, current_timestamp)" +
            "         AND COALESCE (GROUP_DEPT.END_DATE_G, current_timestamp)     " +
            "        AND GROUP_DEPT.GROUPS_FK IN       " +
            "        (SELECT GROUPS_PK        " +
            "        FROM SSO_USER_PRIVIGE_GROUPS_VW        WHERE USERS_PK =" + user.getUsersPk() + " )) " +
            "        AND prv.SYSTEM_SCREENS_FK = scr.SYSTEM_SCREENS_PK    " +
            "        AND scr.MAIN_MENUS_FK = mm.MAIN_MENUS_PK    " +
            "        AND MM.MENU_STATUS_FL = 1 " +
            "        AND prv.SYSTEM_SCREENS_FK IN          " +
            "          (SELECT ssoScreens.SYSTEM_SCREENS_PK           " +
            "           FROM SSO_SYSTEM_SCREENS ssoScreens           " +
            "           WHERE ssoScreens.SCREEN_STATUS_FL = 1 AND systems_fk = ?)    " +
            "    AND prv.SCREEN_PRIV_STATUS_FL = 1    " +
            "    AND current_timestamp BETWEEN COALESCE (prv.START_DATE_G, current_timestamp) " +
            "                         AND COALESCE (prv.END_DATE_G, current_timestamp)) tt  " +
            "    ORDER BY tt.MENU_ORDER, tt.SCREEN_ORDER";
        PreparedStatement stat = null;
        ResultSet rs = null;
        mainMenuList = new ArrayList<MainMenu>();
        try {
            stat = con.prepareStatement(sql);
            // Placeholders one and two take the department for (? IS NULL OR ...), three the
            // system of the group-department link, and four the system of the screen.
            stat.setString(1, departmentId);
            stat.setString(2, departmentId);
            stat.setString(3, systemId);
            stat.setString(4, systemId);
            rs = stat.executeQuery();
            // previousMenu holds the last menu key seen, starting at -1 as a sentinel, so the
            // first row always opens a new menu and later rows join it while the key stays the
            // same.
            MainMenu previousMenu = new MainMenu();
            previousMenu.setMenuPk(-1);
            MainMenu mainMenu = new MainMenu();
            // Runs before the main loop, so a non-empty favorites menu is always first in the
            // list. It builds its own MainMenu; the local mainMenu here is replaced when the first
            // row arrives.
            setFavoritesScreens(user, con, mainMenuList, mainMenu, systemId, departmentId, userLanguage);
            
            while (rs.next()) {
                int menuPk = rs.getInt("MAIN_MENUS_PK");
                if (menuPk != previousMenu.getMenuPk().intValue()) {
                    mainMenu = new MainMenu();
                    mainMenu.setDisclosed("0");
                    mainMenu.setMenuDesc(rs.getString("menu_desc"));
                    mainMenu.setMenuPk(rs.getInt("MAIN_MENUS_PK"));
                    mainMenu.setIcon(rs.getString("LOGO_FILE_PATH"));
                    String menuDisclosed = rs.getString("DISCLOSED_FL");
                    // A null, blank or "0" DISCLOSED_FL renders the menu collapsed. Any other
                    // value renders it open and marks it disclosed as "1".
                    if (menuDisclosed == null || menuDisclosed.trim().equals("") || menuDisclosed.equals("0"))
                        mainMenu.setMenuClass("nav-item has-treeview");
                    else {
                        mainMenu.setMenuClass("nav-item has-treeview menu-open");
                        mainMenu.setDisclosed("1");
                    }
                    mainMenuList.add(mainMenu);
                }
                Screens screen = new Screens();
                screen.setMenuAction(rs.getString("MENU_ACTION"));
                String screenPartialSubmit = rs.getString("PARTIAL_SUBMIT_FK");
                // A missing PARTIAL_SUBMIT_FK defaults to the text "false"; favorites screens keep
                // the raw value instead.
                if (screenPartialSubmit == null || screenPartialSubmit.trim().equals(""))
                    screen.setPartialSubmit("false");
                else screen.setPartialSubmit(screenPartialSubmit);
                screen.setScreenDesc(rs.getString("SCREEN_DESC"));
                screen.setScreenId(rs.getString("SYSTEM_SCREENS_PK"));
                screen.setScreenStyleClass("nav-link");
                if (mainMenu.getScreensList() == null) {
                    List<Screens> screensList = new ArrayList<Screens>();
                    mainMenu.setScreensList(screensList);
                }
                mainMenu.getScreensList().add(screen);
                previousMenu.setMenuPk(rs.getInt("MAIN_MENUS_PK"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        // Stored even after a failed query, in which case only the favorites menu, if any, is
        // present.
        user.setMenuStructure(mainMenuList);
    }
    
    /**
     * Execute a database procedure call, binding each map entry as a named parameter
     * (key = parameter name, value = parameter value). The map is emptied.
     * @param sql callable statement
     * @param map parameters
     */
    public static void callDbProcedure(String sql, Map<String, Object> map) {
        try {
            // Binds every map entry by parameter name, so keys must match the named placeholders
            // in sql.
            CallableStatement st = ADFUtils.getDefaultDBTransaction().createCallableStatement(sql, 1);
            String key = "";
            Object value = null;
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                key = pair.getKey() + "";
                value = pair.getValue();
                st.setObject(key, value);
                // Each bound entry is removed, so the caller's map is empty afterwards and cannot
                // be reused for a second call. Errors are only printed.
                it.remove();
            }

            st.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Execute a database function call wrapped as Begin :RETURN:=...; END;, binding each
     * map entry as a named parameter. The map is emptied.
     * @param sql function call
     * @param map parameters
     * @return function return value, null on error
     */
    public static Object callDbFunction(String sql, Map<String, Object> map) {
        try {
            // Wraps the call as a PL/SQL block, so sql must carry its own trailing semicolon.
            // "PKG.F(:p_id);" becomes "Begin :RETURN:=PKG.F(:p_id); END;", and RETURN is
            // registered as NUMERIC.
            sql = "Begin :RETURN:=" + sql + " END;";
            CallableStatement st = ADFUtils.getDefaultDBTransaction().createCallableStatement(sql, 1);
            String key = "";
            Object value = null;
            st.registerOutParameter("RETURN", java.sql.Types.NUMERIC);
            Iterator it = map.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                key = pair.getKey() + "";
                value = pair.getValue();
                st.setObject(key, value);
                it.remove();
            }

            st.execute();
            // Returns the NUMERIC result; any failure gives null, which cannot be told apart from
            // a function that returned null.
            return st.getObject("RETURN");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String formatUpperCase(String value) {
        // A null value throws NullPointerException. Case conversion uses the default locale.
        return value.toUpperCase();
    }

    public static String getFormatDouble(double val) {
        // Zero and positive values get grouping and exactly two decimals, so 1234567.5 gives
        // "1,234,567.50". Because the integer part is all #, 0.5 gives ".50". Negative values skip
        // formatting and are simply concatenated, so -1234.5 gives "-1234.5".
        String pattern = "###,###,###.00";
        try {
            if (Util.isObjectEmpty(val) || val < 0) {
                return val + "";
            } else {
                NumberFormat formatter = new DecimalFormat(pattern);
                return formatter.format(val);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return val + "";
        }
    }
    
    public static Object nvlWhereString(Object val) {
        // Quotes a value for pasting into where text, so abc becomes 'abc'. Null stays null, which
        // the caller must turn into IS NULL itself.
        if (val == null)
            return null;
        else
            return "'"+val+"'";
    }
    
    private static UserInfo checkADLogin(UserInfo user, Connection con, String userName, String password,
              String systemId, String groupId, String departmentId, int userLanguage) throws Exception {
        // The directory bind with the typed credentials is the password check; a null context
        // means the bind failed, and the result is null.
        ADServer adServer = getServerInformation(con);
        DirContext dirContext = ADParameters.getActiveDirectoryContext(adServer, userName, password);
        if (dirContext == null)
            return null;
        if (dirContext != null) {
            PreparedStatement stat = null;
            ResultSet rs = null;
            user = null;

            String sql =
                        "select USERS_PK, " +
                        "EMPLOYEE_FL, " +
                        "USER_STATUS_FL, " +
                        "LOGIN_START_DATE_G, " +
                        "LOGIN_END_DATE_G, " +
                        "USER_NAME, " +
                        "USER_PASSWORD, " +
                        "SKIN_NUMBER, " +
                        "GET_USER_DEPARTMENTS_FK(USERS_PK)" + "  DEPARTMENTS_FK, " +
                        "USER_DEPARTMENT_FK, " +
                        "JOBS_FK, " +
                        "WORKS_FK, " +
                        "CREATED_BY, " +
                        "CREATION_DATE, " +
                        "MODIFIED_BY, " +
                        "MODIFIED_DATE, " +
                        "PREFERRED_LANGUAGE_FK, " +
                        "USER_TYPE_FK, " +
                        "EMAIL, " +
                        "MOBILE_NO, EMPLOYEES_FK, " +
                        "GET_USER_FULL_NAME(USERS_PK, " + userLanguage + " ) AS USER_FULL_NAME, " +
                        "null as RANKS_FK, " + "null as WORKS_DEPARTMENTS_FK " +
                        "from SSO_USERS where lower(user_name) = lower(?)";
            try {
                stat = con.prepareStatement(sql);
                stat.setString(1, userName);
                rs = stat.executeQuery();
                // The user must also exist in SSO_USERS, matched without case, and be active with
                // status 1; otherwise the result is null.
                if (rs.next()) {
                    int activeFlag = rs.getInt("USER_STATUS_FL");
                    if (activeFlag != 1)
                        return null;    
                    
                    checkLoginExpiry(rs.getDate("Login_Start_Date_G"),
                                     rs.getDate("Login_End_Date_G"));
                    user = new UserInfo();
                    // The name and password typed at login are kept here. setUserData then
                    // overwrites both with the SSO_USERS values.
                    user.setUserName(userName);
                    user.setUserPassword(password);
                    user.setSystemsFk(Integer.parseInt(systemId));
                    setUserData(rs, con, user, systemId, groupId, departmentId, userLanguage);
                    checkLastLogin(user, con);
                    insertUserLogin(user, con);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Rethrown, unlike in checkDBLogin, so expiry and last-login errors reach the
                // caller of login.
                throw e;
            } finally {
                DBUtil.close(rs);
                DBUtil.close(stat);
            }
        }
        return user;
    }
    
    private static UserInfo checkDBLogin(UserInfo user, Connection con, String userName, String password,
                                          String systemId, String groupId, String departmentId, int userLanguage) throws Exception {
        PreparedStatement stat = null;
        ResultSet rs = null;
        String sql =
                        "select USERS_PK, " +
                        "EMPLOYEE_FL, " +
                        "USER_STATUS_FL, " +
                        "LOGIN_START_DATE_G, " +
                        "LOGIN_END_DATE_G, " +
                        "USER_NAME, " +
                        "USER_PASSWORD, " +
                        "SKIN_NUMBER, " +
                        "GET_USER_DEPARTMENTS_FK(USERS_PK)" + " DEPARTMENTS_FK, " +
                        "USER_DEPARTMENT_FK, " +
                        "JOBS_FK, " +
                        "WORKS_FK, " +
                        "CREATED_BY, " +
                        "CREATION_DATE, " +
                        "MODIFIED_BY, " +
                        "MODIFIED_DATE, " +
                        "PREFERRED_LANGUAGE_FK, " +
                        "USER_TYPE_FK, " + "EMAIL" +
                        ", " + "MOBILE_NO, " + "EMPLOYEES_FK, " +
                        "GET_USER_FULL_NAME(USERS_PK, " + userLanguage + " ) AS USER_FULL_NAME," + "null as RANKS_FK, " +
                        "null as WORKS_DEPARTMENTS_FK " + "from SSO_USERS " + "where lower(user_name" +
                        ") = lower(?) " + "and user_password = ?";
        // The typed password is encrypted with CipherDecoder and compared with USER_PASSWORD in
        // SQL. If encryption fails, a null is bound and no row matches.
        CipherDecoder cd = new CipherDecoder();
        String encPassword = null;
        try {
            encPassword = cd.encrypt(password);
        } catch (Exception e) {
            System.err.println("Exception in checkDBLogin -- " + e);
        }
        try {
            stat = con.prepareStatement(sql);
            stat.setString(1, userName);
            stat.setString(2, encPassword);
            rs = stat.executeQuery();
            if (rs.next()) {
                // An inactive user gets null, the same result as a wrong password.
                int activeFlag = rs.getInt("USER_STATUS_FL");
                if (activeFlag != 1)
                    return null;
                
                checkLoginExpiry(rs.getDate("Login_Start_Date_G"),
                                 rs.getDate("Login_End_Date_G"));
                user = new UserInfo();
                setUserData(rs, con, user, systemId, groupId, departmentId, userLanguage);
                checkLastLogin(user, con);
                insertUserLogin(user, con);
                return user;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, the expiry and last-login JboExceptions included, becomes a null
            // result here.
            return null;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return user;
    }
    // End of Login functions
    
    /**
    * Load common and system labels from DB into the application map if not loaded
    **/
    public static void setSystemLabels() {
        // Each map is loaded only when absent or empty. Once filled, it lives in the application
        // map and is shared by every later request, whatever the requester's system id;
        // refreshLabels reloads both.
        int systemId = getSystemId();
        Connection con = null;
        try {
            con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
            Map<String, Object> applicationMap = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
            // Common labels
            Map<String, String> commonResourceMap = (Map<String,String>)applicationMap.get(GenConstants.COMMON_LABELS_MAP);
            if (commonResourceMap == null || commonResourceMap.size() == 0) {
                // 0 selects the labels that belong to no system.
                commonResourceMap = getLabels(0, con);
                applicationMap.put(GenConstants.COMMON_LABELS_MAP, commonResourceMap);
            }
            //System labels
            Map<String, String> systemResourceMap = (Map<String,String>)applicationMap.get(GenConstants.SYSTEM_LABELS_MAP);
            if (systemResourceMap == null || systemResourceMap.size() == 0) {
                systemResourceMap = getLabels(systemId, con);
                applicationMap.put(GenConstants.SYSTEM_LABELS_MAP, systemResourceMap);
            }
            
        } catch (Exception e) {
            System.err.println("Exception in setSystemLabels -- " + e);
        } finally {
            DBUtil.close(con);
        }
    }
        
    /**
     * Refresh Labels in applications map
     */
    public static void refreshLabels() {
        // Loads both maps before replacing them, so a failed load leaves the old maps in place.
        // The system map is reloaded for the caller's current system only.
        Connection con = null;
        try {
            con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
           
            int systemId = getSystemId();
            Map<String, String> commonResourceMap = getLabels(0, con);
            Map<String, String> systemResourceMap = getLabels(systemId, con);
            
            Map<String, Object> applicationMap = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
            applicationMap.remove(GenConstants.COMMON_LABELS_MAP);
            applicationMap.put(GenConstants.COMMON_LABELS_MAP, commonResourceMap);
            
            applicationMap.remove(GenConstants.SYSTEM_LABELS_MAP);
            applicationMap.put(GenConstants.SYSTEM_LABELS_MAP, systemResourceMap);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(con);
        }
       
    }
        
     /**
     * Get Labels from DB
     * @param systemId 0 for common labels
     * @param con
     * @return labels Map
     */
    private static Map<String, String> getLabels(int systemId, Connection con) {
        // Common keys are label_language, for example label.save_1. System keys add the system,
        // for example label.save_1_5, which matches the two lookups in getResourceLabel. A later
        // row with the same key replaces the earlier one.
        Map<String, String> labels = new HashMap<String, String>();
        PreparedStatement stat = null;
        ResultSet rs = null;
        String sql = "";
        String mapKey = "";
        try {
            if (systemId == 0) {
                sql = "SELECT LABEL_KEY" + 
                      ", LABEL_VALUE" +
                      ", LANGUAGES_FK" +
                      " FROM SSO_LABELS" +
                      " WHERE SYSTEMS_FK IS NULL";
            } else {
                sql = "SELECT LABEL_KEY" + 
                      ", LABEL_VALUE" +
                      ", LANGUAGES_FK" +
                      ", SYSTEMS_FK" +
                      " FROM SSO_LABELS" +
                      " WHERE SYSTEMS_FK = " + systemId;
            }    
            
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            while (rs.next()) {
                if (systemId == 0)
                    mapKey = rs.getString("LABEL_KEY")+"_"+rs.getInt("LANGUAGES_FK")+ "";
                else 
                    mapKey = rs.getString("LABEL_KEY")+ "_" + rs.getInt("LANGUAGES_FK") + "_" + rs.getInt("SYSTEMS_FK")+ "";
                labels.put(mapKey, rs.getString("LABEL_VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        
        return labels;
    }
    
    public static Map<String, String> getCommonLabelsMap() {
        // Returns whatever is cached, which may be null before setSystemLabels or getResourceLabel
        // has run.
        Map<String, Object> applicationMap = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
        return (Map<String,String>)applicationMap.get(GenConstants.COMMON_LABELS_MAP);
    }
    
    public static Map<String, String> getSystemLabelsMap() {
        Map<String, Object> applicationMap = FacesContext.getCurrentInstance().getExternalContext().getApplicationMap();
        return (Map<String,String>)applicationMap.get(GenConstants.SYSTEM_LABELS_MAP);
    }
        
    /**
     * Check if user privileges defined at group or job level
     * Group level if the user has an active group membership, otherwise job level
     * @param con
     * @return
     */
    private static boolean checkUserGroupPrivileges(UserInfo user, Connection con) {
        // True when the user has at least one active SSO_GROUP_USERS row. An error gives false,
        // which sends setUserPrivilegesList down the job-based path.
        String sql = "SELECT * FROM " + 
                     "SSO_GROUP_USERS" + 
                     " WHERE GROUP_USERS_STATUS_FL = 1" +
                     " AND USERS_FK = " + user.getUsersPk();
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (!rs.next())
                return false;
            return true;
        } catch  (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return false;
    }
    
    /**
     * Get list of active system languages
     * @return
     */
    public static List<Integer> getActiveLanguages(Connection con) {
        // Returns the keys of every active language; an error leaves the list partly filled or
        // empty.
        List<Integer> languagesList = new ArrayList<Integer>();
        String sql = 
            "SELECT LANGUAGES_PK" + 
            " FROM SSO_LANGUAGES" +
            " WHERE LANG_STATUS_FL = 1";
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            while (rs.next()) {
                languagesList.add(rs.getInt("LANGUAGES_PK"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return languagesList;
    }
    
    /**
     * Get list of active data languages
     * @return
     */
    public static List<Integer> getActiveDataLanguages(Connection con) {
        // Restricts the active languages to those flagged for data. The DBTransaction overload
        // below runs the same query through ADF.
        List<Integer> languagesList = new ArrayList<Integer>();
        String sql = 
            "SELECT LANGUAGES_PK" + 
            " FROM SSO_LANGUAGES" +
            " WHERE DATA_FL = 1" +
            " and LANG_STATUS_FL = 1";
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            while (rs.next()) {
                languagesList.add(rs.getInt("LANGUAGES_PK"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return languagesList;
    }
    public static List<Integer> getActiveDataLanguages(DBTransaction dbt) {
        List<Integer> languagesList = new ArrayList<Integer>();
        String sql = 
            "SELECT LANGUAGES_PK" + 
            " FROM SSO_LANGUAGES" +
            " WHERE DATA_FL = 1" +
            " and LANG_STATUS_FL = 1";
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = dbt.createPreparedStatement(sql , 1);
            rs = stat.executeQuery();
            while (rs.next()) {
                languagesList.add(rs.getInt("LANGUAGES_PK"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return languagesList;
    }
    
    /**
     * Get list of active interface languages
     * @return
     */
    public static List<Integer> getActiveInterfaceLanguages(DBTransaction dbt) {
        // Restricts the active languages to those flagged for the interface.
        List<Integer> languagesList = new ArrayList<Integer>();
        String sql = 
            "SELECT LANGUAGES_PK" + 
            " FROM SSO_LANGUAGES" +
            " WHERE INTERFACE_FL=1" +
            " and LANG_STATUS_FL=1";
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = dbt.createPreparedStatement(sql , 1);
            rs = stat.executeQuery();
            while (rs.next()) {
                languagesList.add(rs.getInt("LANGUAGES_PK"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return languagesList;
    }
    
    /**
     * Get next max value for a table column in DB
     *
     * @param dbt    database transaction
     * @param tableName
     * @param columnName
     * @param condition some column/columns to make sure of sequence
     * @return next max value for a table column in DB
     */
    public static BigDecimal getNextMax(DBTransaction dbt, String tableName, String columnName, String condition) {
        // The value round-trips through text and a double, so it is exact only up to 2^53
        // (9007199254740992).
        BigDecimal nextMax = new BigDecimal(DBUtil.getNextMax(dbt, tableName, columnName, condition) +
                "");
        return new BigDecimal(nextMax.doubleValue());
    }
    
    /**
     * Get next max value for a table column in DB
     *
     * @param dbt    database transaction
     * @param tableName
     * @param columnName
     * @return next max value for a table column in DB 
     */
    public static BigDecimal getNextMax(DBTransaction dbt, String tableName, String columnName) {
        // Passes an empty condition to DBUtil.getNextMax, so the maximum is taken over the whole
        // column.
        return new BigDecimal(DBUtil.getNextMax(dbt, tableName, columnName,"") + "");
    }
    
    public static BigDecimal getNextMax(Connection con, String tableName, String columnName) {
        BigDecimal nextMax = null;
        // MAX on an empty table returns one row holding null; getDouble reads that as 0, so the
        // result is 1. A maximum of 41 gives 42, and any error gives null.
        String sql = "SELECT MAX(" + columnName + ") FROM " + tableName;
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            if (rs.next()) {
                nextMax = new BigDecimal(rs.getDouble(1) + 1.0);
            } else {
                nextMax = new BigDecimal(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return nextMax;
    }

    private static void setLanguageData(UserInfo user, Connection con, int userLang) throws Exception {
        // Stores the language number, its code and its RTL flag, read from SSO_LANGUAGES on the
        // login connection.
        user.setLanguagesFk(userLang);
        String langCode = getLanguageCode(con, userLang);
        user.setLanguageCode(langCode);
        user.setIsRTL(getLanguageRTL(con, userLang));
    }
    
    /**
     * Construct favorites menu structure for the current logged user
     * @param user
     * @param con
     * @param mainMenuList
     * @param mainMenu
     * @return
     */
    private static void setFavoritesScreens(UserInfo user, Connection con, List<MainMenu> mainMenuList,
                                     MainMenu mainMenu, String systemId, String departmentId, int userLanguage) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            // Selects this user's favorite screens that are active, in an active menu, in this
            // system, and still covered by a current privilege of one of the user's groups, sorted
            // by PAGE_ORDER. The joins can return a screen once per matching privilege row unless
            // DISTINCT collapses them.
            String sql = 
                "SELECT * FROM( " +
                " SELECT DISTINCT   " +
                "   scr.SYSTEM_SCREENS_PK, " +
                "   PAGE_ORDER, " +
                "    GET_SCREEN_DESC (scr.SYSTEM_SCREENS_PK," + userLanguage + " ) SCREEN_DESC, " +
                "   scr.PARTIAL_SUBMIT_FK, " +
                "   scr.MENU_ACTION " +
                "   FROM SSO_USER_FAVORITE_MENUS FAV, SSO_SYSTEM_SCREENS scr, SSO_GROUP_SCREEN_PRIVILEGES prv" +
                "  WHERE scr.SYSTEM_SCREENS_PK = FAV.SYSTEM_SCREENS_FK AND USERS_FK =" + user.getUsersPk() +
                "  AND scr.SCREEN_STATUS_FL = 1" +
                "  AND SCR.SYSTEMS_FK = ?" +
                "  AND prv.SYSTEM_SCREENS_FK=FAV.SYSTEM_SCREENS_FK" +
                "   AND prv.SCREEN_PRIV_STATUS_FL = 1 " +
                "   AND current_timestamp BETWEEN COALESCE (prv.START_DATE_G, current_timestamp) " +
                "   AND COALESCE (prv.END_DATE_G, current_timestamp) " +
                "   AND scr.MAIN_MENUS_FK IN (SELECT MENUS.MAIN_MENUS_PK FROM SSO_MAIN_MENUS MENUS WHERE MENUS.MENU_STATUS_FL = 1 ) " +
                "   AND  prv.GROUP_DEPARTMENTS_FK IN     " +
                "     (SELECT GROUP_DEPT.GROUP_DEPARTMENTS_PK        " +
                "       FROM SSO_GROUP_DEPARTMENTS GROUP_DEPT       " +
                "       WHERE GROUP_DEPT.SYSTEMS_FK = ?" + 
                "    AND GROUP_DEPT.GROUP_DEPT_STATUS_FL = 1     " +
                "     AND (? IS NULL OR GROUP_DEPT.DEPARTMENTS_FK = ? ) " +
                "     AND current_timestamp BETWEEN COALESCE (GROUP_DEPT.START_DATE_G, current_timestamp)      " +
                "      AND COALESCE (GROUP_DEPT.END_DATE_G, current_timestamp)     " +
                "     AND GROUP_DEPT.GROUPS_FK IN       " +
                "       (SELECT GROUPS_PK        " +
                "       FROM SSO_USER_PRIVIGE_GROUPS_VW        " +
                "       WHERE USERS_PK =" + user.getUsersPk() + ")) " +
                ") t1 " +
                " ORDER BY PAGE_ORDER";
            
            stat = con.prepareStatement(sql);
            // The first two placeholders take the system (screen, then group-department link), and
            // the last two take the department for (? IS NULL OR ...).
            stat.setString(1, systemId);
            stat.setString(2, systemId);
            stat.setString(3, departmentId);
            stat.setString(4, departmentId);
            rs = stat.executeQuery();
            mainMenu = new MainMenu();
            mainMenu.setDisclosed("1");
            mainMenu.setMenuClass("nav-item has-treeview menu-open");
            // The menu title comes straight from SSO_LABELS through getMessageFromDB, not from the
            // cached label maps.
            mainMenu.setMenuDesc(getMessageFromDB(con, userLanguage, "label.favorites"));
            mainMenu.setMenuPk(GenConstants.FAVORITE_MENU_PK);
            mainMenu.setIcon("nav-icon fas fa-bookmark");
            int favCount = 0;
            while (rs.next()) {
                favCount = 1;
                Screens screen = new Screens();
                screen.setMenuAction(rs.getString("MENU_ACTION"));
                screen.setPartialSubmit(rs.getString("PARTIAL_SUBMIT_FK"));
                screen.setScreenDesc(rs.getString("SCREEN_DESC"));
                screen.setScreenId(rs.getString("SYSTEM_SCREENS_PK"));
                screen.setScreenStyleClass("nav-link");
                if (mainMenu.getScreensList() == null) {
                    List<Screens> screensList = new ArrayList<Screens>();
                    mainMenu.setScreensList(screensList);
                }
                mainMenu.getScreensList().add(screen);
            }
            // The favorites menu is added only when at least one favorite screen was found.
            if (favCount == 1)
                mainMenuList.add(mainMenu); 
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }
    
    /**
     * Get root path from session
     * @param session
     * @return
     */
    public static String getRootPath(HttpSession session) {
        // Reads settings from the given HttpSession instead of the Faces context, so it also works
        // where no FacesContext exists.
        Settings settings = (Settings)session.getAttribute(GenConstants.SETTINGS_KEY);
        if (settings == null)
            return null;
        return settings.getRootPath();
    }
    
    /**
     *  Get system full path from userInfo in session
     * @param session
     * @return
     */
    public static String getSystemFullPath(HttpSession session) {
        // Like getSystemFullPath(), but reads the user from the given HttpSession.
        UserInfo user = (UserInfo)session.getAttribute(GenConstants.USER_KEY);
        if (user == null)
            return null;
        return user.getSystemFullPath();
    }
    
    /**
     * Get report labels parameters
     * @param con database connection
     * @param param parameters map
     * @param reportPk Report primary key
     * @return parameters map
     */
    public static Map<String, Object> getLabelsParameters(Connection con, Map<String, Object> param, String reportPk) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            // Picks the LABEL parameters of the report with their text in the current language,
            // keyed by PARAMETER_NAME, and adds them to param, overwriting same-named entries.
            String sql = 
                "SELECT REP_PARAM.PARAMETER_NAME, REP_PARAM_TL.LABEL_VALUE " +
                " FROM SSO_REPORT_PARAMETERS REP_PARAM, SSO_REPORT_PARAMETERS_TL REP_PARAM_TL " +
                " WHERE REP_PARAM.REPORT_PARAMETERS_PK = REP_PARAM_TL.REPORT_PARAMETERS_FK " +
                " AND REP_PARAM.PARAMETER_TYPE_FK =" + GenConstants.LABEL_PARAMETER_TYPE +
                " AND REP_PARAM_TL.LANGUAGES_FK =" + GenLib.getLanguageNo() +
                " AND REPORT_FK ='" + reportPk +"'";
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            while (rs.next()) {
                param.put(rs.getString("PARAMETER_NAME"), rs.getString("LABEL_VALUE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return param;
    }
    
    /**
     * Get query parameters
     * @param con
     * @param param
     * @param reportPk
     * @return
     */
    public static Map<String, Object> getQueryParameters(Connection con, Map<String, Object> param, String reportPk) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            // For each QUERY parameter of the report, the value is read from the
            // ReportParametersRVO1Iterator attribute named in PARAMETER_SCREEN_ATTRIBUTE, so that
            // iterator must be bound on the current page.
            String sql = 
                "SELECT * " +
                " FROM SSO_REPORT_PARAMETERS" +
                " WHERE PARAMETER_TYPE_FK =" + GenConstants.QUERY_PARAMETER_TYPE + " AND REPORT_FK ='" + reportPk +"'";
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            while (rs.next()) {
                param.put(rs.getString("PARAMETER_NAME"), getParameterScreenAttributeValue(rs.getString("PARAMETER_SCREEN_ATTRIBUTE")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return param;
    }
    
    /**
     * Get report general parameters
     * @param con
     * @param param
     * @param reportPk
     * @return
     */
    public static Map<String, Object> getGeneralParameters(Connection con, Map<String, Object> param, String reportPk) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            String sql = " SELECT r.REPORT_CODE, tl.REPORT_TITLE " +
                          " FROM SSO_REPORT r, SSO_REPORT_TL tl " +
                          " WHERE r.REPORT_PK = tl.REPORT_FK " +
                          " AND tl.LANGUAGES_FK =" + getLanguageNo() + " AND REPORT_FK ='" + reportPk +"'";
            stat = con.prepareStatement(sql);
            rs = stat.executeQuery();
            // Only the first matching row sets p_report_code and p_report_title; without a title
            // in the current language neither key is added.
            if (rs.next()) {
                param.put("p_report_code", rs.getString("REPORT_CODE"));
                param.put("p_report_title", rs.getString("REPORT_TITLE"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
        return param;
    }
    
    private static Object getParameterScreenAttributeValue(String parameterScreenAttribute) {
        return ADFUtils.getAttribute("ReportParametersRVO1Iterator", parameterScreenAttribute);
    }
 
    public static void setSystemPaths(Connection con, UserInfo user, String systemId) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        // The settings table is joined without a condition, so each settings row yields one result
        // row and the last one read sets the paths. The full path is root plus folder with no
        // separator added: /data/ and hr/ give /data/hr/.
        String sql =
            "select sys.REPORTS_PATH, " +
            "sys.ATTACHMENT_FOLDER_NAME, " +
            "sett.ROOT_PATH" +
            " from SSO_SYSTEMS sys, SSO_SYSTEM_SETTINGS sett" +
            " where SYSTEMS_PK = ?";
        try {
            stat = con.prepareStatement(sql);
            stat.setString(1, systemId);
            rs = stat.executeQuery();
            while (rs.next()) {
                String reportsPath = rs.getString("REPORTS_PATH");
                String attachmentFolderName =
                    rs.getString("ATTACHMENT_FOLDER_NAME");
                String rootPath = rs.getString("ROOT_PATH");
                user.setSystemReportPath(reportsPath);
                user.setSystemFullPath(rootPath + attachmentFolderName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
        }
    }
   
   
     public static int getLanguageNoFromDB(String local) {
         Connection con = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        int languageNo = 0;
        String sql =
            "select LANGUAGES_PK" +
            " from SSO_LANGUAGES where LANG_CODE = ? ";
        // Codes are compared in lower case, so EN finds en. No row gives DEFAULT_LANGUAGE, but a
        // query error returns 0.
        String langCode = local.toLowerCase();

        try {
            con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
            stat = con.prepareStatement(sql);
            stat.setString(1, langCode);
            rs = stat.executeQuery();
            if (rs.next()) {
                languageNo = rs.getInt("LANGUAGES_PK");
            }
            if (languageNo != 0) {
                return languageNo;
            }
            return GenConstants.DEFAULT_LANGUAGE;
        } catch (Exception e) {
            e.printStackTrace();
            return languageNo;
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
            DBUtil.close(con);
        }
     
     }

    public static BigDecimal getUserLoginDepartment() {
        UserInfo user = getUserInfo();
        if (user != null)
            return user.getLoginDepartmentsFk();
        return null;
    }
    public static void filterByDepartmentsHierarchy(String iteratorName) {

        filterByDepartmentsHierarchy(iteratorName, "USER_DEPARTMENT_FK");
    }

    public static void filterByDepartmentsHierarchy(String iteratorName, String dbColumn) {
        // The filter replaces any where clause the view object had.
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        // intValue() on the user type requires a logged-in user.
        int userType = getUserType().intValue();
        BigDecimal loginDepartment = GenLib.getUserLoginDepartment();
        String whereClause = getFilterByDepartmentWhereClause(userType, loginDepartment, dbColumn);
        vo.setWhereClause(whereClause);
        vo.executeQuery();
    }

    public static void filterDocumentsBySecurityLevels(String iteratorName) {
            // Filters on DOCUMENT_SECURITY_FK, while filterDepartmentsBySecurityLevels runs the
            // same filter on DEPT_SECURITY_FK.
            filterDocumentsBySecurityLevels(iteratorName, "DOCUMENT_SECURITY_FK");
    }
    
    public static void filterDepartmentsBySecurityLevels(String iteratorName) {
        filterDocumentsBySecurityLevels(iteratorName, "DEPT_SECURITY_FK");
    }


    public static void filterDocumentsBySecurityLevels(String iteratorName, String dbColumn) {
        // Replaces the view object's where clause with the security-level filter for the login
        // department and re-executes the query.
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        BigDecimal loginDepartment = GenLib.getUserLoginDepartment();
        String whereClause = getFiterDocumentsBySecurityLevelsWhereClause(loginDepartment, dbColumn);
        vo.setWhereClause(whereClause);
        vo.executeQuery();
    }

 public static Timestamp getCurrentDate() {

           // Full current date and time, unlike getCurrentTimestampDate, which truncates to
           // midnight.
           return new Timestamp(new Date().getTime());           

    }
    
    
    public static java.sql.Date getCurrentSqlDate(){
        // Truncates the current local time to midnight in the default time zone, so calls during
        // one day return equal values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new java.sql.Date(calendar.getTimeInMillis());
    }
    
    public static Timestamp getCurrentTimestampDate(){
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return new Timestamp(calendar.getTimeInMillis());
    }

    public static String getSystemFullPath() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null)
            return user.getSystemFullPath();
        return null;
    }

    public static String getSystemUploadPath() {
        // Combines the system attachment path with a year/month/day suffix and creates any missing
        // folders. A null system path yields a folder path that starts with null.
        String systemFullPath = getSystemFullPath();
        String uploadPathSuffix = getUploadPathSuffix();
        String uploadPath = systemFullPath + uploadPathSuffix;
        File f = new File(uploadPath);
        if (!f.exists()) {
            f.mkdirs();
        }

        return uploadPath;
    }

    public static String getUploadPathSuffix() {
        // Builds year, then two-digit month and day, each followed by the separator. Month 3, day
        // 7 gives the year, then 03, then 07, ending with a separator.
        int year = Util.getCurrentYear();
        String month = getCurrentMonth();
        String day = getCurrentDay();
        String uploadPathSuffix = year + File.separator + month + File.separator + day + File.separator;
        return uploadPathSuffix;
    }

    public static BigDecimal getCurrentYear() {
        return new BigDecimal(Util.getCurrentYear());
    }
    
    public static BigDecimal getCurrentUserCategories() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null)
            return user.getUserCategoriesFk();
        return null;
    }
 public static BigDecimal getCurrentUserRank (){
     UserInfo user = GenLib.getUserInfo();
     if (user != null)
         return user.getUserRanksFk();
     return null;
 }
   public static BigDecimal getCurrentUserJob (){
       UserInfo user = GenLib.getUserInfo();
       if (user != null)
           return user.getUserJobsFk();
       return null;
   }

    public static BigDecimal getUserWorksFk() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null)
            return user.getUserWorksFk();
        return null;
    }
    
    public static BigDecimal getUserWorkDepartmentsFk() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null)
            return user.getUserWorkDepartmentsFk();
        return null;
    }


    public static String getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar months start at 0, so one is added, and values below 10 get a leading zero:
        // March gives "03".
        int month = cal.get(Calendar.MONTH) + 1;
        if (month < 10)
            return "0" + month;
        return "" + month;
    }

    public static String getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Day of month padded to two digits, so the 7th gives "07".
        int date = cal.get(Calendar.DATE);
        if (date < 10)
            return "0" + date;
        return "" + date;
    }
    
    /**
     * Convert a text document into pdf
     * @param originalFilePath
     * @return converted file path
     * @throws Exception
     */
    public static String convertTextToPDF(String originalFilePath) throws Exception {
        // No license is loaded here, unlike convertWordToPDF. The PDF lands in a new temp folder
        // from getTempConversionPath.
        Document doc = new Document(originalFilePath);
        String pdfPath = GenLib.getTempConversionPath();
        doc.save(pdfPath);
        doc.cleanup();
        return pdfPath;
    }
    
    /**
     * Convert image into pdf
     * @param originalFilePath
     * @return converted file path
     * @throws Exception
     */
    public static String convertImageToPDF(String originalFilePath) throws Exception {
        Document doc = new Document();
        DocumentBuilder builder = new DocumentBuilder(doc);
        // Builds a one-image document and saves it as PDF, so the page holds just the inserted
        // image.
        builder.insertImage(originalFilePath);
        String pdfPath = GenLib.getTempConversionPath();
        doc.save(pdfPath);
        doc.cleanup();
        return pdfPath;
    }
    
    /**
         * Convert word into pdf
         * @param originalFilePath
         * @return converted file path
         * @throws Exception
         */
    public static String convertWordToPDF(String originalFilePath) throws Exception {
        InputStream fs = null;
        // The license is read only while the cached field is null, so after the first successful
        // load later calls skip the file.
        if (wordLicense == null) {
            License license = new License();
            fs = new FileInputStream(getAsposeLicensePath());
            license.setLicense(fs);
            wordLicense = license;
        }
        Document doc = new Document(originalFilePath);
        String pdfPath = GenLib.getTempConversionPath();
        doc.save(pdfPath);
        doc.cleanup();
        return pdfPath;
    }
    
    /**
         * Convert excel into pdf
         * @param originalFilePath
         * @return converted file path
         * @throws Exception
         */
    public static String convertExcelToPDF(String originalFilePath) throws Exception {
        InputStream fs = null;
        // Same one-time license load as for Words, cached in excelLicense.
        if (excelLicense == null) {
            com.aspose.cells.License license = new com.aspose.cells.License();
            fs = new FileInputStream(getAsposeLicensePath());
            license.setLicense(fs);
            excelLicense = license;
        }
        Workbook doc = new Workbook(originalFilePath);
        String pdfPath = GenLib.getTempConversionPath();
        doc.save(pdfPath);
        doc.dispose();
        return pdfPath;
    }
    
    /**
         * Convert powerpoint into pdf
         * @param originalFilePath
         * @return converted file path
         * @throws Exception
         */
    public static String convertPowerPointToPDF(String originalFilePath) throws Exception {
        InputStream fs = null;
        // Same one-time license load, cached in powerpointLicense.
        if (powerpointLicense == null) {
            com.aspose.slides.License license = new com.aspose.slides.License();
            fs = new FileInputStream(getAsposeLicensePath());
            license.setLicense(fs);
            powerpointLicense = license;
        }
        Presentation doc = new Presentation(originalFilePath);
        String pdfPath = GenLib.getTempConversionPath();
        doc.save(pdfPath, 1);
        doc.dispose();
        return pdfPath;
    }
    
    /**
         * Create a temp file path for converting pdf
         * @return temp file path
         * @throws Exception
         */
    public static String getTempConversionPath() throws Exception {
        // Each call creates a new temp folder prefixed erp and returns a path inside it named
        // after the current milliseconds plus .pdf. The folder exists at once, but the file is
        // created only when a caller writes to it.
        Path tempDirWithPrefix = Files.createTempDirectory("erp");
        String pdfFile = System.currentTimeMillis() + ".pdf";
        String pdfPath = tempDirWithPrefix + File.separator + pdfFile;
        return pdfPath;
    }
    
    /**
         * Get Aspose license path from System Settings
         * @return
         */
    public static String getAsposeLicensePath() {
        // Returns the license file path from settings, or null when settings are missing.
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getAsposeLicensePath();
    }
    
    public static void main(String args[]) throws Exception {
        String s = decryptText("t6aSzxSkrgw=");
        System.out.println(s);
        String s1 = encryptText("1234567");
        System.out.println(s1);
    }
    
    public static void sessionLogout(HttpSession session, Connection con) {
        PreparedStatement stat = null;
        ResultSet rs = null;
        PreparedStatement updateStat = null;
        try {
            // Finds the highest open login-log row for this user and system. The user comes from
            // the current Faces session, not the session argument, and it must be read before
            // invalidate below.
            String lastAuditString =
                " select max(USER_LOGIN_LOG_PK)" + "  from SSO_USER_LOGIN_LOG " + " where USERS_FK = " +
                GenLib.getUserId() + " and SYSTEMS_FK = " +
                GenLib.getSystemId() + " " + " and LOGOUT_TIME_G" +
                " is null ";
            stat = con.prepareStatement(lastAuditString);
            rs = stat.executeQuery();
            // With no open row, MAX gives null, getLong reads 0, and the update targets key 0.
            long lastAudit = 0;
            if (rs.next()) {
                lastAudit = rs.getLong(1);
            }
            String update =
                " update SSO_USER_LOGIN_LOG  set LOGOUT_TIME_G" +
                " = current_timestamp " + " where USER_LOGIN_LOG_PK" +
                " = " + lastAudit;
            updateStat = con.prepareStatement(update);
            updateStat.executeUpdate();
            if (session != null)
                session.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Exception in sessionLogout -- " + e);
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
            DBUtil.close(updateStat);
        }
    }

    public static String logout(HttpSession session, HttpServletResponse res) {
        Connection con = null;
        PreparedStatement stat = null;
        ResultSet rs = null;
        try {
            con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
            sessionLogout(session, con);
            // After logging out, the browser is sent to the URL of the SSO system itself.
            String ssourlsql =
                "select SYSTEM_URL from SSO_SYSTEMS" +
                " where SYSTEMS_PK = " + GenConstants.SSO_SYSTEM_ID;
            stat = con.prepareStatement(ssourlsql);
            rs = stat.executeQuery();
            if (!rs.next())
                return "index";
            String ssourl = rs.getString(1);
            res.sendRedirect(ssourl);
            // null tells JSF navigation that the redirect already answered the request. "index" is
            // returned when no URL row exists or anything fails.
            return null;
        } catch (Exception e) {
            System.err.println("Exception in logout -- " + e);
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(stat);
            DBUtil.close(con);
        }
        return "index";
    }
    
    /**
     * Check if the file is a video
     * @param fileName
     * @return
     */
    public static boolean isVideo(String fileName) {
        // Matches by name ending, ignoring case, with no dot required, so a name ending in xmp4
        // also counts. Null, blank and "/" are never videos.
        if (fileName == null || fileName.trim().equals("") || fileName.trim().equals("/"))
            return false;
        return (fileName.toLowerCase().endsWith("mp4") ||
                fileName.toLowerCase().endsWith("mov") ||
                fileName.toLowerCase().endsWith("wmv") ||
                fileName.toLowerCase().endsWith("avi"));
    }
    
    /**
         * Check if the file is an audio
         * @param fileName
         * @return
         */
    public static boolean isAudio(String fileName) {
        // Same suffix rule as isVideo, for the five audio endings.
        if (fileName == null || fileName.trim().equals("") || fileName.trim().equals("/"))
            return false;
        return (fileName.toLowerCase().endsWith("mp3") ||
                fileName.toLowerCase().endsWith("wav") ||
                fileName.toLowerCase().endsWith("amr") ||
                fileName.toLowerCase().endsWith("m4p") ||
                fileName.toLowerCase().endsWith("m4a"));
    }
    
    public static boolean isImage(String fileName) {
        // Same suffix rule for image endings, so both tif and tiff match.
        if (fileName == null || fileName.trim().equals("") || fileName.trim().equals("/"))
            return false;
        return (fileName.toLowerCase().endsWith("gif") ||
                fileName.toLowerCase().endsWith("png") ||
                fileName.toLowerCase().endsWith("jpg") ||
                fileName.toLowerCase().endsWith("jpeg") ||
                fileName.toLowerCase().endsWith("png") ||
                fileName.toLowerCase().endsWith("svg") ||
                fileName.toLowerCase().endsWith("webp") ||
                fileName.toLowerCase().endsWith("bmp") ||
                fileName.toLowerCase().endsWith("ico") ||
                fileName.toLowerCase().endsWith("tif") ||
                fileName.toLowerCase().endsWith("tiff"));
    }
    
    public static boolean isViewerSupported(String fileName) {
        // pdf and txt are matched without a dot, while the office formats need the dot. All images
        // count as well.
        if (fileName == null || fileName.trim().equals("") || fileName.trim().equals("/"))
            return false;
        return (fileName.toLowerCase().endsWith("pdf") ||
                fileName.toLowerCase().endsWith("txt") ||
                fileName.toLowerCase().endsWith(".doc")  ||
                fileName.toLowerCase().endsWith(".docx")  ||
                fileName.toLowerCase().endsWith(".xls")  ||
                fileName.toLowerCase().endsWith(".xlsx")  ||
                fileName.toLowerCase().endsWith(".ppt")  ||
                fileName.toLowerCase().endsWith(".pptx") ||
                isImage(fileName));
    }
    
    /**
     * Get File Base64 value of a video or audio file
     * @param filePath
     * @param filePathType 1 absolute, 2 from root path, 3 from system path
     * @return
     */
    public static String getFileBase64(String filePath, int filePathType) {
        // Only video and audio files are encoded; any other name gives null.
        try {
            if (filePath == null || filePath.trim().equals(""))
                return null;
            if (!isVideo(filePath) && !isAudio(filePath))
                return null;
            String requestedFile = null;
            String rootPath = getRootPath();
            String systemPath = getSystemFullPath();
            // The path type is compared as text with the PATH_TYPE_ constants. An unmatched type
            // leaves requestedFile null, Paths.get throws, and the catch returns null.
            if ((filePathType + "").equalsIgnoreCase(GenConstants.PATH_TYPE_FILE)) // Absolute file path
                requestedFile = filePath;
            else if ((filePathType + "").equalsIgnoreCase(GenConstants.PATH_TYPE_ROOT)) // From rootPath
                requestedFile = rootPath + filePath;
            else if ((filePathType + "").equalsIgnoreCase(GenConstants.PATH_TYPE_SYSTEM)) // From systemPath
                requestedFile = systemPath + filePath;
            byte[] bytes = Files.readAllBytes(Paths.get(requestedFile));
            // The MIME encoder breaks the output into lines of 76 characters.
            return Base64.getMimeEncoder().encodeToString(bytes);
        } catch (Exception e) {
            System.err.println("Exception in getFileBase64 -- " + e);
            return null;
        }
    }

    /**
     * Get where clause for departments hierarchy filter
     * @param dbColumn
     * @return
     */
    public static String getFilterByDepartmentWhereClause(String dbColumn) {
        int userType = getUserType().intValue();
        BigDecimal loginDepartment = getUserLoginDepartment();
        return getFilterByDepartmentWhereClause(userType, loginDepartment, dbColumn);
    }
    
    /**
     * Get where clause for departments hierarchy filter
     * @param userType
     * @param loginDepartment
     * @param dbColumn
     * @return
     */
    public static String getFilterByDepartmentWhereClause(int userType, BigDecimal loginDepartment, String dbColumn) {
        // Admins get the always-true "1 = 1". For login department 10 and column X, a supervisor
        // gets "X IN (SELECT CHILD_DEPARTMENT ... WHERE PARENT_DEPARTMENT = 10) OR X = 10", and
        // everyone else gets "X = 10". A null department produces "= null", which matches no row.
        String whereClause = "";
        if (userType == GenConstants.ADMINUSER) {
            whereClause = " 1 = 1 ";
        } else if (userType == GenConstants.SUPERVISOR) {
            whereClause =
                dbColumn + " IN " + " (SELECT CHILD_DEPARTMENT FROM HCM_DEPARTMENTS_HIERARCHY " +
                " WHERE PARENT_DEPARTMENT = " + loginDepartment + ")" + "  OR " + dbColumn + " = " + loginDepartment;
        } else {
            whereClause = dbColumn + " = " + loginDepartment;
        }
        return whereClause;
    }
    
    /**
     * Get where clause for documents security level filter
     * @param dbColumn
     * @return
     */
    public static String getFiterDocumentsBySecurityLevelsWhereClause(String dbColumn) {
        BigDecimal loginDepartment = getUserLoginDepartment();
        return getFiterDocumentsBySecurityLevelsWhereClause(loginDepartment, dbColumn);
    }
    
    /**
     * Get where clause for documents security level filter
     * @param loginDepartment
     * @param dbColumn
     * @return
     */
    public static String getFiterDocumentsBySecurityLevelsWhereClause(BigDecimal loginDepartment, String dbColumn) {
        // A row passes when its level is null, or when the level is granted to one of the user's
        // groups for the login department in the current system.
        String whereClause =
            "" + dbColumn +
            " is null or (" + dbColumn +
            " IN (SELECT SEC.SECURITY_LEVELS_FK" + 
            " FROM SSO_GROUP_SECURITY_LEVELS SEC " +
            " WHERE SEC.SECURITY_STATUS_FL = 1 " +
            " and SEC.GROUP_DEPARTMENTS_FK IN ( " +
            "(SELECT GROUP_DEPT.GROUP_DEPARTMENTS_PK    " +
            "FROM SSO_GROUP_DEPARTMENTS GROUP_DEPT    " +
            "WHERE GROUP_DEPT.SYSTEMS_FK = " + GenLib.getSystemId() + " AND GROUP_DEPT.DEPARTMENTS_FK = " + loginDepartment + " " +
            "AND GROUP_DEPT.GROUPS_FK IN   " +
            "(SELECT GROUPS_PK    " +
            "FROM SSO_USER_PRIVIGE_GROUPS_VW    " +
            "WHERE USERS_PK = " + GenLib.getUserPk() + ")) " +
            ") ))";
        return whereClause;
    }
    
    /**
     * Get where clause for users types filter
     * @param dbColumn
     * @return
     */
    public static String getFiterUsersByTypesWhereClause(String dbColumn) {
        int userType = getUserType().intValue();
        return getFiterUsersByTypesWhereClause(userType, dbColumn);
    }
    
    /**
     * Get where clause for users types filter
     * @param userType
     * @param dbColumn
     * @return
     */
    public static String getFiterUsersByTypesWhereClause( int userType, String dbColumn) {
        // Lists the user types this main type may see through SSO_USER_TYPE_PRIVILEGES.
        String whereClause =
            dbColumn +
            " IN ( SELECT SUB_TYPE_FK" +
            " FROM SSO_USER_TYPE_PRIVILEGES" +
            "  WHERE MAIN_TYPE_FK = " + userType + ") ";
        return whereClause; 
    }
    
    /**
     * Filter on view object by security level & department
     * @param iteratorName
     * @param securityLevelFkByFn
     * @param departmentFk
     */
    public static void filterByDepartmentAndSecurityLevels(String iteratorName, String securityLevelFkByFn, String departmentFk) {
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        String securityLevelWhere = getFilterSecurityLevelsWhereClause(securityLevelFkByFn);
        String departmentWhere = getFilterByDepartmentWhereClause(departmentFk);
        // Each part is wrapped in parentheses because the department and security texts contain a
        // bare OR; without them AND would bind tighter and widen the result.
        String where = "(" + securityLevelWhere + ") AND (" + departmentWhere + ")";
        vo.setWhereClause(where);
        vo.executeQuery();
    }
    
    /**
     * Filter on view object by departments security level & department
     * @param iteratorName
     * @param securityLevelFkByFn
     * @param departmentFk
     */
    public static void filterByDepartmentsAndDepartmentsSecurityLevels(String iteratorName, String securityLevelFkByFn, String departmentFk) {
        filterByDepartmentsAndDepartmentsSecurityLevels(iteratorName, securityLevelFkByFn, departmentFk, true);
    }
    
    public static void filterByDepartmentsAndDepartmentsSecurityLevels(String iteratorName, String securityLevelFkByFn, String departmentFk, boolean execute) {
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        String securityLevelWhere = getFilterDepartmentsSecurityLevelsWhereClause(securityLevelFkByFn);
        String departmentWhere = getFilterByDepartmentWhereClause(departmentFk);
        String where = "(" + securityLevelWhere + ") AND (" + departmentWhere + ")";
        vo.setWhereClause(where);
        // With execute false, only the where clause is set, so the caller can add more criteria
        // before running the query.
        if (execute)
            vo.executeQuery();
    }
    
    
    /**
     * Filter By category
     *
     * @param iteratorName
     * @param categoryFk
     */
    public static void filterByCategory(String iteratorName, String categoryFk) {
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        // Replaces the where clause with the category filter and re-executes.
        String categoryWhere = getFilterByCategoryWhereClause(categoryFk);
        vo.setWhereClause(categoryWhere);
        vo.executeQuery();
    }

    /**Fitering by Jobs
     *
     * @param iteratorName
     * @param jobsFk
     */
    public static void filterByJobsSecurity(String iteratorName, String jobsFk) {
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        String jobsWhere = getJobsSecurityLevelsWhereClause(jobsFk);
        vo.setWhereClause(jobsWhere);
        vo.executeQuery();
    }

    /**Fitering by Job specialities
     *
     * @param iteratorName
     * @param jobSpecialitiesFk
     */
    public static void filterByJobSpecialitiesSecurity(String iteratorName, String jobSpecialitiesFk) {
        ViewObject vo = ADFUtils.findIterator(iteratorName).getViewObject();
        String jobSpecialitiesWhere = getJobSpecialitiesSecurityLevelsWhereClause(jobSpecialitiesFk);
        vo.setWhereClause(jobSpecialitiesWhere);
        vo.executeQuery();
    }
    
    /**
     * Category filter where clause
     *
     * @param dbColumn
     * @return
     */
    public static String getFilterByCategoryWhereClause(String dbColumn) {
        BigDecimal userId = getUserId();         
        BigDecimal userLoginDepartment = getUserLoginDepartment();
        int systemId = getSystemId();
        BigDecimal groupFk = getGroupFk();
        String whereClause = "";
        // A row passes when its category is null or appears in SSO_USER_CATEGORIES_VW for this
        // user, login department, system and group. With no group, the text "= null" lets through
        // only rows whose category is null.
        whereClause = dbColumn + " IS NULL OR (" + dbColumn + " IN (" +
                " SELECT CATEGORIES_FK FROM SSO_USER_CATEGORIES_VW " +
                                          " WHERE USERS_PK = " + userId +
                                          " and DEPARTMENTS_FK = " + userLoginDepartment +
                                          " and SYSTEMS_FK = " + systemId +
                                          " and GROUPS_FK = " + groupFk +
                                          " )" +
                               ")";

        return whereClause;
    }

    /**
     * Get Where clause for departments security level 
     * @param dbColumn
     * @return
     */
    public static String getFilterDepartmentsSecurityLevelsWhereClause(String dbColumn) {
        // The column is passed through GET_DEPARTMENTS_SECURITY_FK, and the row passes when that
        // level is null or granted to the user in SSO_USER_DEPARTMENTS_SECURITY_LEVELS_VW.
        String whereClause =
                "GET_DEPARTMENTS_SECURITY_FK ( " + dbColumn + " )  is null or " +
                "(GET_DEPARTMENTS_SECURITY_FK ( " + dbColumn + "  ) " +
                "IN ((SELECT SECURITY_LEVELS_FK FROM SSO_USER_DEPARTMENTS_SECURITY_LEVELS_VW VW " +
                " WHERE VW.USERS_PK = " + GenLib.getUserPk() + ")))";
        return whereClause;
    }
    
    /**
     * Get Where clause
     * @param dbColumn
     * @return
     */
    public static String getFilterSecurityLevelsWhereClause(String dbColumn) {
        // Builds exactly the same text as getFilterDepartmentsSecurityLevelsWhereClause.
        String whereClause =
                "GET_DEPARTMENTS_SECURITY_FK ( " + dbColumn + " )  is null or " +
                "(GET_DEPARTMENTS_SECURITY_FK ( " + dbColumn + "  ) " +
                "IN ((SELECT SECURITY_LEVELS_FK FROM SSO_USER_DEPARTMENTS_SECURITY_LEVELS_VW VW " +
                " WHERE VW.USERS_PK = " + GenLib.getUserPk() + ")))";
        return whereClause;
    }

    /**
     * Jobs filter where clause
     *
     * @param dbColumn
     * @return
     */
    public static String getJobsSecurityLevelsWhereClause(String dbColumn) {
        // Same pattern as the department filter, but using GET_JOBS_SECURITY_FK and the jobs
        // security view.
        String whereClause =
            "GET_JOBS_SECURITY_FK ( " + dbColumn + " )  is null or " + "(GET_JOBS_SECURITY_FK ( " + dbColumn +
            "  ) " +
            "IN (SELECT SECURITY_LEVELS_FK FROM SSO_USER_JOBS_SECURITY_LEVELS_VW VW " + "WHERE VW." +
            "USERS_PK = " + GenLib.getUserPk() + "))";
        return whereClause;
    }

    /**
     * Job Speciality filter where clause
     *
     * @param dbColumn
     * @return
     */
    public static String getJobSpecialitiesSecurityLevelsWhereClause(String dbColumn) {
        // Same pattern, using GET_JOB_SPECIALITIES_SECURITY_FK and the job-specialities security
        // view.
        String whereClause =
            "GET_JOB_SPECIALITIES_SECURITY_FK ( " + dbColumn + " )  is null or " +
            "(GET_JOB_SPECIALITIES_SECURITY_FK ( " + dbColumn + "  ) " +
            "IN (SELECT SECURITY_LEVELS_FK FROM SSO_USER_JOB_SPECIALITIES_SECURITY_LEVELS_VW VW " + "WHERE VW." +
            "USERS_PK = " + GenLib.getUserPk() + "))";
        return whereClause;
    }

    /**
     * Get Where clause
     * @param dbColumn
     * @return
     */
    public static String getJobsFilterSecurityLevelsWhereClause(String dbColumn) {
        // Builds exactly the same text as getJobsSecurityLevelsWhereClause.
        String whereClause =
            "GET_JOBS_SECURITY_FK ( " + dbColumn + " )  is null or " + "(GET_JOBS_SECURITY_FK ( " + dbColumn +
            "  ) " + "IN (SELECT SECURITY_LEVELS_FK FROM SSO_USER_JOBS_SECURITY_LEVELS_VW VW " + "WHERE VW." +
            "USERS_PK = " + GenLib.getUserPk() + "))";
        return whereClause;
    }
    
       public  BigDecimal getUserGroup(BigDecimal systemsFk, BigDecimal departmentsFk, BigDecimal usersPk) {
           Connection con = null;
           PreparedStatement stat = null;
           ResultSet rs = null;
           BigDecimal groupPk = null;
           // Orders by GROUP_TYPE_FK and keeps the first row, so the user's group with the lowest
           // type number in that system and department is returned. No match or an error gives
           // null.
           String sql = "SELECT GROUPS_FK" +
                        " FROM SSO_GROUP_DEPARTMENTS" +
                        " WHERE SYSTEMS_FK = " + systemsFk +
                        " AND  DEPARTMENTS_FK = " + departmentsFk +
                        " AND GROUPS_FK IN " +
                        "  (SELECT VW.GROUPS_PK" +
                        "   FROM SSO_USER_PRIVIGE_GROUPS_VW VW WHERE VW.USERS_PK = " + usersPk + ")" +
                        "   ORDER BY GROUP_TYPE_FK";
           try{
               con = DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
               stat = con.prepareStatement(sql);
               rs = stat.executeQuery();
               if(rs.next()){
                   groupPk = rs.getBigDecimal("GROUPS_FK");
               }
           }catch(Exception e){
               e.printStackTrace();
           }finally {
               DBUtil.close(rs);
               DBUtil.close(stat);
               DBUtil.close(con);
           }
           return groupPk;
       }
       
       public static String getLanguageCode() {
           // Without a user the code "ar" is returned.
           UserInfo user = GenLib.getUserInfo();
           if (user != null)
               return user.getLanguageCode();     
           return "ar";
       }
    


    public static void clearUserData(UserInfo user) {
        // Resets identity, language and path fields, leaving SystemsFk at 0 and the RTL flag at
        // NOT_RTL. Group, privilege lists, menu structure, full name, rank, categories, employee
        // status and work department are not touched.
        if (user != null) {
            user.setLanguagesFk(0);
            user.setLanguageCode(null);
            user.setIsRTL(GenConstants.NOT_RTL);
            user.setSystemFullPath(null);
            user.setSystemsFk(0);
            user.setUserTypeFk(null);
            user.setLoginDepartmentsFk(null);
            user.setUsersPk(null);
            user.setUsersId(null);
            user.setEmployeesPk(null);
            user.setSystemReportPath(null);
            user.setUserName(null);
            user.setUserPassword(null);
            user.setUserStatusFl(null);
            user.setUserJobsFk(null);
            user.setUserWorksFk(null);
            user.setDepartmentsFk(null);
            user.setNationalId(null);
            user.setBirthDateG(null);
            user.setGenderFk(null);
            user.setNationalityFk(null);
            user.setMobile(null);
            user.setEmail(null);
            user.setEmpTypeFk(null);
            user.setManagerFk(null);
            user.setLoginStartDateG(null);
            user.setLoginEndDateG(null);
            user.setCurrentDepartmentsFk(null);
        }
    }
    

    
    public static String getDateTimeWithSecondsFormat() {
        // The three format getters below give day/month/year patterns, which runReport passes to
        // reports as parameters.
        return "dd/MM/yyyy HH:mm:ss";
    }
    public static String getDateTimeWithoutSecondsFormat() {
        return "dd/MM/yyyy HH:mm";
    }
    public static String getDateFormat() {
        return "dd/MM/yyyy";
    }
    
    public static Connection getConnection() {
        Connection con = null;
        PreparedStatement stat = null;
        // Gets the JDBC connection behind the default ADF transaction by preparing a throwaway
        // statement and asking it for its connection. The statement is closed, but the connection
        // still belongs to the transaction.
        DBTransactionImpl dbt = (DBTransactionImpl)ADFUtils.getDefaultDBTransaction();
        try {
            String sql = "select 1 from sso_users";
            stat = dbt.createPreparedStatement(sql, 1);
            con = stat.getConnection();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(stat);
        }
        return con;
    }
    
    /**
     * Remove all rows from a translation row iterator
     * @param translationRowIterator
     */
    public static void removeTranlationRows(RowIterator translationRowIterator) {
        
        // A range size of -1 makes getAllRowsInRange return every row, not just the current page,
        // so all rows are removed.
        translationRowIterator.setRangeSize(-1);
        Row[] rows = translationRowIterator.getAllRowsInRange();
        for (Row r :rows) {
            r.remove();
        }
    }
    
    public static String getDateFormatted(Timestamp date, String pFormat) {
        if (date == null)
            return null;
        // A new SimpleDateFormat is built on every call. The three overloads behave alike, and a
        // null date gives null.
        return new SimpleDateFormat(pFormat).format(date);
    }
    
    public static String getDateFormatted(java.sql.Date date, String pFormat) {
        if (date == null)
            return null;
        return new SimpleDateFormat(pFormat).format(date);
    }
    
    public static String getDateFormatted(Date date, String pFormat) {
           if (date == null)
               return null;
           return new SimpleDateFormat(pFormat).format(date);
       }
    

    
    
    public static void refreshPage() {
          
          FacesContext context = FacesContext.getCurrentInstance(); 
          
          // Rebuilds the current view from scratch and swaps it in, so the page re-renders without
          // its old component state and shows the label.noDeleteReference error as a global
          // message.
          String currentView = context.getViewRoot().getViewId(); 
          
          ViewHandler viewHandler = context.getApplication().getViewHandler(); 
          
          UIViewRoot viewRoot = viewHandler.createView(context, currentView); 
          viewRoot.setViewId(currentView); 
            
          String msg = getMessage("label.noDeleteReference");
          FacesMessage fm = new FacesMessage();
          fm.setSeverity(FacesMessage.SEVERITY_ERROR);
          fm.setDetail(msg);
          context.addMessage(null, fm);
          context.setViewRoot(viewRoot);
       
        } 
    
    /**
     * Returns an empty string when no user is logged in.
     */
    public static String getUserFullName() {
        UserInfo user = GenLib.getUserInfo();
        if (user != null)
            return user.getFullName();
        return "";
    }
    
    public static BigDecimal getPrimaryKeyValue(DBTransaction dbt, String seq)  {
        PreparedStatement st = null;
        ResultSet rs = null;
        String sql = "";
        BigDecimal pk = null;
        // MySQL returns the last auto-increment value of this session. Oracle reads seq.CURRVAL,
        // which needs NEXTVAL to have run earlier in the same session. Any other database type
        // gives null.
        if (isDataBaseMySql()) {
            sql = "SELECT last_insert_id()";
        } else if (isDataBaseOracle()) {
            sql = "select " + seq +
                  ".CURRVAL as pkValue from dual";    
        } else {
            return null;
        }
        try {       
            st = dbt.createPreparedStatement(sql ,1);
            rs = st.executeQuery();
            if (rs.next()) {
                pk = new BigDecimal(rs.getString(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            DBUtil.close(rs);
            DBUtil.close(st);
        }
        return pk;
    }
    
    /**
         * Get system database type from system settings
         * @return
         */
    public static String getDatabaseType() {
        // Returns the DATABASE_TYPE text from settings, or null when settings are missing.
        Settings settings = Settings.getSettings();
        if (settings == null)
            return null;
        return settings.getDatabaseType();
    } 
    
    /**
         * Check if the application database is Oracle database
         * @return true if database is Oracle, otherwise return false
         */
    public static boolean isDataBaseOracle() {
        return compareDatabase(GenConstants.ORACLE_DATABASE);
    }
    
    /**
         * Check if the application database is MySql database
         * @return true if database is MySql, otherwise return false
         */
    public static boolean isDataBaseMySql() {
        return compareDatabase(GenConstants.MYSQL_DATABASE);
    }
    
    public static boolean compareDatabase(String db) {
        // Compares ignoring case; a missing setting makes every comparison false.
        String databaseType = getDatabaseType();
        if (databaseType != null && databaseType.equalsIgnoreCase(db))
            return true;
        return false;
    }
    
    public static boolean validateDateWithTodayDate(Timestamp date) {
        boolean check = true;
        // Null is accepted. Any moment after now, including later today, is rejected because the
        // full current time is compared.
        if (date != null && date.compareTo(GenLib.getCurrentDate()) > 0)
            check = false;
        return check;
    }
    
    public static String addWaterMark(String filePath) {
        // The source path is written to the error log on every call.
        System.err.println("addWaterMark filePath : " + filePath);
        FileInputStream in = null;
        OutputStream out = null;
        String newPath = "";
        PDFReader reader = null;
        try {
            in = new FileInputStream(filePath);
            reader = new PDFReader(in);
            PDF pdf = new PDF(reader);
            
            int pdfSize = pdf.getPages().size();
            PDFStyle style = new PDFStyle();
            style.setFillColor(new Color(-10053121, false));
            style.setFont(new StandardFont(11), 40f);
            style.setTextAlign(4);
            style.setBlendMode("Multiply"); 

            // Each page saves its graphics state, rotates by 20 about its centre, draws the
            // watermark there and restores, so rotation and style do not carry over to the next
            // page's content.
            for (int i = 0; i < pdfSize; i++) {
                                PDFPage page = pdf.getPage(i);
                                page.save();
                                page.setStyle(style);
                                float x = page.getWidth() / 2;
                                float y = page.getHeight() / 2;
                                 page.rotate(x, y, 20);
                                page.drawText(getWaterMarkText(), x, y);
                page.restore();
                            }
            // The result goes to a fresh temp path and the source is never modified. A failure
            // before this point returns an empty string.
            newPath =  getTempConversionPath();
           out = new FileOutputStream(newPath);
            pdf.render(out);
            pdf.close();
            out.close();
            } catch (Exception e) {
            e.printStackTrace();
            System.err.println("Exception in GenLib.addWaterMark -- " + e);
        } finally {
            try {
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return newPath;
    }
    
    /**
     * Get watermark text
     * @return
     */
    public static String getWaterMarkText() {
        // Joins user id, user name, work department and date with hyphens, for example 7-user1-12-
        // followed by the date. Missing values appear as null.
        String text = getUserId() + "-" + getUserName() + "-" + getUserWorkDepartmentsFk() + "-" + getCurrentFormattedDate();
        return text;
    }
    
    /**
     * Get number of days between 2 dates, both included
     * @param startDate
     * @param endDate
     * @return
     */
    public static int getNoOfDaysBetweenTwoDates(java.sql.Date startDate, java.sql.Date endDate) {
        // Counts both ends: the same day gives 1 and the next day gives 2. An end before the start
        // gives zero or a negative number.
        LocalDate startDateL = startDate.toLocalDate();
        LocalDate endDateL = endDate.toLocalDate();
        int noOfDays = (int)ChronoUnit.DAYS.between(startDateL, endDateL);
        return noOfDays + 1;
    } 
    
    /**
     * Add number of days to date
     * @param date
     * @param noOfDays
     * @return
     */
    public static java.sql.Date addNoOfDaysToSqlDate(java.sql.Date date, int noOfDays) {
        // A negative noOfDays moves the date back; the time of day is dropped by the LocalDate
        // conversion.
        LocalDate localDate = date.toLocalDate();
        LocalDate newLocalDate =  localDate.plusDays(noOfDays);
        return java.sql.Date.valueOf(newLocalDate);
    }
}
