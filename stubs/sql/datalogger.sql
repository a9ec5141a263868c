-- Stand-in data logger ORDERS of the application server, in the database stubs/data/orders:
-- its calls (ERROR='1' for a failed one) and their data (RECOVERY='1' once recovered).
-- Two sessions, one of whose calls failed, and their two call events.
CREATE TABLE ORDERS (TIME BIGINT, SEQUENCE BIGINT, SESS_ID VARCHAR(40), METH_ID VARCHAR(40),
	NAME VARCHAR(200), METHOD VARCHAR(200), EVENT_NAME VARCHAR(40), ERROR CHAR(1));
CREATE TABLE ORDERS_DATA (TIME BIGINT, SEQUENCE BIGINT, RECOVERY CHAR(1), DATA VARCHAR(4000));
INSERT INTO ORDERS VALUES (UNIX_MILLIS() - 3600000, 1, 's1', 'm1', 'ejb/Orders', 'create', 'call', '0');
INSERT INTO ORDERS VALUES (UNIX_MILLIS() - 3599000, 2, 's1', 'm1', 'ejb/Orders', 'create', 'error', '1');
INSERT INTO ORDERS VALUES (UNIX_MILLIS() - 60000, 3, 's2', 'm2', 'ejb/Orders', 'cancel', 'call', '0');
INSERT INTO ORDERS VALUES (UNIX_MILLIS() - 59000, 4, 's2', 'm2', 'ejb/Orders', 'cancel', 'error', '1');
INSERT INTO ORDERS_DATA SELECT TIME, SEQUENCE, '0', 'order ' || SESS_ID FROM ORDERS WHERE EVENT_NAME = 'call';
COMMIT;
