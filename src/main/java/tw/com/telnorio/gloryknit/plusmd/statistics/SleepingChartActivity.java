/*
 * Sleep statistics screen: it shows today's sleep time, then a weekly or monthly chart of sleep
 * and awake data drawn by a local HTML page in a WebView. The week and month tabs and the left and
 * right arrows move posWeekDate or posMoonDate, and isWeek chooses which one the arrows change.
 * showWeek and showMoon load that period from Dao and turn it into a StatisticsObj and a
 * SleepingChart. They then reload the page and, once it finishes, call its chart function with the
 * object's JSON. chIntervalView then shows the period's average sleep time.
 */
package tw.com.telnorio.gloryknit.plusmd.statistics;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.custom.BaseActivity;
import tw.com.telnorio.gloryknit.plusmd.dao.Dao;
import tw.com.telnorio.gloryknit.plusmd.dao.model.MdObj;
import tw.com.telnorio.gloryknit.plusmd.dao.model.StatisticsObj;
import tw.com.telnorio.gloryknit.plusmd.util.DateUtil;

/**
 * 統計睡眠模式
 */

public class SleepingChartActivity extends BaseActivity {

    private WebView webView;
    private Context mContext;
    private Button weekBtn, moonBtn;
    /**
     * True for the week tab; it starts true to match the week view that initData opens.
     */
    private boolean isWeek = true;
    private TextView tvSleep, tvAwake, interval, dayTitle, tvIntervalShow;
    private ImageView rBtn, lBtn;
    private LinearLayout intervalView;
    private ArrayList<MdObj> dataList;
    /**
     * Formats the visible day title; query keys use Dao.sdf instead.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    private Date nowDate = new Date();
    private String posDate = "";
    /**
     * First day of the week shown and of the month shown; the tab buttons reset them to the period
     * containing today.
     */
    private String posWeekDate = "";
    private String posMoonDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleeping_chart);

        initBase();
        initView();
        initData();
        initOnClickListener();
    }


    @Override
    protected void onResume() {
        try {
            // nowDate is not refreshed here, so the title keeps the date captured when the
            // activity was created; any exception is ignored.
            dayTitle.setText(sdf.format(nowDate));
        } catch (Exception e) {

        }
        super.onResume();
    }

    private void initData() {
        dayTitle.setText(sdf.format(nowDate));
        posDate = Dao.sdf.format(nowDate);
        Dao dao = new Dao(mContext);
        ArrayList<MdObj> oneDate = dao.getOneDate(posDate);
        if(oneDate.size() != 0){
            // The code treats each sleep count as 30 seconds. Example: 150 counts give 4500 s, so
            // hour = 4500 / 3600 = 1 and minute = 4500 / 60 % 60 = 15.
            int usetimetemp = Integer.valueOf(oneDate.get(0).getSleepCount()) * 30;
            int second = usetimetemp % 60;
            int minute = usetimetemp / 60 % 60;
            int hour = usetimetemp / 3600;
            tvSleep.setText(hour + getResources().getString(R.string.statistics_average_time_unit) + minute + getResources().getString(R.string.statistics_average_time_mm));
        }else{
            // With no record for today, both labels show the default text.
            tvSleep.setText(getString(R.string.statistics_average_time_df));
            tvAwake.setText(getString(R.string.statistics_average_time_df));
        }
        posWeekDate = DateUtil.getFirstDayOfWeek(posDate);
        // The screen opens on the week containing today.
        showWeek(posWeekDate);
    }

    private void initOnClickListener() {
        weekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching tabs always restarts at the period containing today, not at the last
                // position browsed.
                isWeek = true;
                intervalView.setVisibility(View.VISIBLE);
                tvIntervalShow.setVisibility(View.VISIBLE);
                posDate = Dao.sdf.format(nowDate);
                posWeekDate = DateUtil.getFirstDayOfWeek(posDate);
                showWeek(posWeekDate);
                chTab(weekBtn);
            }
        });
        moonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isWeek = false;
                intervalView.setVisibility(View.VISIBLE);
                // The month view hides the average line, but INVISIBLE keeps its space in the
                // layout.
                tvIntervalShow.setVisibility(View.INVISIBLE);
                posDate = Dao.sdf.format(nowDate);
                posMoonDate = DateUtil.getFirstDayOfMonth(posDate);
                showMoon(posMoonDate);
                chTab(moonBtn);
            }
        });
        rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeek) {
                    // Forward and back use offsets 8 and -6 with Dao.getEndTime from the first day
                    // of the shown week; both must match how that method counts for a step to land
                    // on the next or previous week's start.
                    posWeekDate = Dao.getEndTime(posWeekDate, 8);
                    showWeek(posWeekDate);
                } else {
                    // The result of Dao.getEndTime is passed through getFirstDayOfMonth, so the
                    // new position is always a first day of month, whatever day the offset
                    // reaches.
                    posMoonDate = DateUtil.getFirstDayOfMonth(Dao.getEndTime(posMoonDate, 32));
                    showMoon(posMoonDate);
                }
            }
        });
        lBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isWeek) {
                    posWeekDate = Dao.getEndTime(posWeekDate, -6);
                    showWeek(posWeekDate);
                } else {
                    posMoonDate = DateUtil.getFirstDayOfMonth(Dao.getEndTime(posMoonDate, -3));
                    showMoon(posMoonDate);
                }
            }
        });
    }

    /**
     * Resets both tabs to white with black text, then gives the chosen one the theme color and
     * white text.
     */
    private void chTab(Button btn) {
        weekBtn.setBackgroundColor(getResources().getColor(android.R.color.white));
        moonBtn.setBackgroundColor(getResources().getColor(android.R.color.white));
        weekBtn.setTextColor(getResources().getColor(android.R.color.black));
        moonBtn.setTextColor(getResources().getColor(android.R.color.black));
        btn.setBackgroundColor(getResources().getColor(R.color.colorTheme));
        btn.setTextColor(getResources().getColor(android.R.color.white));
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webView);
        // Required because the chart is drawn by the page's script and driven through javascript:
        // URLs.
        webView.getSettings().setJavaScriptEnabled(true);//開啟js
        weekBtn = (Button) findViewById(R.id.week_btn);
        moonBtn = (Button) findViewById(R.id.moon_btn);
        rBtn = (ImageView) findViewById(R.id.btn_r);
        lBtn = (ImageView) findViewById(R.id.btn_l);
        tvAwake = (TextView) findViewById(R.id.tv_awake);
        tvSleep = (TextView) findViewById(R.id.tv_sleep);
        tvIntervalShow = (TextView) findViewById(R.id.tv_interval_show);
        dayTitle = (TextView) findViewById(R.id.tv_day_title);
        interval = (TextView) findViewById(R.id.tv_interval);
        intervalView = (LinearLayout) findViewById(R.id.interval_view);
    }

    /**
     * 單月用
     */
    private void showMoon(String datetime) {
        final SleepingChart sleepingChart = new SleepingChart();
        Dao dao = new Dao(mContext);
        dataList = dao.getMonth(datetime);
        // get(0) requires getMonth to return at least one record. For a year-month-day time,
        // dropping the last three characters and turning dashes into slashes leaves only year and
        // month.
        String intervalStr = dataList.get(0).getTime();
        dataList.get(dataList.size() - 1).getTime();
        intervalStr = intervalStr.substring(0, intervalStr.length() - 3).replace("-", "/");
        setIntervalTv(intervalStr);
        StatisticsObj statisticsObj = Dao.toStatisticsSleepMoon(dataList);
        sleepingChart.setSleepData(statisticsObj.getSleepData());
        sleepingChart.setSoberData(statisticsObj.getAwakeData());
        sleepingChart.setxCategories(statisticsObj.getxName());
        sleepingChart.setSleepTitle(getResources().getString(R.string.statistics_sleep_text));

        // The client is replaced on every call, so only the newest chart object is injected; it is
        // set before loadUrl so it is in place when the page finishes.
        webView.setWebViewClient(new WebViewClient() {
            //當網頁加載完成時回調
            public void onPageFinished(WebView view, String url) {
                Gson json = new Gson();
                System.out.println("" + json.toJson(sleepingChart));
                String mUrl = "javascript:chart('" + json.toJson(sleepingChart) + "')";
                System.out.println("mUrl = " + mUrl);
                webView.loadUrl(mUrl);//js會執行chart這個function
            }
        });
        webView.loadUrl("file:///android_asset/src/SleepingChart.html");//顯示網頁
        chIntervalView(statisticsObj,dataList);
    }

    /**
     * 七日用
     */
    private void showWeek(String datetime) {
        Dao dao = new Dao(mContext);
        // getWeek must return at least one record; the label shows the first and last record times
        // with dashes turned into slashes.
        dataList = dao.getWeek(datetime);

        String intervalStr = dataList.get(0).getTime();
        String intervalStrEnd = dataList.get(dataList.size()-1).getTime();
        intervalStr = intervalStr.replace("-","/") + " - " + intervalStrEnd.replace("-","/");
        setIntervalTv(intervalStr);
        StatisticsObj statisticsObj = Dao.toStatisticsSleepWeek(dataList,mContext);
        final SleepingChart sleepingChart = new SleepingChart();
        sleepingChart.setSleepData(statisticsObj.getSleepData());
        sleepingChart.setSoberData(statisticsObj.getAwakeData());
        sleepingChart.setxCategories(statisticsObj.getxName());
        sleepingChart.setXfontSize("12px");
        sleepingChart.setSleepTitle(getResources().getString(R.string.statistics_sleep_text));

        webView.setWebViewClient(new WebViewClient() {
            //當網頁加載完成時回調
            public void onPageFinished(WebView view, String url) {
                Gson json = new Gson();
                String mUrl = "javascript:chart('" + json.toJson(sleepingChart) + "')";
                System.out.println("mUrl = " + mUrl);
                webView.loadUrl(mUrl);//js會執行chart這個function
            }
        });
        webView.loadUrl("file:///android_asset/src/SleepingChart.html");//顯示網頁
        chIntervalView(statisticsObj,dataList);
    }

    private void initBase() {
        mContext = this;
        setTitle(getString(R.string.statistics_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
        setBackVisibility(View.VISIBLE);
    }

    private int sum(int[] data) {
        int s = 0;
        for (int i = 0; i < data.length; i++) {
            s += data[i];
        }
        return s;
    }

    private int sumSleep(ArrayList<MdObj> data) {
        int s = 0;
        for (int i = 0; i < data.size(); i++) {
            // Sleep counts are stored as text; Integer.valueOf throws on non-numeric values.
            s += Integer.valueOf(data.get(i).getSleepCount());
        }
        return s;
    }

    /**
     * 顯示平均值資訊
     *
     * @param chart 圖表資料
     * @param list  資料庫資料
     */
    private void chIntervalView(StatisticsObj chart,ArrayList<MdObj> list) {
        // Average sleep per chart entry in seconds: total counts times 30 s, converted to minutes,
        // divided by the number of sleep entries, then back to seconds. Example: 840 counts over 7
        // entries give 25200 s, then 420 min, then 60 min, then 3600 s, which displays as 1 hour
        // and 0 minutes. With no entries, the float division gives infinity or NaN instead of
        // throwing.
        float usetimetemp = sumSleep(list) * 30 / 60f
                / chart.getSleepData().length * 60f;
        String usetime = getString(R.string.statistics_average_l1)
                + (int) (usetimetemp / 3600)
                + getResources().getString(R.string.statistics_average_time_unit)
                + (int) (usetimetemp / 60 % 60)
                + getResources().getString(R.string.statistics_average_time_mm);
        tvIntervalShow.setText(usetime);
    }
    private void setIntervalTv(String str){
        interval.setText(str);
    }
}
