/*
 * Field-less series that serializes to a "stackedPercentBar" element.
 */
package my.chart;

public class StackedPercentBarSeries extends BaseSeries {

    @Override
    public String getType() {
        return "stackedPercentBar";
    }

}
