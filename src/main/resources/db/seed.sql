-- Settings, systems, languages, labels and the smallest demo data (see README for the login).
-- Every service points at this machine.

INSERT INTO SSO_SYSTEM_SETTINGS (SYSTEM_SETTINGS_PK, ROOT_PATH, SMTP_HOST, SMTP_PORT, SMTP_STARTTLS_ENABLE, SMTP_AUTH,
    SMTP_SSL_TRUST, USER_SOURCE_FK, LOGO_FILE_PATH, DOMAIN_NAME, SERVER_CONTEXT, SERVER_NAME, REPORT_HEADER_PATH,
    SMS_GATEWAY, SMS_USER_NAME, SMS_PASSWORD, EMAIL_USER_NAME, EMAIL_PASSWORD, WELCOME_MESSAGE, FOOTER_TEXT,
    ASPOSE_LICENSE_PATH, DATABASE_TYPE, OCR_CONFIG_FILE_PATH, BPM_HOST, LAST_LOGIN_DAYS, SSO_URL)
VALUES (1, '/tmp/erp-files/', '127.0.0.1', '3025', 'false', 'true', '*', 11, '/images/logo.png', 'erp.local',
    'dc=erp,dc=local', '127.0.0.1:10389', '/tmp/erp-files/reports/header.png',
    'http://127.0.0.1:8080/sms?user=', 'erp&to=', '&password=secret&text=', 'erp@erp.local', 'erp',
    'مرحباً بكم في نظام تخطيط الموارد', 'جميع الحقوق محفوظة', '/tmp/erp-files/aspose.lic', 'MYSQL', 'ocr/config.xml',
    'http://127.0.0.1:8180/kie-server/services/rest/server/', 0, 'http://localhost:8080/sso/index.jsp');

INSERT INTO SSO_SYSTEMS (SYSTEMS_PK, SYSTEM_URL, REPORTS_PATH, ATTACHMENT_FOLDER_NAME) VALUES
    (1, 'http://localhost:8080/sso/', '/tmp/erp-files/sso/reports/', 'sso/'),
    (2, 'http://localhost:8080/', '/tmp/erp-files/erp/reports/', 'erp/');

INSERT INTO SSO_LANGUAGES (LANGUAGES_PK, LANG_CODE, RTL_FL, LANG_STATUS_FL, DATA_FL, INTERFACE_FL) VALUES
    (1, 'ar', 1, 1, 1, 1),
    (2, 'en', 0, 1, 1, 1);

INSERT INTO SSO_LABELS (LABEL_KEY, LANGUAGES_FK, SYSTEMS_FK, LABEL_VALUE) VALUES
    ('error.generalError', 1, NULL, 'حدث خطأ غير متوقع'),
    ('error.generalError', 2, NULL, 'An unexpected error occurred'),
    ('error.expiredUser', 1, NULL, 'انتهت فترة دخول المستخدم'),
    ('error.expiredUser', 2, NULL, 'The user''s login period is over'),
    ('error.lastLoginDate', 1, NULL, 'لم يسجل المستخدم دخوله منذ مدة طويلة'),
    ('error.lastLoginDate', 2, NULL, 'The user has not logged in for too long'),
    ('label.favorites', 1, NULL, 'المفضلة'),
    ('label.favorites', 2, NULL, 'Favorites'),
    ('label.noDeleteReference', 1, NULL, 'لا يمكن الحذف لوجود بيانات مرتبطة'),
    ('label.noDeleteReference', 2, NULL, 'The record cannot be deleted: other records refer to it'),
    ('label.noRows', 1, NULL, 'لا توجد بيانات'),
    ('label.noRows', 2, NULL, 'No data to display'),
    ('label.accessDenied', 1, NULL, 'ليس لديك صلاحية على هذه الشاشة'),
    ('label.accessDenied', 2, NULL, 'You have no access to this screen'),
    ('message.success', 1, NULL, 'تمت العملية بنجاح'),
    ('message.success', 2, NULL, 'Done successfully'),
    ('message.BPMReqSuccess', 1, NULL, 'تم إرسال الطلب بنجاح، رقم المهمة: '),
    ('message.BPMReqSuccess', 2, NULL, 'The request was sent. Task number: '),
    ('error.circularRef1', 1, NULL, 'مرجع دائري'),
    ('error.circularRef1', 2, NULL, 'Circular reference'),
    ('error.circularRef2', 1, NULL, 'لا يمكن أن يكون السجل تابعاً لنفسه'),
    ('error.circularRef2', 2, NULL, 'a record cannot be its own parent'),
    ('error.insertAttribute', 1, NULL, 'يجب إدخال: '),
    ('error.insertAttribute', 2, NULL, 'Please enter: '),
    ('error.invalidEmail', 1, NULL, 'البريد الإلكتروني غير صحيح'),
    ('error.invalidEmail', 2, NULL, 'Invalid e-mail address'),
    ('validate.PhoneNo', 1, NULL, 'رقم الجوال غير صحيح'),
    ('validate.PhoneNo', 2, NULL, 'Invalid mobile number'),
    ('error.validateStringNames', 1, NULL, 'يجب أن يحتوي الاسم على حروف فقط'),
    ('error.validateStringNames', 2, NULL, 'Names may hold letters only'),
    ('label.logout', 1, NULL, 'تسجيل الخروج'),
    ('label.logout', 2, NULL, 'Log out'),
    ('label.language', 1, NULL, 'English'),
    ('label.language', 2, NULL, 'العربية'),
    ('label.addFavorite', 1, NULL, 'إضافة إلى المفضلة'),
    ('label.addFavorite', 2, NULL, 'Add to favorites'),
    ('label.removeFavorite', 1, NULL, 'إزالة من المفضلة'),
    ('label.removeFavorite', 2, NULL, 'Remove from favorites'),
    ('label.back', 1, NULL, 'العودة إلى البوابة'),
    ('label.back', 2, NULL, 'Back to the portal'),
    ('label.systemName', 1, 2, 'نظام تخطيط الموارد'),
    ('label.systemName', 2, 2, 'Resource Planning System');

