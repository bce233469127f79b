/*
 * Copies a table to and from a text file holding one JSON object per line, through DBHelper on the
 * "default" pool. export streams "select * from" the table, maps each row to a Record and writes
 * it as JSON; doimport reads the lines back, parses each into a Record and inserts it into the
 * named table. main runs the round trip: export, delete every row, import, then commit and close
 * all connections.
 */
package my.dao.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;

import my.dao.pool.DBException;
import my.dao.pool.DBManager;

public class BakupUtil {

	public static void export(final String tablename,File f){
		try {
			final PrintWriter pw = new PrintWriter(f);
			final String sql  = "select * from " + tablename; 
			DBHelper helper = new DBHelper("default");
			final RecordMapping rm = new RecordMapping();
			helper.each(new Each(){
				@Override
				public boolean each(ResultSet rs) {
					try {
						// A mapping failure is rethrown as DBException from inside the row
						// callback, which ends the export.
						Record r = rm.map(rs);
						pw.println(JSON.toJSONString(r));
					} catch (Exception e) {
						throw new DBException(e);
					}
					return true;
				}
			}, sql);
			pw.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			throw new DBException(e1);
		}
	}
	public static void doimport(String tablename,File f){
		try {
			DBHelper helper = new DBHelper("default");
			BufferedReader br = new BufferedReader(new FileReader(f));
			String s;
			while((s= br.readLine())!= null){
				JSONObject obj = JSON.parseObject(s);
				Record r = new Record();
				// The JSON keys become the Record keys used for the insert.
				r.putAll(obj);
				helper.insert(r,tablename);
			}
			br.close();
			br = null;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new DBException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new DBException(e);
		}
	}
	public static void main(String[] args) {
		File f = new File("d:/test2.txt");
		DBHelper helper = new DBHelper("default");
		export("sys_risktype",f);
		helper.update("delete from sys_risktype");
		doimport("sys_risktype",f);
		// Changes made through DBHelper are committed here, before connections are closed.
		DBManager.commitAll();
		DBManager.closeAllConnection(); 
	}

}
