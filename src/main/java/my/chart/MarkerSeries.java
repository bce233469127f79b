/*
 * Series with no extra fields, serialized as a "marker" element.
 */
package my.chart;

public class MarkerSeries extends BaseSeries {

    @Override
    public String getType() {
        return "marker";
    }

}
