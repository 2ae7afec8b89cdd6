-- A leave process of three steps with variables of each kind, and a requests table of the test's own.
CREATE TABLE TEST_LEAVE_REQUESTS (REQUEST_PK BIGINT PRIMARY KEY, SUB_DECISIONS_FK BIGINT, DAYS INT, NOTES VARCHAR(200), TASK_ID BIGINT);
INSERT INTO TEST_LEAVE_REQUESTS (REQUEST_PK, SUB_DECISIONS_FK, DAYS, NOTES) VALUES (1, 7, 3, 'family'), (2, 7, 5, 'travel'), (3, 7, 1, NULL);
INSERT INTO BPM_ACTORS (ACTORS_PK, PASSWORD) VALUES ('requester', 'req1'), ('registrar', 'reg1'), ('manager', 'man1');
INSERT INTO BPM_PROCESSES (PROCESSES_PK, REQUEST_ACTOR_FK, CONTAINER_ID) VALUES ('hr.leave', 'requester', 'hr-requests/');
INSERT INTO HCM_SUB_DECISIONS (SUB_DECISIONS_PK, PROCESSES_FK) VALUES (7, 'hr.leave');
INSERT INTO BPM_PROCESS_VARIABLES (PROCESS_VARIABLES_PK, PROCESSES_FK, VAR_NAME, VAR_TYPE_FK, VAR_DATA_TYPE_FK, VAR_VALUE, VAR_SCREEN_VO_ITERATOR, VAR_SCREEN_ATTRIBUTE, TASK_NAME, VAR_KEY, VAR_REQUIRED_FL, REQUEST_VAR_FL) VALUES
    (1, 'hr.leave', 'leaveType', 'static', 'String', 'annual', NULL, NULL, NULL, 'label.leaveType', 0, 1),
    (2, 'hr.leave', 'days', 'screen', 'Number', NULL, 'RequestsIterator', 'Days', NULL, 'label.days', 0, 1),
    (3, 'hr.leave', 'requestNote', 'session', 'String', NULL, NULL, 'noteKey', 'Register', 'label.note', NULL, NULL),
    (4, 'hr.leave', 'approved', 'session', 'boolean', NULL, NULL, 'approved', 'Approve', 'label.approved', 1, NULL),
    (5, 'hr.leave', 'approvalDate', 'session', 'Date', NULL, NULL, 'approvalDate', NULL, 'label.approvalDate', 1, NULL),
    (6, 'hr.leave', 'managerNote', 'session', 'String', NULL, NULL, 'managerNote', 'Approve', 'label.managerNote', 1, NULL),
    (7, 'hr.leave', 'gv_attachments', 'static', 'Number', '1', 'AttachmentsIterator', NULL, 'Approve', 'label.attachments', 0, NULL);
INSERT INTO BPM_PROCESS_VAR_TASKS (PROCESS_VARIABLES_FK, TASK_NAME) VALUES (5, 'Approve');
INSERT INTO SSO_LABELS (LABEL_KEY, LANGUAGES_FK, LABEL_VALUE) VALUES ('label.approved', 2, 'Approved'), ('label.approvalDate', 2, 'Approval date'),
    ('label.managerNote', 2, 'Manager note'), ('label.attachments', 2, 'Attachments');
