/*
 * Series without own fields, emitted as a "stackedColumn" element.
 */
package my.chart;

public class StackedColumnSeries extends BaseSeries {

    @Override
    public String getType() {
        return "stackedColumn";
    }

}
