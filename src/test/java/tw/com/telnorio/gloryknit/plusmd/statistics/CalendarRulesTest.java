/*
 * Pins the date arithmetic in DateUtil and in the Dao's week and month queries, using fixed dates
 * so every expectation is exact. It covers Monday-based weeks across month and year ends, a
 * leap-year February and the weekday number. It also covers an age that borrows months and years
 * when the birthday has not yet come round this year. The middle test writes counts on both sides
 * of a month boundary and reads them back through the chart conversions.
 */
package tw.com.telnorio.gloryknit.plusmd.statistics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import tw.com.telnorio.gloryknit.plusmd.AppTest;
import tw.com.telnorio.gloryknit.plusmd.dao.Dao;
import tw.com.telnorio.gloryknit.plusmd.dao.model.MdObj;
import tw.com.telnorio.gloryknit.plusmd.dao.model.StatisticsObj;
import tw.com.telnorio.gloryknit.plusmd.util.DateUtil;

/** The date rules that the charts and the age rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalendarRulesTest extends AppTest {

    @Test
    public void weeksStartOnMondayAndMonthsKnowTheirLength() {
        // 2026-02-01 is a Sunday, so its week begins the Monday before, 2026-01-26; Saturday
        // 2026-01-03 reaches back into 2025. date2Day numbers Sunday as 7. An unparsable date
        // yields an empty string instead of an exception.
        assertEquals("2026-01-26", DateUtil.getFirstDayOfWeek("2026-02-01"));
        assertEquals("2025-12-29", DateUtil.getFirstDayOfWeek("2026-01-03"));
        assertEquals("7", DateUtil.date2Day("2026-02-01"));
        assertEquals("2026-02-01", DateUtil.getFirstDayOfMonth("2026-02-17"));
        // 2024 is a leap year, so its February ends on the 29th.
        assertEquals("2024-02-29", DateUtil.getLastDayOfMonth("2024-02-01"));
        assertEquals("", DateUtil.getFirstDayOfWeek("not a date"));
    }

    @Test
    public void aWeekRunsAcrossTheMonthsEndAndAMonthHasADayEach() {
        Dao dao = new Dao(app);
        // Saturday 31 January gets one change, and Sunday 1 February gets two changes and one
        // sleep, so the week of 26 January straddles two months.
        dao.upChangeCount("2026-01-31");
        dao.upChangeCount("2026-02-01");
        dao.upChangeCount("2026-02-01");
        dao.upSleepCount("2026-02-01");

        // getWeek returns seven rows, one per day from the Monday, including days with no data. In
        // the chart, Friday at index 4 holds 0, Saturday holds 1 and Sunday holds 2.
        ArrayList<MdObj> week = dao.getWeek("2026-01-26");
        assertEquals(7, week.size());
        assertEquals("2026-02-01", week.get(6).getTime());
        StatisticsObj chart = Dao.toStatisticsChangWeek(week, app);
        assertEquals(0, chart.getSeriesData()[4]);
        assertEquals(1, chart.getSeriesData()[5]);
        assertEquals(2, chart.getSeriesData()[6]);
        assertEquals("Sat", chart.getxName()[5]);
        assertEquals("Sun", chart.getxName()[6]);

        // getMonth returns one row per calendar day: 28 for February 2026 and 31 for January. X
        // labels are plain day numbers, so index 9 is day 10, and January's index 30, the 31st,
        // holds its one change.
        ArrayList<MdObj> february = dao.getMonth("2026-02-01");
        assertEquals(28, february.size());
        chart = Dao.toStatisticsChangMoon(february, app);
        assertEquals(2, chart.getSeriesData()[0]);
        assertEquals("1", chart.getxName()[0]);
        assertEquals("10", chart.getxName()[9]);
        assertEquals("20", chart.getxName()[19]);
        assertEquals(31, dao.getMonth("2026-01-01").size());
        assertEquals(1, Dao.toStatisticsChangMoon(dao.getMonth("2026-01-01"), app).getSeriesData()[30]);
        // getOneDate returns the stored row, whose sleep count is kept as a string.
        assertEquals("1", dao.getOneDate("2026-02-01").get(0).getSleepCount());
    }

    @Test
    public void theAgeBorrowsMonthsAndYears() {
        // Born one year less one day ago, the birthday has not yet come round, so a year is
        // borrowed as months and the age reads 0 years 11 months. Exactly three years back gives 3
        // years 0 months.
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        Calendar born = Calendar.getInstance();
        born.add(Calendar.YEAR, -1);
        born.add(Calendar.DATE, 1);
        assertEquals("0 years 11 months", DateUtil.birthdayTocompute(app, f.format(born.getTime())));
        born = Calendar.getInstance();
        born.add(Calendar.YEAR, -3);
        assertEquals("3 years 0 months", DateUtil.birthdayTocompute(app, f.format(born.getTime())));
    }
}
