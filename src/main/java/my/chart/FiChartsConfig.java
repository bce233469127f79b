/*
 * Holds one chart's settings for FiChartsUtil to serialize. Every String field that is set becomes
 * an attribute of the config element, with its Java field name used as the attribute name. The
 * axis, series and data lists are filled through the add methods and written as child sections in
 * insertion order. Flag-like fields such as animation or useGrouping are plain strings whose
 * comments call for false or true, which FiChartsConst.TRUE and FALSE supply; nothing here checks
 * the value given.
 */
package my.chart;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表样式
 */
public class FiChartsConfig {
	/** 标题 */
	private String title;
	/** 副标题 */
	private String subTitle;
	/** animation false or true */
	private String animation;
	/** fullScreen false or true */
	private String fullScreen;

	/** x value suffix */
	private String xSuffix;
	/** y value suffix */
	private String ySuffix;
	/** z value suffix */
	private String zSuffix;
	/** x value prefix */
	private String xPrefix;
	/** y value prefix */
	private String yPrefix;
	/** z value prefix */
	private String zPrefix;
	/** Sets the number of decimal places to show for values in tooltips or on data labels.*/
	private String precision;
	/** false or true */
	private String useGrouping;
	/** background visible false or true */
	private String bgVisible;
	/** 图注 */
	private boolean legendEnable = true;

	/** value suffix */
	private String valueSuffix;
	/** 图表 */
	private List<BaseSeries> seriesL = new ArrayList<BaseSeries>();
	/** 坐标轴 */
	private List<Axis> axiss = new ArrayList<Axis>();
	/** 数据 */
	private List<FiChartsData> datas = new ArrayList<FiChartsData>();

	/**
	 * Order matters: toXML picks the x or y tag from an axis's position in this list, so the first
	 * axis added becomes x and the second y.
	 */
	public void addAxis(Axis axis) {
		axiss.add(axis);
	}

	/**
	 * Rows are rendered through their own toXml, one after another in the order added.
	 */
	public void addData(FiChartsData data) {
		datas.add(data);
	}

	public String getTitle() {
		return title;
	}

	/**
	 * A null title leaves the attribute out; any other value is written escaped, for example a&b
	 * becomes title="a&amp;b".
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public String getAnimation() {
		return animation;
	}

	public void setAnimation(String animation) {
		this.animation = animation;
	}

	public String getFullScreen() {
		return fullScreen;
	}

	public void setFullScreen(String fullScreen) {
		this.fullScreen = fullScreen;
	}

	public String getxSuffix() {
		return xSuffix;
	}

	public void setxSuffix(String xSuffix) {
		this.xSuffix = xSuffix;
	}

	public String getySuffix() {
		return ySuffix;
	}

	public void setySuffix(String ySuffix) {
		this.ySuffix = ySuffix;
	}

	public String getzSuffix() {
		return zSuffix;
	}

	public void setzSuffix(String zSuffix) {
		this.zSuffix = zSuffix;
	}

	public String getxPrefix() {
		return xPrefix;
	}

	public void setxPrefix(String xPrefix) {
		this.xPrefix = xPrefix;
	}

	public String getyPrefix() {
		return yPrefix;
	}

	public void setyPrefix(String yPrefix) {
		this.yPrefix = yPrefix;
	}

	public String getzPrefix() {
		return zPrefix;
	}

	public void setzPrefix(String zPrefix) {
		this.zPrefix = zPrefix;
	}

	public String getPrecision() {
		return precision;
	}

	public void setPrecision(String precision) {
		this.precision = precision;
	}

	public String getUseGrouping() {
		return useGrouping;
	}

	public void setUseGrouping(String useGrouping) {
		this.useGrouping = useGrouping;
	}

	public String getBgVisible() {
		return bgVisible;
	}

	public void setBgVisible(String bgVisible) {
		this.bgVisible = bgVisible;
	}

	/**
	 * Each series is later written as a self-closing element named by its getType, carrying its
	 * set String fields as attributes.
	 */
	public void addBaseSeries(BaseSeries baseSeries) {
		this.seriesL.add(baseSeries);
	}

	/**
	 * Returns the backing list itself, not a copy, so items added through it also reach the
	 * output.
	 */
	public List<BaseSeries> getSeriesL() {
		return seriesL;
	}

	public List<Axis> getAxiss() {
		return axiss;
	}

	public List<FiChartsData> getDatas() {
		return datas;
	}

	/**
	 * Only toPieXML reads this. Being boolean, it is never written as a config attribute, and
	 * toStackedColumnXML always writes an enabled legend whatever it holds.
	 */
	public boolean isLegendEnable() {
		return legendEnable;
	}

	public void setLegendEnable(boolean legendEnable) {
		this.legendEnable = legendEnable;
	}

	public String getValueSuffix() {
		return valueSuffix;
	}

	public void setValueSuffix(String valueSuffix) {
		this.valueSuffix = valueSuffix;
	}
}
