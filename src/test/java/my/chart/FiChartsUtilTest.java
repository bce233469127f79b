/*
 * Builds one chart config whose title and label carry XML special characters, then checks
 * fragments of the plain, pie and stacked-column documents, and that extra axes still give
 * well-formed XML.
 */
package my.chart;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * Chart XML for one config.
 */
public class FiChartsUtilTest {

	/**
	 * Built fresh on each call, so the four-axis case can add axes without touching the other
	 * documents.
	 */
	private static FiChartsConfig config() {
		FiChartsConfig config = new FiChartsConfig();
		config.setTitle("销量 <2011>");
		Axis x = new Axis();
		x.setTitle("厂商");
		x.setType(FiChartsConst.AXIS_TYPE_FIELD);
		// The first axis added is written as x and the second as y.
		config.addAxis(x);
		Axis y = new Axis();
		y.setTitle("销量");
		y.setType(FiChartsConst.AXIS_TYPE_LINEAR);
		config.addAxis(y);
		ColumnSeries column = new ColumnSeries();
		column.setxField("label");
		column.setyField("value");
		config.addBaseSeries(column);
		BarSeries bar = new BarSeries();
		bar.setyField("value");
		bar.setMaxItemSize("5");
		config.addBaseSeries(bar);
		FiChartsData data = new FiChartsData();
		data.setLabelName("label");
		// The ampersand and the quotes must come out as entities in the set's label attribute.
		data.setLabelValue("AT&T \"A\"");
		data.addValue("value", "4.1");
		data.addValue("other", "2");
		config.addData(data);
		return config;
	}

	@Test
	public void xml() throws Exception {
		String xml = FiChartsUtil.toXML(config());
		assertTrue(xml.contains("<config title=\"销量 &lt;2011&gt;\">"));
		// The double space after each tag name is part of the expected output.
		assertTrue(xml.contains("<x  title=\"厂商\" type=\"field\" />"));
		assertTrue(xml.contains("<y  title=\"销量\" type=\"linear\" />"));
		assertTrue(xml.contains("<column  xField=\"label\" yField=\"value\" />"));
		assertTrue(xml.contains("<bar  yField=\"value\" maxItemSize=\"5\" />"));
		assertTrue(xml.contains("<set label=\"AT&amp;T &quot;A&quot;\" value=\"4.1\" other=\"2\" />"));

		String pie = FiChartsUtil.toPieXML(config());
		assertTrue(pie.contains("<legend enable=\"true\"/>"));
		assertTrue(pie.contains("<set label="));
		// The pie form keeps the data sets and the legend but has no axis or series sections.
		assertFalse(pie.contains("<axis>"));
		assertFalse(pie.contains("<series>"));

		String stacked = FiChartsUtil.toStackedColumnXML(config());
		assertTrue(stacked.contains("<stackedColumn>\n\t<column  xField=\"label\" yField=\"value\" />"));
		assertTrue(stacked.contains("<legend enable='true'/>"));

		// four axes: both documents still parse
		FiChartsConfig four = config();
		four.addAxis(new Axis());
		four.addAxis(new Axis());
		for (String doc : new String[] { FiChartsUtil.toXML(four), FiChartsUtil.toStackedColumnXML(four) }) {
			// parse throws on malformed input, so reaching the end proves both documents are
			// well-formed.
			DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(doc)));
		}
	}
}
