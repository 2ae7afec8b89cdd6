/*
 * Holds one signed-in user's session profile as a plain mutable bean: identity and login keys,
 * employee and department keys, personal contact data, language and layout settings, report and
 * system paths, and the privilege lists and menu tree given to the user. Every member is a private
 * field with a setter and a getter that store and return it without validation or copying. The one
 * exception is the Timestamp setter for the last login, which fills two fields at once. Nothing is
 * computed from other fields, so a value that was never set reads as null, or as 0 for the int
 * fields.
 */
package gen.common;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

/**
 * There is no explicit constructor, so only the default no-argument one exists. All object fields
 * start null, and the int fields systemsFk, isRTL and languagesFk start at 0.
 */
public class UserInfo {

   /**
    * UsersPk and UsersId are separate keys that the class never links, so each must be set on its
    * own.
    */
   private BigDecimal UsersPk;
   private BigDecimal UsersId;
   private BigDecimal EmployeesPk;
   private String UserName;
   private String UserPassword;
   private String FirstName;
   private String LastName;
   private BigDecimal UserStatusFl;   
   private BigDecimal UserTypeFk;
   private BigDecimal UserJobsFk;
   private BigDecimal UserRanksFk; 
   private BigDecimal UserCategoriesFk;
   private BigDecimal UserWorksFk;
   private BigDecimal UserWorkDepartmentsFk;      
   /**
    * The setter keeps the list reference it is given and the getter returns that same reference. A
    * change made through either side is therefore seen by the other.
    */
   private List<Privileges> privilegesList;
   /**
    * Held as bare Integer ids, unlike privilegesList; like it, the list passed in is the one
    * handed back, and it stays null until set.
    */
   private List<Integer> specialPrivilegesList; //-- Special Page-Section Privileges
   /**
    * DepartmentsFk, LoginDepartmentsFk and currentDepartmentsFk are stored independently, and no
    * setter touches another. Changing the current department therefore does not refresh
    * currentDepartmentDesc; it has to be set separately.
    */
   private BigDecimal DepartmentsFk;
   private String DepartmentDesc;
   private BigDecimal LoginDepartmentsFk;
   private BigDecimal currentDepartmentsFk;
   private String currentDepartmentDesc;
   private int systemsFk;
   /**
    * Stored as an int rather than a boolean; the class gives no meaning to particular values and
    * leaves it 0 until set.
    */
   private int isRTL;
   private String languageCode;
   private int languagesFk;
   private String systemReportPath;
   /**
    * Kept by reference like the privilege lists, so the menu tree a caller edits after setting it
    * is the one later returned.
    */
   private List<MainMenu> menuStructure;
   private String NationalId; 
   private String Mobile ; 
   private String Email;
   private String Address; 
   private BigDecimal EmpTypeFk; 
   private String EmployeeFirstName; 
   private String EmployeeSecondName; 
   private String EmployeeThirdName; 
   private String EmployeeFourthName;
   private BigDecimal ManagerFk; 
   private BigDecimal EmpStatusFk; 
   private String FullName;    
   private Date LoginStartDateG; 
   private Date LoginEndDateG; 
   /**
    * LastLoginDate (a Timestamp) and lastLoginDate (a Date, below) are distinct fields whose names
    * differ only in letter case. Only the Timestamp overload of setLastLoginDate writes both of
    * them.
    */
   private Timestamp LastLoginDate;
   private Date BirthDateG;
   private BigDecimal GenderFk;
   private BigDecimal NationalityFk;
   private Date lastLoginDate;
   private String LoginingTime;
   private String SystemFullPath;
   private BigDecimal GroupFk;
   
   public void setEmployeesPk(BigDecimal EmployeesPk) {
        this.EmployeesPk = EmployeesPk;
    }

    public BigDecimal getEmployeesPk() {
        return EmployeesPk;   
    }
    
    public void setUsersId(BigDecimal UsersId) {
        this.UsersId = UsersId;
    }

    public BigDecimal getUsersId() {
        return UsersId;
    }

    public void setUsersPk(BigDecimal UsersPk) {
        this.UsersPk = UsersPk;
    }

    public BigDecimal getUsersPk() {
        return UsersPk;
    }
    
    public void setUserTypeFk(BigDecimal UserTypeFk) {
        this.UserTypeFk = UserTypeFk;
    }

    public BigDecimal getUserTypeFk() {
        return UserTypeFk;
    }
    
    public void setUserJobsFk(BigDecimal UserJobsFk) {
        this.UserJobsFk = UserJobsFk;
    }

    public BigDecimal getUserJobsFk() {
        return UserJobsFk;
    }
    
    public void setUserWorksFk(BigDecimal UserWorksFk) {
        this.UserWorksFk = UserWorksFk;
    }

    public BigDecimal getUserWorksFk() {
        return UserWorksFk;
    }
    
