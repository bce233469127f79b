package my.chart;

/**
 * Emits a "bar" element; maxItemSize is written only when set.
 */
public class BarSeries extends BaseSeries {

    /** maxItemSize: controls the width of a bar in a bar chart.*/
    private String maxItemSize;

    @Override
    public String getType() {
        return "bar";
    }

    public String getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(String maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

}
