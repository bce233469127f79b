/*
 * Field-less series that serializes to a "stackedPercentColumn" element.
 */
package my.chart;

public class StackedPercentColumnSeries extends BaseSeries {

    @Override
    public String getType() {
        return "stackedPercentColumn";
    }

}
