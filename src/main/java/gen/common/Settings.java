/*
 * Holds one row of the SSO_SYSTEM_SETTINGS table as a bean and caches it on the user's JSF
 * session. getSettings looks up the cached copy and, when none is found, loads one through
 * getSettingsFromDB and stores the result on the session, so the database is read once per session
 * while a value is present. Loading also stores ROOT_PATH on the session under its own key, and
 * joins the OCR config path onto ROOT_PATH. The remaining members are plain accessors.
 */
package gen.common;

import com.sd.util.adf.JSFUtils;
import com.sd.util.db.DBUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Settings {
    private String rootPath;
    /**
     * smtpHost through smtpSslTrust are put as-is into mail.smtp.* properties by
     * SendEmail.getExternalEmailSession, so they hold the text forms JavaMail reads, such as a
     * port number.
     */
    private String smtpHost;
    private String smtpPort;
    private String smtpStarttlsEnable;
    private String smtpAuth;
    private String smtpSslTrust;
    /**
     * Filled through ResultSet.getInt, so a NULL column arrives as 0.
     */
    private int userSourceFk;
    private String logoFilePath;
    private String domainName;
    private String serverContext;
    private String serverName;
    private String reportHeaderPath;
    private String smsGateway;
    private String smsUserName;
    private String smsPassword;
    private String emailUserName;
    private String emailPassword;
    private String welcomeMessage;
    private String footerText;
    private String asposeLicensePath;
    private String databaseType;
    /**
     * The decimal columns keep SQL NULL as null, unlike userSourceFk.
     */
    private java.math.BigDecimal crsIncomingSameNumberFl;
    private java.math.BigDecimal crsNumberingTypeFk;
    private java.math.BigDecimal crsReplySameNumberFl;
    /**
     * Holds ROOT_PATH already joined with OCR_CONFIG_FILE_PATH, not the raw column value.
     */
    private String OCRConfigFilePath;
    private String bpmHost;

    public Settings() {
    }

    /**
     * Returns the session copy when there is one. Otherwise it loads from the database and stores
     * the result, even a null, which is also returned, so callers must handle null.
     */
    public static Settings getSettings() {
        // The session entry under SETTINGS_KEY must be a Settings or null; any other object makes
        // this cast throw ClassCastException.
        Settings settings =
            (Settings)JSFUtils.getFromSession(GenConstants.SETTINGS_KEY);
        if (settings == null) {
            settings = getSettingsFromDB();
            JSFUtils.storeOnSession(GenConstants.SETTINGS_KEY, settings);
        }
        return settings;
    }

    /**
     * Returns null when the table is empty or the read fails. Exceptions are printed, never thrown.
     */
    public static Settings getSettingsFromDB() {
        Connection con = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Settings settings = null;
        // Columns are read by name, so their order does not matter. Every named column must exist,
        // or the read throws and null is returned below.
        String sql = "SELECT * FROM SSO_SYSTEM_SETTINGS";
        try {
            con =
 DBUtil.getDataSourceConnection(GenConstants.SSO_DATA_SOURCE);
            statement = con.prepareStatement(sql);
            resultSet = statement.executeQuery();
            // Each row replaces the object built from the previous one, so with several rows the
            // last one wins; with no rows the loop never runs and null is returned.
            while (resultSet.next()) {
                // Assigned before its fields are filled; an exception partway through a row drops it.
                settings = new Settings();
                settings.setRootPath(resultSet.getString("ROOT_PATH"));
                // Written for each row, so this session entry follows the last row read, and it
                // stays set even if a later column read fails and the method returns null.
                JSFUtils.storeOnSession(GenConstants.ROOT_PATH,
                                        resultSet.getString("ROOT_PATH"));
                settings.setSmtpHost(resultSet.getString("SMTP_HOST"));
                settings.setSmtpPort(resultSet.getString("SMTP_PORT"));
                settings.setSmtpStarttlsEnable(resultSet.getString("SMTP_STARTTLS_ENABLE"));
                settings.setSmtpAuth(resultSet.getString("SMTP_AUTH"));
                settings.setSmtpSslTrust(resultSet.getString("SMTP_SSL_TRUST"));
                settings.setUserSourceFk(resultSet.getInt("USER_SOURCE_FK"));
                settings.setLogoFilePath(resultSet.getString("LOGO_FILE_PATH"));
                settings.setDomainName(resultSet.getString("DOMAIN_NAME"));
                settings.setServerContext(resultSet.getString("SERVER_CONTEXT"));
                settings.setServerName(resultSet.getString("SERVER_NAME"));
                settings.setReportHeaderPath(resultSet.getString("REPORT_HEADER_PATH"));
                settings.setSmsGateway(resultSet.getString("SMS_GATEWAY"));
                settings.setSmsUserName(resultSet.getString("SMS_USER_NAME"));
                settings.setSmsPassword(resultSet.getString("SMS_PASSWORD"));
                settings.setEmailUserName(resultSet.getString("EMAIL_USER_NAME"));
                settings.setEmailPassword(resultSet.getString("EMAIL_PASSWORD"));
                settings.setWelcomeMessage(resultSet.getString("WELCOME_MESSAGE"));
                settings.setFooterText(resultSet.getString("FOOTER_TEXT"));
                settings.setAsposeLicensePath(resultSet.getString("ASPOSE_LICENSE_PATH"));
                settings.setDatabaseType(resultSet.getString("DATABASE_TYPE"));
                settings.setCrsIncomingSameNumberFl(resultSet.getBigDecimal("CRS_INCOMING_SAME_NUMBER_FL"));
                settings.setCrsNumberingTypeFk(resultSet.getBigDecimal("CRS_NUMBERING_TYPE_FK"));
                settings.setCrsReplySameNumberFl(resultSet.getBigDecimal("CRS_REPLY_SAME_NUMBER_FL"));
                // Concatenates with no separator: "/data/app/" + "ocr/config.xml" gives
                // "/data/app/ocr/config.xml". A NULL in either column becomes the text "null"
                // inside the result.
                settings.setOCRConfigFilePath(resultSet.getString("ROOT_PATH") +
                                              resultSet.getString("OCR_CONFIG_FILE_PATH"));
                settings.setBpmHost(resultSet.getString("BPM_HOST"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            settings = null;
        } finally {
            // Closed in reverse order of opening on both success and failure; after an early
            // failure some of these are still null.
            DBUtil.close(resultSet);
            DBUtil.close(statement);
            DBUtil.close(con);
        }
        return settings;
    }

    /**
     * Every setter here only assigns and every getter only returns, with no checks or copies, so a
     * change to the cached session object is seen by all its holders.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * getSettingsFromDB also stores ROOT_PATH separately on the session, and changing it here
     * leaves that entry untouched.
     */
    public String getRootPath() {
        return rootPath;
    }

    public void setSmtpHost(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public String getSmtpHost() {
        return smtpHost;
    }

    public void setSmtpPort(String smtpPort) {
        this.smtpPort = smtpPort;
    }

    public String getSmtpPort() {
        return smtpPort;
    }

    public void setSmtpStarttlsEnable(String smtpStarttlsEnable) {
        this.smtpStarttlsEnable = smtpStarttlsEnable;
    }

    public String getSmtpStarttlsEnable() {
        return smtpStarttlsEnable;
    }

    public void setSmtpAuth(String smtpAuth) {
        this.smtpAuth = smtpAuth;
    }

    public String getSmtpAuth() {
        return smtpAuth;
    }

    public void setSmtpSslTrust(String smtpSslTrust) {
        this.smtpSslTrust = smtpSslTrust;
    }

    public String getSmtpSslTrust() {
        return smtpSslTrust;
    }

    public void setUserSourceFk(int userSourceFk) {
        this.userSourceFk = userSourceFk;
    }

    public int getUserSourceFk() {
        return userSourceFk;
    }

    public void setLogoFilePath(String logoFilePath) {
        this.logoFilePath = logoFilePath;
    }

    public String getLogoFilePath() {
        return logoFilePath;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setServerContext(String serverContext) {
        this.serverContext = serverContext;
    }

    public String getServerContext() {
        return serverContext;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setReportHeaderPath(String reportHeaderPath) {
        this.reportHeaderPath = reportHeaderPath;
    }

    public String getReportHeaderPath() {
        return reportHeaderPath;
    }

    public void setSmsGateway(String smsGateway) {
        this.smsGateway = smsGateway;
    }

    public String getSmsGateway() {
        return smsGateway;
    }

    public void setSmsUserName(String smsUserName) {
        this.smsUserName = smsUserName;
    }

    public String getSmsUserName() {
        return smsUserName;
    }

    public void setSmsPassword(String smsPassword) {
        this.smsPassword = smsPassword;
    }

    public String getSmsPassword() {
        return smsPassword;
    }

    public void setEmailUserName(String emailUserName) {
        this.emailUserName = emailUserName;
    }

    public String getEmailUserName() {
        return emailUserName;
    }

    public void setEmailPassword(String emailPassword) {
        this.emailPassword = emailPassword;
    }

    public String getEmailPassword() {
        return emailPassword;
    }

    public void setWelcomeMessage(String welcomeMessage) {
        this.welcomeMessage = welcomeMessage;
    }

    public String getWelcomeMessage() {
        return welcomeMessage;
    }

    public void setFooterText(String footerText) {
        this.footerText = footerText;
    }

    public String getFooterText() {
        return footerText;
    }

    public void setAsposeLicensePath(String asposeLicensePath) {
        this.asposeLicensePath = asposeLicensePath;
    }

    public String getAsposeLicensePath() {
        return asposeLicensePath;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getDatabaseType() {
        return databaseType;
    }

    public void setCrsIncomingSameNumberFl(java.math.BigDecimal crsIncomingSameNumberFl) {
        this.crsIncomingSameNumberFl = crsIncomingSameNumberFl;
    }

    public java.math.BigDecimal getCrsIncomingSameNumberFl() {
        return crsIncomingSameNumberFl;
    }

    public void setCrsNumberingTypeFk(java.math.BigDecimal crsNumberingTypeFk) {
        this.crsNumberingTypeFk = crsNumberingTypeFk;
    }

    public java.math.BigDecimal getCrsNumberingTypeFk() {
        return crsNumberingTypeFk;
    }

    public void setCrsReplySameNumberFl(java.math.BigDecimal crsReplySameNumberFl) {
        this.crsReplySameNumberFl = crsReplySameNumberFl;
    }

    public java.math.BigDecimal getCrsReplySameNumberFl() {
        return crsReplySameNumberFl;
    }

    /**
     * Stores the value as given; getSettingsFromDB passes the already joined path.
     */
    public void setOCRConfigFilePath(String OCRConfigFilePath) {
        this.OCRConfigFilePath = OCRConfigFilePath;
    }

    public String getOCRConfigFilePath() {
        return OCRConfigFilePath;
    }

    public void setBpmHost(String bpmHost) {
        this.bpmHost = bpmHost;
    }

    public String getBpmHost() {
        return bpmHost;
    }
}
