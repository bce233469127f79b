/*
 * Hands out string ids for a class: create looks up a creator registered under the class's fully
 * qualified name, e.g. my.Foo rather than Foo, and otherwise returns a random UUID. Creators sit
 * in a static concurrent map, so addCreator registrations are global.
 */
package my.dao.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import my.dao.mapping.MappingInfoHolder;

/**
 * 工厂方法获取对象id
 */
public class ObjIDFactory {
	
	private static final Map<String, ObjIDCreator> map=new ConcurrentHashMap<String, ObjIDCreator>();
	
	private ObjIDFactory() {
		init();
	}
 
	private void init() {
	}
	
	public static ObjIDFactory INSTANCE=null;
	
	public static  ObjIDFactory getIntance(){
		if(INSTANCE==null){
			synchronized (ObjIDFactory.class) {
				if(INSTANCE==null){
					INSTANCE=new ObjIDFactory();
				}
			}
		}
		return INSTANCE;
	}
	
	public void addCreator(String name,ObjIDCreator creator){ // 注册任意对象id的获取方式
		map.put(name, creator);
	}
	
	public String create(Class<?> clsName){
		ObjIDCreator creator=map.get(clsName.getName());
		if(creator!=null){
			return creator.create();
		}
		return UUID.randomUUID().toString();
	}
	
	
	public static interface ObjIDCreator {
		String create();
	}
	
	public static class SeqObjeIDCreator implements ObjIDCreator{
		
		String seq;
		DBHelper helper;
		
		/**
		 * The table is resolved once here, so the sequence name, table_seq, and the pool chosen by
		 * PoolNames stay fixed for this creator.
		 */
		public SeqObjeIDCreator(Class<?> cls){ //从seq中获取
			String tableName=MappingInfoHolder.get(cls).getTableName();
			this.seq=String.format("%s_seq", tableName);
			this.helper=new DBHelper(PoolNames.getPoolName(tableName));
		}

		@Override
		public String create() {
			return helper.getSeqNextVal(seq).toString();
		}
	}
	
}
