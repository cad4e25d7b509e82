/*
 * Data holder for the sleep chart; SleepingChartActivity fills it and serializes it with Gson, so
 * the field names become the JSON keys that the page's chart function receives.
 */
package tw.com.telnorio.gloryknit.plusmd.statistics;

/****************
 * 睡眠圖表資料
 ********************/

class SleepingChart {

    private String[] xCategories;
    private int[] sleepData;
    private int[] soberData;
    /**
     * Set to "12px" for the week view only; it stays null in the month view, where Gson's default
     * settings leave it out of the JSON.
     */
    private String xfontSize;

    public String getSleepTitle() {
        return sleepTitle;
    }

    public void setSleepTitle(String sleepTitle) {
        this.sleepTitle = sleepTitle;
    }

    private String sleepTitle;

    public String getXfontSize() {
        return xfontSize;
    }

    public void setXfontSize(String xfontSize) {
        this.xfontSize = xfontSize;
    }

    public String[] getxCategories() {
        return xCategories;
    }

    public void setxCategories(String[] xCategories) {
        this.xCategories = xCategories;
    }

    public int[] getSleepData() {
        return sleepData;
    }

    public void setSleepData(int[] sleepData) {
        this.sleepData = sleepData;
    }

    public int[] getSoberData() {
        return soberData;
    }

    public void setSoberData(int[] soberData) {
        this.soberData = soberData;
    }

}
