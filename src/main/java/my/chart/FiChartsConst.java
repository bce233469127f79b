/*
 * String constants for flags and axis types; toPieXML writes TRUE or FALSE as the legend's enable
 * value.
 */
package my.chart;

/**
 * 图表常量信息
 */
public class FiChartsConst {
	
	public static final String TRUE = "true";
	
	public static final String FALSE = "false";
	
	/** 字符串型坐标文本 */
	public static final String AXIS_TYPE_FIELD = "field";
	
	/** 数字型坐标文本 */
	public static final String AXIS_TYPE_LINEAR = "linear";
	
	/** 日期型坐标文本 */
	public static final String AXIS_TYPE_DATE = "date";

}
