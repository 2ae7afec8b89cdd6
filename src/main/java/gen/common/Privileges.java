/*
 * Plain data holder for one privilege row: group and screen identifiers, separate insert, update,
 * delete, query and print flags, and the screen's name, role id and application name.
 */
package gen.common;

import java.math.BigDecimal;

/**
 * Unlike MainMenu and Screens, this class does not implement Serializable.
 */
public class Privileges {
    /**
     * The fields start with capitals, but JavaBeans properties come from the accessor names, so
     * expression language still sees privilegeId, groupId and so on.
     */
    private BigDecimal PrivilegeId;
    private BigDecimal GroupId;
    /**
     * The flags are BigDecimal. BigDecimal.equals also compares scale, so 1 and 1.0 are unequal,
     * while compareTo treats them as equal.
     */
    private BigDecimal InsertFlag;
    private BigDecimal UpdateFlag;
    private BigDecimal DeleteFlag;
    private BigDecimal QueryFlag;
    private BigDecimal PrintFlag;
    private String ScreenId;
    private String ScreenName;
    /**
     * This field uses lower-case naming, unlike the ones above; its property name comes from the
     * accessors, just like theirs.
     */
    private BigDecimal screenRoleId;
    private String appName;

    public void setPrivilegeId(BigDecimal PrivilegeId) {
        this.PrivilegeId = PrivilegeId;
    }

    public BigDecimal getPrivilegeId() {
        return PrivilegeId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppName() {
        return appName;
    }

    public void setGroupId(BigDecimal GroupId) {
        this.GroupId = GroupId;
    }

    public BigDecimal getGroupId() {
        return GroupId;
    }

    public void setInsertFlag(BigDecimal InsertFlag) {
        this.InsertFlag = InsertFlag;
    }

    public BigDecimal getInsertFlag() {
        return InsertFlag;
    }

    public void setUpdateFlag(BigDecimal UpdateFlag) {
        this.UpdateFlag = UpdateFlag;
    }

    public BigDecimal getUpdateFlag() {
        return UpdateFlag;
    }

    public void setDeleteFlag(BigDecimal DeleteFlag) {
        this.DeleteFlag = DeleteFlag;
    }

    public BigDecimal getDeleteFlag() {
        return DeleteFlag;
    }

    public void setQueryFlag(BigDecimal QueryFlag) {
        this.QueryFlag = QueryFlag;
    }

    public BigDecimal getQueryFlag() {
        return QueryFlag;
    }

    public void setPrintFlag(BigDecimal PrintFlag) {
        this.PrintFlag = PrintFlag;
    }

    public BigDecimal getPrintFlag() {
        return PrintFlag;
    }

    public void setScreenId(String ScreenId) {
        this.ScreenId = ScreenId;
    }

    public String getScreenId() {
        return ScreenId;
    }

    public void setScreenName(String ScreenName) {
        this.ScreenName = ScreenName;
    }

    public String getScreenName() {
        return ScreenName;
    }

    public void setScreenRoleId(BigDecimal screenRoleId) {
        this.screenRoleId = screenRoleId;
    }

    public BigDecimal getScreenRoleId() {
        return screenRoleId;
    }
}
