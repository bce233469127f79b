/*
 * Chart axis settings held as a plain bean: a title and a type string, both stored unchecked and
 * null until set.
 */
package my.chart;

/**
 * 坐标轴
 */
public class Axis {
	/** 标题 */
	private String title;
	/** 类型 见FiChartsConst.AXIS_TYPE_* */
	private String type;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
