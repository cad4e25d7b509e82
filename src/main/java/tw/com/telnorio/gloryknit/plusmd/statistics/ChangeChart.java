/*
 * Plain data holder for a change chart: a title, subtitles, x-axis categories, an x-axis title and
 * font size, and integer series data, each exposed through a getter and setter with no checks.
 */
package tw.com.telnorio.gloryknit.plusmd.statistics;

class ChangeChart {
    private String chartTitle;
    private String[] xCategories;
    private String[] subTitle;
    private String xfontSize;


    public String getXfontSize() {
        return xfontSize;
    }

    public void setXfontSize(String xfontSize) {
        this.xfontSize = xfontSize;
    }

    public String getxTitle() {
        return xTitle;
    }

    public void setxTitle(String xTitle) {
        this.xTitle = xTitle;
    }

    private String xTitle;


    public String[] getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String[] subTitle) {
        this.subTitle = subTitle;
    }

    public String getChartTitle() {
        return chartTitle;
    }

    public void setChartTitle(String chartTitle) {
        this.chartTitle = chartTitle;
    }

    /**
     * Returns the stored array itself, not a copy, so a caller's changes show up in this object;
     * the other array accessors behave the same way.
     */
    public int[] getSeriesData() {
        return seriesData;
    }

    public void setSeriesData(int[] seriesData) {
        this.seriesData = seriesData;
    }

    private int[] seriesData;


    public String[] getxCategories() {
        return xCategories;
    }

    public void setxCategories(String[] xCategories) {
        this.xCategories = xCategories;
    }
}
