/*
 * Field-less series that FiChartsUtil writes as a "stack" element.
 */
package my.chart;

public class StackSeries extends BaseSeries {

    @Override
    public String getType() {
        return "stack";
    }

}
