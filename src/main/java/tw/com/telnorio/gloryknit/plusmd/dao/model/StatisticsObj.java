/*
 * Holds the arrays for one chart. Dao's sleep builders fill xName, sleepData and awakeData, while
 * its change builders fill xName, seriesData and subTitle; whichever arrays a builder doesn't set
 * stay null. Setters store the given array reference and getters return it, so a later change to
 * an array shows through both sides.
 */
package tw.com.telnorio.gloryknit.plusmd.dao.model;

public class StatisticsObj {
    private int[] seriesData;
    private String[] xName;
    private int[] sleepData;
    private int[] awakeData;
    private String[] yName;
    private String[] subTitle;

    public String[] getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String[] subTitle) {
        this.subTitle = subTitle;
    }

    public int[] getSeriesData() {
        return seriesData;
    }

    public void setSeriesData(int[] seriesData) {
        this.seriesData = seriesData;
    }

    public String[] getxName() {
        return xName;
    }

    public void setxName(String[] xName) {
        this.xName = xName;
    }

    public String[] getyName() {
        return yName;
    }

    public void setyName(String[] yName) {
        this.yName = yName;
    }

    public int[] getSleepData() {
        return sleepData;
    }

    public void setSleepData(int[] sleepData) {
        this.sleepData = sleepData;
    }

    public int[] getAwakeData() {
        return awakeData;
    }

    public void setAwakeData(int[] awakeData) {
        this.awakeData = awakeData;
    }

}
