package gen.test;

import standin.ActiveDirectoryServer;

/** The Active Directory stand-in with the test users, named in the settings (SERVER_NAME) as the run does. */
public final class Directory {
    private Directory() {
    }

    public static ActiveDirectoryServer start() throws Exception {
        ActiveDirectoryServer ad = new ActiveDirectoryServer(Directory.class.getResource("/db/ad-users.ldif").getPath(), 0, "dc=erp,dc=local");
        ad.start();
        // The port is read only after start, since 0 was passed to the constructor.
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET SERVER_NAME = '127.0.0.1:" + ad.getPort() + "'",
                "INSERT INTO SSO_USERS (USERS_PK, USER_NAME, USER_PASSWORD, FULL_NAME_EN, USER_STATUS_FL, USER_TYPE_FK, DEPARTMENTS_FK) VALUES " +
                "(201, 'aduser', 'sYJpPsAtxQunxblP1Wv58Q==', 'AD User', 1, 28, 10), (202, 'dbonly', 'sYJpPsAtxQunxblP1Wv58Q==', 'DB Only', 1, 28, 10)");
        return ad;
    }

    public static void stop(ActiveDirectoryServer ad) throws Exception {
        ad.stop();
        Db.exec("UPDATE SSO_SYSTEM_SETTINGS SET SERVER_NAME = '127.0.0.1:10389', USER_SOURCE_FK = 11",
                "DELETE FROM SSO_USER_LOGIN_LOG WHERE USERS_FK IN (201, 202)", "DELETE FROM SSO_USERS WHERE USERS_PK IN (201, 202)");
    }
}
