/*
 * Area series definition: getType names the element "area", and smooth and step, when set, are
 * written by FiChartsUtil as that element's attributes.
 */
package my.chart;

public class AreaSeries extends BaseSeries {

    private String smooth;

    /** step: Used to create Step Area chart */
    private String step;

    @Override
    public String getType() {
        return "area";
    }

    public String getSmooth() {
        return smooth;
    }

    public void setSmooth(String smooth) {
        this.smooth = smooth;
    }

    public String getStep() {
        return step;
    }

    public void setStep(String step) {
        this.step = step;
    }

}
