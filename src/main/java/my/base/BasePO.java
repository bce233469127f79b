/*
 * Base persistent object that fills in its key before inserting.
 */
package my.base;

import my.dao.mapping.MappingInfo;
import my.dao.mapping.MappingInfoHolder;
import my.dao.po.BasePo;

import org.apache.commons.lang3.StringUtils;

/**
 * 
 * 类说明:自定义父类
 * 
 * 这里加入自定义的方法
 * 
 */
public class BasePO extends BasePo{
	private static final long serialVersionUID = 1L;

	@SuppressWarnings("unchecked")
	@Override
	public <T> T insert() {
		// When hasName() holds and name() is blank, newId() is stored as text into the pkname()
		// column through the mapping's setter.
		if(hasName() && StringUtils.isBlank(name())){
			MappingInfo info =MappingInfoHolder.get(this.getClass());
			info.getByColumn(pkname()).getSetor().set(this, newId()+"");
		}
		return (T) super.insert();
	}
}
