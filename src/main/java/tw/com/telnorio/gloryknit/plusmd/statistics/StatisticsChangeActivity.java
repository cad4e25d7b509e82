/*
 * Shows change statistics as a week or month chart inside a WebView. Each chart is built by asking
 * Dao for the period's records and converting them with a Dao helper into a StatisticsObj. That is
 * copied into a ChangeChart, and the chart's Gson JSON is handed to a local HTML page through a
 * javascript: URL once the page has loaded. The isWeek flag decides which anchor, posWeekDate or
 * posMoonDate, the arrow buttons move, and the tab buttons reset that anchor to the current date's
 * period. The init calls in onCreate must keep their order: initData writes to views found by
 * initView and builds a Dao from the context set by initBase.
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

public class StatisticsChangeActivity extends BaseActivity {


    private WebView webView;
    private Button weekBtn,moonBtn;
    /**
     * Starts true because initData opens on the week chart; the arrow listeners read it to choose
     * week or month paging.
     */
    private boolean isWeek=true;
    private Context mContext;
    private ImageView rBtn,lBtn;
    private TextView dayTitle,interval,count;
    private LinearLayout intervalView;
    /**
     * Display format for the title only; queries use the separate Dao.sdf format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
    /**
     * Captured once when the activity object is created, so the title, the count and both tab
     * resets all use that same instant.
     */
    private Date nowDate = new Date();
    /**
     * posDate is today in Dao.sdf form; posWeekDate and posMoonDate are the anchors of the week
     * and month being charted.
     */
    private String posDate = "",posWeekDate = "",posMoonDate = "";
    private ArrayList<MdObj> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics_change);
        initBase();
        initView();
        initData();
        initOnClickListener();

    }

    @Override
    protected void onResume() {
        try {
            dayTitle.setText(sdf.format(nowDate));
        }catch (Exception e){

        }
        super.onResume();
    }

    private void initData() {
        dayTitle.setText(sdf.format(nowDate));
        posDate = Dao.sdf.format(nowDate);
        ArrayList<MdObj> oneCount = new Dao(mContext).getOneDate(posDate);
        if(oneCount.size()!=0){
            // Only the first record returned for the day gives the count; an empty result shows
            // the default text instead.
            count.setText(oneCount.get(0).getChangeCount() +getString(R.string.statistics_average_change_unit));
        }else{
            count.setText(getString(R.string.statistics_average_change_df));
        }
        posWeekDate = DateUtil.getFirstDayOfWeek(posDate);
        showWeek(posWeekDate);
    }

    /**
     * Resets both tabs to white with black text, then marks the given one with the theme colour
     * and white text, so one tab looks selected after each call.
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
        // JavaScript must be on because the charts are drawn by calling the page's chart function
        // through a javascript: URL.
        webView.getSettings().setJavaScriptEnabled(true);
        weekBtn = (Button)findViewById(R.id.week_btn);
        moonBtn = (Button)findViewById(R.id.moon_btn);
        rBtn = (ImageView)findViewById(R.id.btn_r);
        lBtn = (ImageView)findViewById(R.id.btn_l);
        dayTitle = (TextView)findViewById(R.id.tv_day_title);
        interval = (TextView)findViewById(R.id.tv_interval);
        intervalView = (LinearLayout)findViewById(R.id.interval_view);
        count = (TextView)findViewById(R.id.tv_count);
    }
    private void initOnClickListener() {
        weekBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWeek = true;
                intervalView.setVisibility(View.VISIBLE);
                // Re-anchoring on today means switching tabs drops any paging done with the
                // arrows.
                posDate = Dao.sdf.format(nowDate);
                posWeekDate = DateUtil.getFirstDayOfWeek(posDate);
                showWeek(posWeekDate);
                chTab(weekBtn);
            }
        });
        moonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWeek = false;
                intervalView.setVisibility(View.VISIBLE);
                posDate = Dao.sdf.format(nowDate);
                posMoonDate = DateUtil.getFirstDayOfMonth(posDate);
                showMoon(posMoonDate);
                chTab(moonBtn);
            }
        });
        rBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isWeek){
                    // The week anchor is shifted by this offset through Dao.getEndTime and queried
                    // as is.
                    posWeekDate = Dao.getEndTime(posWeekDate,8);
                    showWeek(posWeekDate);
                }else{
                    // Month paging also shifts with Dao.getEndTime, then passes the result through
                    // getFirstDayOfMonth, the same helper the month tab uses, before querying.
                    posMoonDate = Dao.getEndTime(posMoonDate,32);
                    posMoonDate = DateUtil.getFirstDayOfMonth(posMoonDate);
                    showMoon(posMoonDate);
                }
            }
        });
        lBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(isWeek){
                    // Same split as the forward button: the week anchor is used straight, the
                    // month anchor is normalized again.
                    posWeekDate = Dao.getEndTime(posWeekDate,-6);
                    showWeek(posWeekDate);
                }else{
                    posMoonDate = Dao.getEndTime(posMoonDate,-3);
                    posMoonDate = DateUtil.getFirstDayOfMonth(posMoonDate);
                    showMoon(posMoonDate);
                }
            }
        });
    }
    private void showMoon(String posMoonDate){
        Dao dao = new Dao(mContext);
        dataList = dao.getMonth(posMoonDate);
        // The list must not be empty; get(0) throws if getMonth returns no records.
        String s = dataList.get(0).getTime();
        // Drops the last three characters and turns dashes into slashes, so a time shaped
        // yyyy-MM-dd would show as yyyy/MM.
        s = s.substring(0,s.length()-3).replace("-","/");
        setIntervalTv(s);
        StatisticsObj objReturn = Dao.toStatisticsChangMoon(dataList,mContext);
        final ChangeChart chart = new ChangeChart();
        chart.setxCategories(objReturn.getxName());
        chart.setSeriesData(objReturn.getSeriesData());
        chart.setSubTitle(objReturn.getSubTitle());
        chart.setChartTitle("");
        chart.setxTitle(getString(R.string.statistics_average_change_unit_name));


        // The client is replaced on every call, so only the chart from the latest showMoon or
        // showWeek is injected when the page finishes.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Gson gson = new Gson();
                System.out.println(""+gson.toJson(chart));
                // The JSON is wrapped in single quotes, so the page's chart function receives it
                // as one string argument.
                String mUrl = "javascript:chart('" + gson.toJson(chart) + "')";
                System.out.println("mUrl = " + mUrl);
                webView.loadUrl(mUrl);
            }
        });
        webView.loadUrl("file:///android_asset/src/" + "ChangeChartMoon.html");
    }
    private void showWeek(String posWeekDate){
        Dao dao = new Dao(mContext);
        dataList = dao.getWeek(posWeekDate);
        // The interval label spans the first and last record times with slashes; like the month
        // view, this needs a non-empty list.
        String s = dataList.get(0).getTime();
        String e = dataList.get(dataList.size()-1).getTime();
        setIntervalTv(s.replace("-","/") + " - " + e.replace("-","/"));
        StatisticsObj objReturn = Dao.toStatisticsChangWeek(dataList,mContext);
        // The week chart uses the ChangeChart model and is serialized the same way as the month
        // chart.
        final ChangeChart chart = new ChangeChart();
        chart.setxCategories(objReturn.getxName());
        chart.setSeriesData(objReturn.getSeriesData());
        chart.setSubTitle(objReturn.getSubTitle());
        chart.setXfontSize("12px");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Gson gson = new Gson();
                System.out.println(""+gson.toJson(chart));
                String mUrl = "javascript:chart('" + gson.toJson(chart) + "')";
                System.out.println("mUrl = " + mUrl);
                webView.loadUrl(mUrl);
            }
        });
        webView.loadUrl("file:///android_asset/src/" + "ChangeChartWeek.html");
    }
    private void initBase() {
        // Set first, since initData and both chart builders create Dao instances with this
        // context.
        mContext = this;
        setTitle(getString(R.string.statistics_name));
        setTitleVisibility(View.VISIBLE);
        setBottomVisibility(View.VISIBLE);
        setBackVisibility(View.VISIBLE);
    }




    private void setIntervalTv(String s) {
        interval.setText(s);
    }
}
