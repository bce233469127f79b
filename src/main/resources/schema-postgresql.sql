-- PostgreSQL 的表结构：psql -U postgres -d test -f src/main/resources/schema-postgresql.sql

-- 数据同步的目标表，note 为同步时可保留的列
DROP TABLE IF EXISTS sync_dst;
CREATE TABLE sync_dst (id int NOT NULL PRIMARY KEY, name varchar(255), modify_time timestamp, note varchar(255));
