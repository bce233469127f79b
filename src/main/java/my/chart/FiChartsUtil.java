/*
 * Turns a FiChartsConfig into an XML string by reflection. buildXMLAttrs writes each non-null
 * String field of an object as an escaped attribute, reading the fields of its direct superclass
 * first. The three to*XML methods then print a fixed skeleton: the config opening tag, the axis,
 * series and data sections that each chart kind needs, and the closing tag. Axes and series are
 * written as self-closing elements built from their attributes, while each data row renders itself
 * through its own toXml. Nothing is kept between calls; each call builds a new string from the
 * config's current lists.
 */
package my.chart;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;

/**
 * 图表配置转换成xml
 */
public class FiChartsUtil {

	/** 转义xml属性值中的特殊字符 */
	static String escapeAttr(String value) {
		// & is replaced first so the & of entities added by later steps is not escaped again; for
		// example a<b&c becomes a&lt;b&amp;c. Single quotes are left as they are, which suits the
		// double-quoted attributes built here.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Returns an unclosed opening tag such as <config title="T" precision="2">, with attributes in
	 * the order reflection returns the fields.
	 */
	public static String buildXMLAttrs(Object obj, String nodeName) {
		StringBuilder sb = new StringBuilder();
		sb.append("<").append(nodeName);
		// Only one level up is read: for a series, the fields of BaseSeries come before the
		// subclass's own, and fields of classes further up are never read. For FiChartsConfig,
		// whose superclass is Object, this loop adds nothing.
		for (Field f : obj.getClass().getSuperclass().getDeclaredFields()) {
			f.setAccessible(true);
			// Only String fields count, so legendEnable and the three lists of FiChartsConfig
			// never appear as attributes.
			if (f.getType() == String.class) {
				try {
					String value = (String) f.get(obj);
					// A null field is left out entirely rather than written empty, which also
					// keeps escapeAttr from receiving null.
					if (value != null)
						sb.append(" ").append(f.getName()).append("=\"")
								.append(escapeAttr(value)).append("\"");
				} catch (IllegalArgumentException e) {
					// A field that can't be read is printed to stderr and skipped; the tag is
					// still built from the remaining fields.
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		for (Field f : obj.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			if (f.getType() == String.class) {
				try {
					String value = (String) f.get(obj);
					if (value != null)
						sb.append(" ").append(f.getName()).append("=\"")
								.append(escapeAttr(value)).append("\"");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		// The tag is left open, so the caller must later emit buildNodeEnd with the same name, as
		// the to*XML methods do for config.
		sb.append(">");
		return sb.toString();
	}

	/**
	 * Performs the same attribute scan without a tag. The result is a run of name="value" pairs,
	 * each with a leading space, or an empty string when no String field is set; it fills the %s
	 * inside a self-closing element.
	 */
	public static String buildXMLAttrs(Object obj) {
		StringBuilder sb = new StringBuilder();
		for (Field f : obj.getClass().getSuperclass().getDeclaredFields()) {
			f.setAccessible(true);
			if (f.getType() == String.class) {
				try {
					String value = (String) f.get(obj);
					if (value != null)
						sb.append(" ").append(f.getName()).append("=\"")
								.append(escapeAttr(value)).append("\"");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		for (Field f : obj.getClass().getDeclaredFields()) {
			f.setAccessible(true);
			if (f.getType() == String.class) {
				try {
					String value = (String) f.get(obj);
					if (value != null)
						sb.append(" ").append(f.getName()).append("=\"")
								.append(escapeAttr(value)).append("\"");
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Only formats the name and does not escape it; every caller here passes a fixed name such as
	 * axis or data.
	 */
	public static String buildNode(String nodeName) {
		return String.format("<%s>", nodeName);
	}

	public static String buildNodeEnd(String nodeName) {
		return String.format("</%s>", nodeName);
	}

	/**
	 * General layout: config attributes, then the axis, series and data sections in that order; no
	 * legend element is written.
	 */
	public static String toXML(FiChartsConfig config) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pw.println(buildXMLAttrs(config, "config"));

		/** 构造坐标轴信息 */
		pw.println(buildNode("axis"));
		for (int i = 0; i < config.getAxiss().size(); i++) {
			// Axis tags cycle every four entries by position: 1st x, 2nd y, 3rd y, 4th x, then the
			// 5th is x again.
			if ((i + 1) % 4 == 1) {
				pw.println(String.format("\t<x %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			} else if ((i + 1) % 4 == 2) {
				pw.println(String.format("\t<y %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			} else if ((i + 1) % 4 == 3) {
				pw.println(String.format("\t<y %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			} else if ((i + 1) % 4 == 0) {
				pw.println(String.format("\t<x %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			}
		}
		pw.println(buildNodeEnd("axis"));

		/** 构造序列信息 */
		pw.println(buildNode("series"));
		// A ColumnSeries, for instance, prints as <column ... /> carrying whatever String fields
		// BaseSeries and ColumnSeries have set.
		for (BaseSeries obj : config.getSeriesL()) {
			pw.println(String.format("\t<%s %s />", obj.getType(),
					buildXMLAttrs(obj)));
		}
		pw.println(buildNodeEnd("series"));

		/** 构建数据信息 */
		pw.println(buildNode("data"));

		for (FiChartsData data : config.getDatas()) {
			// Data rows supply their own markup, so nothing here escapes or indents it.
			pw.println(data.toXml());
		}
		pw.println(buildNodeEnd("data"));

		// This closes the tag left open by buildXMLAttrs(config, "config") at the start.
		pw.println(buildNodeEnd("config"));
		pw.close();

		return writer.toString();
	}

	/**
	 * Uses the same axis and data sections as toXML, but all series sit inside one stackedColumn
	 * element, and a legend element follows that is always enabled.
	 */
	public static String toStackedColumnXML(FiChartsConfig config) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pw.println(buildXMLAttrs(config, "config"));

		/** 构造坐标轴信息 */
		pw.println(buildNode("axis"));
		for (int i = 0; i < config.getAxiss().size(); i++) {
			if ((i + 1) % 4 == 1) {
				pw.println(String.format("\t<x %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			} else if ((i + 1) % 4 == 2) {
				pw.println(String.format("\t<y %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			} else if ((i + 1) % 4 == 3) {
				pw.println(String.format("\t<y %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			} else if ((i + 1) % 4 == 0) {
				pw.println(String.format("\t<x %s />",
						buildXMLAttrs(config.getAxiss().get(i))));
			}
		}
		pw.println(buildNodeEnd("axis"));

		/** 构造序列信息 */
		pw.println(buildNode("series"));
		// The wrapper is added here, so the series placed in the config need not be
		// StackedColumnSeries; each still prints under its own getType tag inside it.
		pw.println(buildNode("stackedColumn"));
		for (BaseSeries obj : config.getSeriesL()) {
			pw.println(String.format("\t<%s %s />", obj.getType(),
					buildXMLAttrs(obj)));
		}
		pw.println(buildNodeEnd("stackedColumn"));
		pw.println(buildNodeEnd("series"));

		/** 构建是否需要图例 */
		pw.println("  <legend enable='true'/>");

		/** 构建数据信息 */
		pw.println(buildNode("data"));

		for (FiChartsData data : config.getDatas()) {
			pw.println(data.toXml());
		}
		pw.println(buildNodeEnd("data"));

		pw.println(buildNodeEnd("config"));
		pw.close();

		return writer.toString();
	}

	/**
	 * Pie layout: no axis or series sections, only a legend whose enable value comes from
	 * isLegendEnable, followed by the data rows.
	 */
	public static String toPieXML(FiChartsConfig config) {
		StringWriter writer = new StringWriter();
		PrintWriter pw = new PrintWriter(writer);
		pw.println("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		pw.println(buildXMLAttrs(config, "config"));

		/** 构建是否需要图例 */
		pw.println(String.format("<legend enable=\"%s\"/>",
				config.isLegendEnable() ? FiChartsConst.TRUE : FiChartsConst.FALSE));

		/** 构建数据信息 */
		pw.println(buildNode("data"));

		for (FiChartsData data : config.getDatas()) {
			pw.println(data.toXml());
		}
		pw.println(buildNodeEnd("data"));

		pw.println(buildNodeEnd("config"));

		return writer.toString();
	}

	/**
	 * Sample run: a two-axis column chart whose first axis, of field type, is drawn as x and whose
	 * second, linear, is drawn as y, with six labelled rows, printed via toXML.
	 */
	public static void main(String[] args) {
		FiChartsConfig config = new FiChartsConfig();
		config.setTitle("2011年全球手机销量");
		config.setySuffix("亿部");
		config.setPrecision("2");

		Axis axis = new Axis();
		axis.setTitle("厂商");
		axis.setType(FiChartsConst.AXIS_TYPE_FIELD);
		config.addAxis(axis);
		axis = new Axis();
		axis.setTitle("销量");
		axis.setType(FiChartsConst.AXIS_TYPE_LINEAR);
		config.addAxis(axis);

		// The names given here, label and value, are the same ones each data row below uses
		// through setLabelName and addValue.
		ColumnSeries series = new ColumnSeries();
		series.setxField("label");
		series.setyField("value");
		config.addBaseSeries(series);

		FiChartsData data = new FiChartsData();
		data.setLabelName("label");
		data.setLabelValue("Nokia");
		data.addValue("value", "4.171");
		config.addData(data);

		data = new FiChartsData();
		data.setLabelName("label");
		data.setLabelValue("Samsung");
		data.addValue("value", "3.294");
		config.addData(data);

		data = new FiChartsData();
		data.setLabelName("label");
		data.setLabelValue("Apple");
		data.addValue("value", "0.932");
		config.addData(data);

		data = new FiChartsData();
		data.setLabelName("label");
		data.setLabelValue("LG");
		data.addValue("value", "0.881");
		config.addData(data);

		data = new FiChartsData();
		data.setLabelName("label");
		data.setLabelValue("ZTE");
		data.addValue("value", "0.661");
		config.addData(data);

		data = new FiChartsData();
		data.setLabelName("label");
		data.setLabelValue("Others");
		data.addValue("value", "5.521");
		config.addData(data);

		System.out.println(FiChartsUtil.toXML(config));

	}
}
