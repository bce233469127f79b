/*
 * Maps the columns titled 编码 and 名称 onto Comp's compcode and compname, then prints each Comp built
 * from a data row.
 */
package my.poi;

import java.util.Map;

public class CompRowProcesser extends ObjectRowProcesser<Comp> {
	
	public CompRowProcesser() {
		super(Comp.class);
	}

	/**
	 * 标题栏与属性名对应关系 
	 */
	@Override
	protected void initTileProperties() {
		addTileProperties("编码,名称".split(","), "compcode,compname".split(","));
	}
	
	@Override
	protected Comp createObject(Map<String, Object> map) {
		// A numeric code cell is read as a Double, so 1001 arrives here as "1001.0"; cutting the
		// trailing ".0" gives "1001" before the bean is filled.
		if(map.get("compcode") != null && map.get("compcode").toString().endsWith(".0")) {
			map.put("compcode", map.get("compcode").toString().substring(0, map.get("compcode").toString().length() - 2));
		}
		return super.createObject(map);
	}

	/**
	 * 对象详细处理方法
	 */
	@Override
	public void process(Comp t, int rowNum) {
		System.out.println(t);
	}

}
