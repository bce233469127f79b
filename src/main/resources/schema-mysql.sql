-- MariaDB 的表结构：mariadb test < src/main/resources/schema-mysql.sql

DROP TABLE IF EXISTS SYS_PARAM;
CREATE TABLE SYS_PARAM (code varchar(100) NOT NULL PRIMARY KEY, codevalue varchar(1000));
INSERT INTO SYS_PARAM (code, codevalue) VALUES ('test', 'hello');

DROP TABLE IF EXISTS STE;
CREATE TABLE STE (steid varchar(255) NOT NULL PRIMARY KEY, module varchar(255), opname varchar(255), opcode varchar(255), tablename varchar(255), viewname varchar(255), search_sql varchar(1000), insert_sql varchar(1000), update_sql varchar(1000), delete_sql varchar(1000), can_insert varchar(255), can_update varchar(255), can_delete varchar(255), can_export varchar(255), can_import varchar(255), card_rows varchar(255), card_cols varchar(255), card_width varchar(255), card_height varchar(255), note varchar(255));

DROP TABLE IF EXISTS STE_CARD;
CREATE TABLE STE_CARD (id varchar(255) NOT NULL PRIMARY KEY, steid varchar(255), col_name varchar(255), col_title varchar(255), col_hidden varchar(255), col_data_type varchar(255), col_value_type varchar(255), date_format varchar(255), col_order varchar(255), col_value varchar(255), ext_value varchar(255), rowspan varchar(255), colspan varchar(255));

DROP TABLE IF EXISTS STE_COMPONENT;
CREATE TABLE STE_COMPONENT (id varchar(255) NOT NULL PRIMARY KEY, comp_name varchar(255), comp_type varchar(255), comp_muti varchar(255), value_type varchar(255), comp_value varchar(255), note varchar(255));

DROP TABLE IF EXISTS STE_QUERY;
CREATE TABLE STE_QUERY (id varchar(255) NOT NULL PRIMARY KEY, steid varchar(255), col_name varchar(255), col_title varchar(255), col_hidden varchar(255), col_data_type varchar(255), col_value_type varchar(255), col_value varchar(255), ext_value varchar(255), date_format varchar(255), op varchar(255), col_order varchar(255));

DROP TABLE IF EXISTS STE_TABLE;
CREATE TABLE STE_TABLE (id varchar(255) NOT NULL PRIMARY KEY, steid varchar(255), colname varchar(255), coltitle varchar(255), aligntype varchar(255), date_format varchar(255), col_width varchar(255), can_update varchar(255), col_hidden varchar(255), col_order varchar(255));

DROP TABLE IF EXISTS sys_risktype;
CREATE TABLE sys_risktype (id int NOT NULL PRIMARY KEY, name varchar(255), modify_time datetime);

CREATE TABLE IF NOT EXISTS tk_sys_user (id bigint(20) unsigned NOT NULL AUTO_INCREMENT, stub char(1) NOT NULL DEFAULT '', PRIMARY KEY (id), UNIQUE KEY stub (stub));

-- 数据同步的源表
DROP TABLE IF EXISTS sync_src;
CREATE TABLE sync_src (id int NOT NULL PRIMARY KEY, name varchar(255), modify_time datetime);