INSERT INTO HCM_DEPARTMENTS (DEPARTMENTS_PK, DEPARTMENT_NAME_AR, DEPARTMENT_NAME_EN, SECURITY_LEVELS_FK) VALUES
    (10, 'الإدارة العامة', 'General Administration', 50);

INSERT INTO SSO_USERS (USERS_PK, USER_NAME, USER_PASSWORD, FULL_NAME_AR, FULL_NAME_EN, EMPLOYEE_FL, USER_STATUS_FL,
    USER_TYPE_FK, DEPARTMENTS_FK, JOBS_FK, WORKS_FK, EMAIL, MOBILE_NO, CREATED_BY, CREATION_DATE)
VALUES (1, 'admin', '30OAqTZEupt1m1eHyK1miA==', 'مدير النظام', 'System Administrator', 0, 1, 26, 10, 0, 0,
    'admin@erp.local', '+966500000001', 1, CURRENT_TIMESTAMP);

INSERT INTO SSO_MAIN_MENUS (MAIN_MENUS_PK, MENU_DESC_AR, MENU_DESC_EN, MENU_STATUS_FL, MENU_ORDER, DISCLOSED_FL, LOGO_FILE_PATH)
VALUES (1, 'الرئيسية', 'Home', 1, 1, '1', 'nav-icon fas fa-home');

INSERT INTO SSO_SYSTEM_SCREENS (SYSTEM_SCREENS_PK, SCREEN_DESC_AR, SCREEN_DESC_EN, SCREEN_STATUS_FL, MAIN_MENUS_FK,
    SYSTEMS_FK, SCREEN_ORDER, PARTIAL_SUBMIT_FK, MENU_ACTION)
VALUES ('mainpage', 'الصفحة الرئيسية', 'Main page', 1, 1, 2, 1, 'false', 'mainpage');

INSERT INTO SSO_GROUP_DEPARTMENTS (GROUP_DEPARTMENTS_PK, GROUPS_FK, DEPARTMENTS_FK, SYSTEMS_FK, GROUP_TYPE_FK, GROUP_DEPT_STATUS_FL)
VALUES (1, 1, 10, 2, 26, 1);

INSERT INTO SSO_GROUP_SCREEN_PRIVILEGES (GROUP_DEPARTMENTS_FK, SYSTEM_SCREENS_FK, INSERT_FL, UPDATE_FL, DELETE_FL, QUERY_FL)
VALUES (1, 'mainpage', 1, 1, 1, 1);

INSERT INTO SSO_GROUP_USERS (GROUPS_FK, USERS_FK, GROUP_USERS_STATUS_FL) VALUES (1, 1, 1);

INSERT INTO SSO_USER_TYPE_PRIVILEGES (MAIN_TYPE_FK, SUB_TYPE_FK) VALUES
    (26, 26), (26, 27), (26, 28), (27, 27), (27, 28), (28, 28);

INSERT INTO SSO_MESSAGE_TEXT (MESSAGES_FK, EMAIL_SUBJECT, EMAIL_TEXT, SMS_TEXT) VALUES
    (1, 'كلمة المرور', '<p>عزيزي {0}، كلمة المرور الجديدة هي <b>{1}</b></p>', 'عزيزي {0}، كلمة المرور الجديدة هي {1}');
