/*
 * Abstract base for chart series that holds the names of the data fields read for the x and y
 * axes, while each subclass supplies its own type.
 */
package my.chart;

/**
 * 序列的公共属性，由buildXMLAttrs从子类的直接父类写出
 */
public abstract class BaseSeries {
	/** x轴对应的数据域 */
	private String xField;
	/** y轴对应的数据域 */
	private String yField;

	/** 序列的类型，即xml节点名 */
	public abstract String getType();

	public String getxField() {
		return xField;
	}

	public void setxField(String xField) {
		this.xField = xField;
	}

	public String getyField() {
		return yField;
	}

	public void setyField(String yField) {
		this.yField = yField;
	}
}