    public void setDepartmentsFk(BigDecimal DepartmentsFk) {
        this.DepartmentsFk = DepartmentsFk;
    }

    public BigDecimal getDepartmentsFk() {
        return DepartmentsFk;
    }
    
    /**
     * Independent of DepartmentsFk and LoginDepartmentsFk; setting it leaves them as they were.
     */
    public void setCurrentDepartmentsFk(BigDecimal currentDepartmentsFk) {
        this.currentDepartmentsFk = currentDepartmentsFk;
    }

    public BigDecimal getCurrentDepartmentsFk() {
        return currentDepartmentsFk;
    }
       
    public void setLoginingTime(String LoginingTime) {
        this.LoginingTime = LoginingTime;
    }

    public String getLoginingTime() {
        return LoginingTime;
    }
    
    public void setBirthDateG(Date BirthDateG) {
        this.BirthDateG = BirthDateG;
    }

    public Date getBirthDateG() {
        return BirthDateG;
    }
    
    public void setGenderFk(BigDecimal GenderFk) {
        this.GenderFk = GenderFk;
    }

    public BigDecimal getGenderFk() {
        return GenderFk;
    }
    
    /**
     * Unlike most keys here this is a primitive int, so it cannot be null and reads 0 until set.
     */
    public void setSystemsFk(int systemsFk) {
        this.systemsFk = systemsFk;
    }

    public int getSystemsFk() {
        return systemsFk;
    }
    
    /**
     * Also a primitive int, so an unset language key reads 0 rather than null.
     */
    public void setLanguagesFk(int languagesFk) {
        this.languagesFk = languagesFk;
    }

    public int getLanguagesFk() {
        return languagesFk;
    }
    
    public void setUserName(String UserName) {
        this.UserName = UserName;
    }

    public String getUserName() {
        return UserName;
    }
    
    /**
     * Stored exactly as passed; this class neither encrypts nor decrypts the value.
     */
    public void setUserPassword(String UserPassword) {
        this.UserPassword = UserPassword;
    }

    public String getUserPassword() {
        return UserPassword;
    }
    
    public void setFirstName(String FirstName) {
        this.FirstName = FirstName;
    }

    public String getFirstName() {
        return FirstName;
    }
    
    public void setLastName(String LastName) {
        this.LastName = LastName;
    }

    public String getLastName() {
        return LastName;
    }
    
    public void setPrivilegesList(List<Privileges> privilegesList) {
        this.privilegesList = privilegesList;
    }

    public List<Privileges> getPrivilegesList() {
        return privilegesList;
    }
    
    /**
     * Sets only lastLoginDate and leaves the Timestamp field unchanged, so getLastLoginDate1 is
     * unaffected. Java picks this overload whenever the argument's static type is Date, even when
     * the object is really a Timestamp.
     */
    public void setLastLoginDate(Date lastLoginDate) {
        this.lastLoginDate = lastLoginDate;
    }

    public Date getLastLoginDate() {
        return lastLoginDate;
    }
    
    public void setNationalId(String NationalId) {
        this.NationalId = NationalId;
    }

    public String getNationalId() {
        return NationalId;
    }
    
    public void setNationalityFk(BigDecimal NationalityFk) {
        this.NationalityFk = NationalityFk;
    }

    public BigDecimal getNationalityFk() {
        return NationalityFk;
    }
    
    public void setMobile(String Mobile) {
        this.Mobile = Mobile;
    }

    public String getMobile() {
        return Mobile;
    }
    
    public void setEmail(String Email) {
        this.Email = Email;
    }

    public String getEmail() {
        return Email;
    }
    
    public void setAddress(String Address) {
        this.Address = Address;
    }

    public String getAddress() {
        return Address;
    }

    public void setEmpTypeFk(BigDecimal EmpTypeFk) {
        this.EmpTypeFk = EmpTypeFk;
    }

    public BigDecimal getEmpTypeFk() {
        return EmpTypeFk;
    }

    public void setEmployeeFirstName(String EmployeeFirstName) {
        this.EmployeeFirstName = EmployeeFirstName;
    }

    public String getEmployeeFirstName() {
        return EmployeeFirstName;
    }

    public void setEmployeeSecondName(String EmployeeSecondName) {
        this.EmployeeSecondName = EmployeeSecondName;
    }

    public String getEmployeeSecondName() {
        return EmployeeSecondName;
    }

    public void setEmployeeThirdName(String EmployeeThirdName) {
        this.EmployeeThirdName = EmployeeThirdName;
    }

    public String getEmployeeThirdName() {
        return EmployeeThirdName;
    }

    public void setEmployeeFourthName(String EmployeeFourthName) {
        this.EmployeeFourthName = EmployeeFourthName;
    }

    public String getEmployeeFourthName() {
        return EmployeeFourthName;
    }

    public void setManagerFk(BigDecimal ManagerFk) {
        this.ManagerFk = ManagerFk;
    }

