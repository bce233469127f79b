/*
 * Bubble series whose element is named "bubble"; bubbleField, maxRadius and minRadius are strings
 * that FiChartsUtil emits as attributes only when non-null, after the String fields declared by
 * BaseSeries itself.
 */
package my.chart;

/**
 * 气泡图
 */
public class BubbleSeries extends BaseSeries {

	/** bubbleField：气泡图中的一个数据为气泡半径用于确定气泡半径的域*/
	private String bubbleField;

	/** maxRadius：气泡的最大半径*/
	private String maxRadius;

	/** minRadius：气泡的最小半径*/
	private String minRadius;

	@Override
	public String getType() {
		return "bubble";
	}

	public String getBubbleField() {
		return bubbleField;
	}

	public void setBubbleField(String bubbleField) {
		this.bubbleField = bubbleField;
	}

	public String getMaxRadius() {
		return maxRadius;
	}

	public void setMaxRadius(String maxRadius) {
		this.maxRadius = maxRadius;
	}

	public String getMinRadius() {
		return minRadius;
	}

	public void setMinRadius(String minRadius) {
		this.minRadius = minRadius;
	}

}
