/*
 * Persistent object for one code/value row of SYS_PARAM, mapped by annotations to that table and
 * view with CODE as the primary key. The code field is marked @Name, and cachedByName returns true
 * for BasePo to consult. The static instance serves as the object on which loadByName is called,
 * as main does for the code test.
 */
package my.util;

import my.dao.annotation.Column;
import my.dao.annotation.Name;
import my.dao.annotation.PK;
import my.dao.annotation.Table;
import my.dao.annotation.View;
import my.dao.mapping.ColumnType;
import my.dao.po.BasePo;

@Table(value = "SYS_PARAM")
@View(value = "SYS_PARAM")
@PK("CODE")
public class Param extends BasePo {

	private static final long serialVersionUID = 1L;
	
	public static Param instance = new Param();
	 
	
	@Name
	@Column(value="code",type=ColumnType.STRING)
	private String code;
	
	@Column(value="codevalue",type=ColumnType.STRING)
	private String codevalue;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCodevalue() {
		return codevalue;
	}
	public void setCodevalue(String codevalue) {
		this.codevalue = codevalue;
	}
	@Override
	public boolean cachedByName() {
		return true;
	}
	
	
	public static void main(String[] args) {
		Param p=(Param) instance.loadByName("test");
		System.out.println(p.getCodevalue());
	}
	
}
