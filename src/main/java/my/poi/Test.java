/*
 * Bean for one risk row: an order number, three descriptive texts and ten score columns, all held
 * as strings behind getters and setters with no checks.
 */
package my.poi;

import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * 风险表的一行：序号、风险名称、定义、形式及10个分值列
 */
public class Test {
	/**
	 * Kept as text, so compared as strings "10" sorts before "2".
	 */
	private String order;
	/**
	 * The name, definition and form texts are stored exactly as given, with no trimming or
	 * validation.
	 */
	private String riskname;
	private String riskdefine;
	private String riskform;
	/**
	 * The ten score columns col1 to col10 are also text, so numbers keep whatever formatting they
	 * were given.
	 */
	private String col1;
	private String col2;
	private String col3;
	private String col4;
	private String col5;
	private String col6;
	private String col7;
	private String col8;
	private String col9;
	private String col10;

	public String getOrder() {
		return order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public String getRiskname() {
		return riskname;
	}

	public void setRiskname(String riskname) {
		this.riskname = riskname;
	}

	public String getRiskdefine() {
		return riskdefine;
	}

	public void setRiskdefine(String riskdefine) {
		this.riskdefine = riskdefine;
	}

	public String getRiskform() {
		return riskform;
	}

	public void setRiskform(String riskform) {
		this.riskform = riskform;
	}

	public String getCol1() {
		return col1;
	}

	public void setCol1(String col1) {
		this.col1 = col1;
	}

	public String getCol2() {
		return col2;
	}

	public void setCol2(String col2) {
		this.col2 = col2;
	}

	public String getCol3() {
		return col3;
	}

	public void setCol3(String col3) {
		this.col3 = col3;
	}

	public String getCol4() {
		return col4;
	}

	public void setCol4(String col4) {
		this.col4 = col4;
	}

	public String getCol5() {
		return col5;
	}

	public void setCol5(String col5) {
		this.col5 = col5;
	}

	public String getCol6() {
		return col6;
	}

	public void setCol6(String col6) {
		this.col6 = col6;
	}

	public String getCol7() {
		return col7;
	}

	public void setCol7(String col7) {
		this.col7 = col7;
	}

	public String getCol8() {
		return col8;
	}

	public void setCol8(String col8) {
		this.col8 = col8;
	}

	public String getCol9() {
		return col9;
	}

	public void setCol9(String col9) {
		this.col9 = col9;
	}

	public String getCol10() {
		return col10;
	}

	public void setCol10(String col10) {
		this.col10 = col10;
	}

	@Override
	public String toString() {
		// Reflection lists every field with its name and value; the default ToStringBuilder style
		// prints unset fields as <null>.
		return ToStringBuilder.reflectionToString(this);
	}
}
