/*
 * Seeds change and sleep counts relative to today, opens each statistics screen through the menu,
 * and checks the screen's labels and the JSON it passes to its chart page's chart() function.
 * open() checks the intent that the menu button starts, then builds the screen from that intent.
 * chart() checks which asset page was loaded, fires the page-finished callback and parses the
 * JavaScript URL loaded after it. The data is tied to the current date, so the expected indexes
 * come from weekday and dayOfMonth, read from the same clock. The arrow buttons page through weeks
 * or months, and the month button switches the chart to month mode.
 */
package tw.com.telnorio.gloryknit.plusmd.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.Calendar;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.dao.Dao;
import tw.com.telnorio.gloryknit.plusmd.util.DateUtil;

/** The change and sleep statistics, drawn by the chart pages. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest extends AppTest {
    /**
     * Weekday labels in chart order, Monday first.
     */
    private static final String[] WEEK = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /** Opens a statistics screen from the menu, as its button does. */
    private <T extends Activity> T open(int button, Class<T> screen) {
        // A fresh menu is started on each call, and the target screen is built from the very
        // intent its button started, so any extras the button adds reach the screen.
        StatisticsMenuActivity menu = start(StatisticsMenuActivity.class);
        click(menu, button);
        Intent started = nextStarted(menu);
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** Lets the page finish loading and reads the JSON that the screen hands to its chart(). */
    private static JsonObject chart(Activity screen, String page) {
        WebView web = screen.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The last loaded URL must first be the page itself. Only after onPageFinished does it
        // become the javascript: call carrying the data.
        assertEquals("file:///android_asset/src/" + page, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        String js = shadow.getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:chart('") && js.endsWith("')"));
        // 18 is the length of javascript:chart(' and the final two characters are '), so what
        // remains is the JSON object alone.
        return JsonParser.parseString(js.substring(18, js.length() - 2)).getAsJsonObject();
    }

    private static int sum(JsonArray values) {
        int s = 0;
        for (int i = 0; i < values.size(); i++) s += values.get(i).getAsInt();
        return s;
    }

    private final String today = today();
    private final String monday = DateUtil.getFirstDayOfWeek(today);
    /**
     * Calendar numbers Sunday 1 through Saturday 7. Adding 5 and taking the result mod 7 maps
     * Monday (2) to 0 and Sunday (1) to 6, the chart's Monday-first index.
     */
    private final int weekday = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
    private final int dayOfMonth = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

    @Test
    public void changeChartsForWeeksAndMonths() {
        Dao dao = new Dao(app);
        dao.upChangeCount(today);
        dao.upChangeCount(today);
        // By the expectations below, getEndTime counts its start date as day one: (monday, 7) is
        // the Sunday, (monday, 8) the next Monday, and (last, 2) the first of next month. So
        // (today, -6) is seven days back, in the previous week on the same weekday.
        dao.upChangeCount(Dao.getEndTime(today, -6));
        StatisticsChangeActivity screen = open(R.id.change_chart_btn, StatisticsChangeActivity.class);
        // The count label reads 2 changes, today's total, not the three stored overall.
        assertEquals("2 changes", text(screen, R.id.tv_count));

        JsonObject week = chart(screen, "ChangeChartWeek.html");
        assertEquals(monday.replace("-", "/") + " - " + Dao.getEndTime(monday, 7).replace("-", "/"), text(screen, R.id.tv_interval));
        for (int i = 0; i < 7; i++) assertEquals(WEEK[i], week.getAsJsonArray("xCategories").get(i).getAsString());
        assertEquals(2, week.getAsJsonArray("seriesData").get(weekday).getAsInt());
        assertEquals(2, sum(week.getAsJsonArray("seriesData")));
        // Each bar's subtitle is the date and its count joined by an HTML line break.
        assertEquals(today + "<br>Changes: 2", week.getAsJsonArray("subTitle").get(weekday).getAsString());
        // The week chart sends a 12px label size; the month chart below must omit that key
        // entirely.
        assertEquals("12px", week.get("xfontSize").getAsString());

        // Back one week finds only the change from seven days ago. Two steps forward then land on
        // next week, which is empty and whose interval starts the Monday after this one.
        click(screen, R.id.btn_l);
        assertEquals(1, sum(chart(screen, "ChangeChartWeek.html").getAsJsonArray("seriesData")));
        click(screen, R.id.btn_r);
        click(screen, R.id.btn_r);
        assertEquals(0, sum(chart(screen, "ChangeChartWeek.html").getAsJsonArray("seriesData")));
        assertTrue(text(screen, R.id.tv_interval).startsWith(Dao.getEndTime(monday, 8).replace("-", "/")));

        // Month mode has one category per day of the current month, labelled by day number, with
        // today's two changes at index dayOfMonth - 1 and an empty chart title.
        click(screen, R.id.moon_btn);
        JsonObject month = chart(screen, "ChangeChartMoon.html");
        String last = DateUtil.getLastDayOfMonth(today);
        assertEquals(today.substring(0, 7).replace("-", "/"), text(screen, R.id.tv_interval));
        assertEquals(Integer.parseInt(last.substring(8)), month.getAsJsonArray("xCategories").size());
        assertEquals("1", month.getAsJsonArray("xCategories").get(0).getAsString());
        assertEquals(String.valueOf(dayOfMonth), month.getAsJsonArray("xCategories").get(dayOfMonth - 1).getAsString());
        assertEquals(2, month.getAsJsonArray("seriesData").get(dayOfMonth - 1).getAsInt());
        assertEquals("Changes", month.get("xTitle").getAsString());
        assertEquals("", month.get("chartTitle").getAsString());
        assertFalse(month.has("xfontSize"));

        // Forward from the current month lands on the month after, named from the day after its
        // last day. That month has no data, and back returns to the current month.
        click(screen, R.id.btn_r);
        assertEquals(Dao.getEndTime(last, 2).substring(0, 7).replace("-", "/"), text(screen, R.id.tv_interval));
        assertEquals(0, sum(chart(screen, "ChangeChartMoon.html").getAsJsonArray("seriesData")));
        click(screen, R.id.btn_l);
        assertEquals(today.substring(0, 7).replace("-", "/"), text(screen, R.id.tv_interval));
    }

    @Test
    public void sleepChartsInHoursWithTheDailyAverage() {
        Dao dao = new Dao(app);
        // 130 sleep entries give a label of 1 h 5 min, so each entry counts as 30 seconds: 130 ×
        // 30 s = 65 min.
        for (int i = 0; i < 130; i++) dao.upSleepCount(today);
        SleepingChartActivity screen = open(R.id.change_sleep_btn, SleepingChartActivity.class);
        assertEquals("1 h 5 min", text(screen, R.id.tv_sleep));

        JsonObject week = chart(screen, "SleepingChart.html");
        // Chart values are whole hours, so 65 minutes becomes 1 at today's index. The weekly
        // average is 65 minutes over 7 days, about 9.3, shown as 0 h 9 min.
        assertEquals(1, week.getAsJsonArray("sleepData").get(weekday).getAsInt());
        assertEquals(1, sum(week.getAsJsonArray("sleepData")));
        assertEquals(WEEK[weekday], week.getAsJsonArray("xCategories").get(weekday).getAsString());
        assertEquals("Sleep hours", week.get("sleepTitle").getAsString());
        assertEquals("12px", week.get("xfontSize").getAsString());
        assertEquals("Average per day: 0 h 9 min", text(screen, R.id.tv_interval_show));

        // Next week has no data, so every bar is 0 and the average reads 0 h 0 min rather than
        // staying blank.
        click(screen, R.id.btn_r);
        assertEquals(0, sum(chart(screen, "SleepingChart.html").getAsJsonArray("sleepData")));
        assertEquals("Average per day: 0 h 0 min", text(screen, R.id.tv_interval_show));

        // The month view reuses the same page, with today's hour at index dayOfMonth - 1 and no
        // font-size key.
        click(screen, R.id.moon_btn);
        JsonObject month = chart(screen, "SleepingChart.html");
        assertEquals(1, month.getAsJsonArray("sleepData").get(dayOfMonth - 1).getAsInt());
        assertEquals(String.valueOf(dayOfMonth), month.getAsJsonArray("xCategories").get(dayOfMonth - 1).getAsString());
        assertFalse(month.has("xfontSize"));
    }

    @Test
    public void withNoRowsTheDefaultsShow() {
        // With no rows stored, both screens show their default strings, and the sleep chart still
        // loads with all zeros.
        assertEquals(app.getString(R.string.statistics_average_change_df),
                text(open(R.id.change_chart_btn, StatisticsChangeActivity.class), R.id.tv_count));
        SleepingChartActivity sleep = open(R.id.change_sleep_btn, SleepingChartActivity.class);
        assertEquals(app.getString(R.string.statistics_average_time_df), text(sleep, R.id.tv_sleep));
        assertEquals(0, sum(chart(sleep, "SleepingChart.html").getAsJsonArray("sleepData")));
    }
}
