/*
 * Series without own fields, written as a "stackedBar" element.
 */
package my.chart;

public class StackedBarSeries extends BaseSeries {

    @Override
    public String getType() {
        return "stackedBar";
    }

}
