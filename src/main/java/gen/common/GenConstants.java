/*
 * Holds the shared keys and codes used across the application: session and request attribute
 * names, cookie keys, report parameter names, numeric type and role codes, and defaults such as
 * the buffer size and character encoding. As interface fields, they are all implicitly public
 * static final compile-time constants.
 */
package gen.common;

public interface GenConstants {
    String SSO_DATA_SOURCE = "erp_ssoDS";
    String COMMIT_NO_MESSAGE="sd.commitNoMessage";
    String USER_KEY = "userKey";
    String USER_COOKIE_KEY = "USER_COOKIE_KEY";
    String LANG_COOKIE_KEY = "LANG_COOKIE_KEY";
    int SSO_SYSTEM_ID = 1;
    int DEFAULT_LANGUAGE = 1;
    /**
     * Flag value that BaseViewObjectImpl compares with the session attributes isDeleted and
     * SavedAfterInsert.
     */
    String YES = "Y";
    String EMAIL_KEY = "emailKey";
    String FILE_EXTENSION=".pdf";
    String ROOT_PATH = "rootPathFromSettings";
    String SYSTEM_NAME = "systemName";
    String SETTINGS_KEY = "sd.settingsKey";
    /**
     * FileDisplayServlet reads these three keys as session attributes, and
     * InlineFileDisplayServlet reads them as request parameters.
     */
    String FILE_PATH_KEY = "filePathKey";
    String FILE_PATH_TYPE = "filePathType";
    String FILE_WATER_MARK = "addWaterMark";
    /**
     * Path type codes are Strings, matching the String pathType values the display servlets read.
     */
    String PATH_TYPE_FILE = "1";
    String PATH_TYPE_ROOT = "2";
    String PATH_TYPE_SYSTEM = "3";
    int INSERT=34;
    int UPDATE=35;
    int DELETE=36;
    int SQL=37;
    int PRINT_REPORT=41;
    /**
     * 512 * 1024 = 524288 bytes.
     */
    int DEFAULT_BUFFER_SIZE = 512 * 1024;
    int FAVORITE_MENU_PK=0;
    String DEFAULT_CHAR_ENCODING="UTF-8";
    String ORACLE_DATABASE="ORACLE";
    String MYSQL_DATABASE="MYSQL";
    int NORMAL_SECURITY_LEVEL=50;
    int SECRET_SECURITY_LEVEL=45;
    String ARABIC_ISO_CODE="ara";
    String EMPTY_TASKFLOW_ID="/WEB-INF/NoDataTF.xml#NoDataTF" ;
    int ADMINUSER = 26;
    int SUPERVISOR = 27;
    int ORDINARY_USER=28;
    
    String JASPER_REP_PATH="jasperRepPath"; 
    String JASPER_REPORT_MAP_PARAM="jasperReportMapParam"; 
    String JASPER_CONNECTION_PARAM="jasperConnectionParam"; 
    String REPORT_TYPE_PARAM_KEY="jaspeReportTypeParamKey";
    String SYSTEM_REPORT_URL_PARAM_KEY="systemReportURLParamKey";
    String NO_MIRROR="NO_MIRROR";
    int QUERY_PARAMETER_TYPE=42;
    int LABEL_PARAMETER_TYPE=43;
    int IS_RTL=1;
    int NOT_RTL=0;
    int AD_USERS=12; 
    int DB_USERS=11;
    int BOTH_USERS_AD_DB=14;
    int BOTH_USERS_DB_AD=13;
    String SYSTEM_PARAMETER_MAP = "systemParamatersMapKey";
    String SYSTEM_URL = "systemURLKey";
    String USER_NAME_PARAM_KEY = "userNameParamKey";
    String PASSWORD_PARAM_KEY = "passwordParamKey";
    String DEPARTMENT_PARAM_KEY = "departmentParamKey";
    String PAGE_PARAM_KEY = "pageParamKey";
    String APPLICATION_CODE_PARAM_KEY = "applicationCodeParamKey";
    String USER_LANGUAGE_PARAM_KEY = "userLanguageParamKey";
    String GROUP_PARAM_KEY = "groupParamKey";
    String COMMON_LABELS_MAP = "commonLabels";
    String SYSTEM_LABELS_MAP = "systemLabels";
    int EMAIL_FORGET_PASSWORD=1;
    int PDF_REPORT_NUM=25;
    int WORD_REPORT_NUM=24;
    int EXCEL_REPORT_NUM=23;
    int CSV_REPORT_NUM=22;
    int INTERNAL_DEPARTMENT_TYPE=116;
    int EXTERNAL_DEPARTMENT_TYPE=117;
    
    int INCOMING_DOCUMENT = 67;
    int OUTGOING_PREPARE_DOCUMENT = 68;
    int OUTGOING_DOCUMENT = 69;
    
    int FILE_NAME = 0;
    int FILE_PATH = 1;
    
    /**
     * Despite its lower-case name and explicit public modifier, this is a constant like the
     * others, because interface fields cannot be reassigned.
     */
    public int request_success=201;

    

}
