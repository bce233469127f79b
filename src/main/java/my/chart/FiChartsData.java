/*
 * Builds the XML text of one chart data point: a label attribute followed by any number of named
 * value attributes, with each attribute value passed through FiChartsUtil.escapeAttr.
 */
package my.chart;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一条数据：<set labelName="labelValue" name="value" ... />
 */
public class FiChartsData {
	private String labelName;
	private String labelValue;
	/**
	 * Linked map, so attributes are written in the order they were added; adding the same name
	 * twice keeps the first position but the latest value.
	 */
	private Map<String, String> values = new LinkedHashMap<String, String>();

	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public void addValue(String name, String value) {
		values.put(name, value);
	}

	/**
	 * Label name "name" plus one added value "value" yield the shape <set name="..." value="..."
	 * />: the label comes first, each value follows after a single space.
	 */
	public String toXml() {
		StringBuilder sb = new StringBuilder("<set ");
		sb.append(labelName).append("=\"").append(FiChartsUtil.escapeAttr(labelValue)).append("\"");
		for (Map.Entry<String, String> entry : values.entrySet()) {
			sb.append(" ").append(entry.getKey()).append("=\"").append(FiChartsUtil.escapeAttr(entry.getValue())).append("\"");
		}
		return sb.append(" />").toString();
	}
}
