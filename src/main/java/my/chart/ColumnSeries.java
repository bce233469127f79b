package my.chart;

/**
 * Emits a "column" element; maxItemSize is written only when set.
 */
public class ColumnSeries extends BaseSeries {

    /** maxItemSize: maxItemSize controls the width of a column in a column chart.*/
    private String maxItemSize;

    @Override
    public String getType() {
        return "column";
    }

    public String getMaxItemSize() {
        return maxItemSize;
    }

    public void setMaxItemSize(String maxItemSize) {
        this.maxItemSize = maxItemSize;
    }

}