    public BigDecimal getManagerFk() {
        return ManagerFk;
    }

    public void setEmpStatusFk(BigDecimal EmpStatusFk) {
        this.EmpStatusFk = EmpStatusFk;
    }

    public BigDecimal getEmpStatusFk() {
        return EmpStatusFk;
    }

    /**
     * FullName is stored on its own and is not built from FirstName, LastName or the four employee
     * name parts.
     */
    public void setFullName(String FullName) {
        this.FullName = FullName;
    }

    public String getFullName() {
        return FullName;
    }    

    public void setLoginStartDateG(Date LoginStartDateG) {
        this.LoginStartDateG = LoginStartDateG;
    }

    public Date getLoginStartDateG() {
        return LoginStartDateG;
    }

    public void setLoginEndDateG(Date LoginEndDateG) {
        this.LoginEndDateG = LoginEndDateG;
    }

    public Date getLoginEndDateG() {
        return LoginEndDateG;
    }
    
    public void setCurrentDepartmentDesc(String currentDepartmentDesc) {
        this.currentDepartmentDesc = currentDepartmentDesc;
    }

    public String getCurrentDepartmentDesc() {
        return currentDepartmentDesc;
    }       
    
    /**
     * Stores the same Timestamp in both fields, so getLastLoginDate returns it as a Date and
     * getLastLoginDate1 returns it as a Timestamp. Java chooses this overload only when the
     * argument's static type is Timestamp.
     */
    public void setLastLoginDate(Timestamp LastLoginDate) {
        this.LastLoginDate = LastLoginDate;
        this.lastLoginDate = LastLoginDate;
    }

    /**
     * Reads the Timestamp field, which only the Timestamp overload of setLastLoginDate writes. If
     * only the Date overload has been called, this returns null.
     */
    public Timestamp getLastLoginDate1() {
        return LastLoginDate;
    }
    
    /**
     * This 1-suffixed pair is the only access to DepartmentDesc; there is no plain
     * getDepartmentDesc or setDepartmentDesc. JavaBeans introspection therefore sees the property
     * as departmentDesc1.
     */
    public void setDepartmentDesc1(String DepartmentDesc) {
        this.DepartmentDesc = DepartmentDesc;
    }

    public String getDepartmentDesc1() {
        return DepartmentDesc;
    }
    
    public void setMenuStructure(List<MainMenu> menuStructure) {
        this.menuStructure = menuStructure;
    }

    public List<MainMenu> getMenuStructure() {
        return menuStructure;
    }
    
    public void setSystemReportPath(String systemReportPath) {
        this.systemReportPath = systemReportPath;
    }

    public String getSystemReportPath() {
        return systemReportPath;
    }
    
    public void setUserStatusFl(BigDecimal UserStatusFl) {
        this.UserStatusFl = UserStatusFl;
    }

    public BigDecimal getUserStatusFl() {
        return UserStatusFl;
    }
    
    public void setIsRTL(int isRTL) {
        this.isRTL = isRTL;
    }

    public int getIsRTL() {
        return isRTL;
    }
    
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageCode() {
        return languageCode;
    }
    
    /**
     * Set independently of currentDepartmentsFk; changing the current department later does not
     * alter this value.
     */
    public void setLoginDepartmentsFk(BigDecimal LoginDepartmentsFk) {
        this.LoginDepartmentsFk = LoginDepartmentsFk;
    }

    public BigDecimal getLoginDepartmentsFk() {
        return LoginDepartmentsFk;
    }
    
    public void setSystemFullPath(String SystemFullPath) {
        this.SystemFullPath = SystemFullPath;
    }

    public String getSystemFullPath() {
        return SystemFullPath;
    }
    
    public void setGroupFk(BigDecimal GroupFk) {
        this.GroupFk = GroupFk;
    }

    public BigDecimal getGroupFk() {
        return GroupFk;
    }
    
    public void setUserRanksFk(BigDecimal UserRanksFk) {
        this.UserRanksFk = UserRanksFk;
    }

    public BigDecimal getUserRanksFk() {
        return UserRanksFk;
    }
    
    public void setUserWorkDepartmentsFk(BigDecimal UserWorkDepartmentsFk) {
        this.UserWorkDepartmentsFk = UserWorkDepartmentsFk;
    }

    public BigDecimal getUserWorkDepartmentsFk() {
        return UserWorkDepartmentsFk;
    }
    
    public void setSpecialPrivilegesList(List<Integer> specialPrivilegesList) {
        this.specialPrivilegesList = specialPrivilegesList;
    }

    public List<Integer> getSpecialPrivilegesList() {
        return specialPrivilegesList;
    }

    public void setUserCategoriesFk(BigDecimal UserCategoriesFk) {
        this.UserCategoriesFk = UserCategoriesFk;
    }

    public BigDecimal getUserCategoriesFk() {
        return UserCategoriesFk;
    }
}
