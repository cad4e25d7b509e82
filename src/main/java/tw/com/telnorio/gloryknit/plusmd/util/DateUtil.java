/*
 * Static date helpers that work on text dates: a comparison of two Date values to the second, the
 * Monday of the week and the first and last day of the month for a "yyyy-MM-dd" string, its
 * weekday number, and an age in years and months from a "yyyy/MM/dd" birthday. Each method makes
 * its own SimpleDateFormat and Calendar, so calls share no state. The string helpers return ""
 * when the input does not parse, and the age helper also prints the stack trace in that case.
 */
package tw.com.telnorio.gloryknit.plusmd.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import tw.com.telnorio.gloryknit.plusmd.R;

public class DateUtil {

	/**
	 * 以 yy/MM/dd HH:mm:ss 格式比較兩個時間
	 * 
	 * @return true: nowDateTime >= date, false: nowDateTime < date
	 * */
	public static boolean compare(Date nowDateTime, Date date) {


		// Both dates print at a fixed width with milliseconds dropped, so comparing the strings
		// orders them by second. Two times within the same second count as equal, and the method
		// returns true for them.
		SimpleDateFormat sdf = new SimpleDateFormat("yy/MM/dd HH:mm:ss");

		String strNowDay = sdf.format(nowDateTime);
		String strDate = sdf.format(date);

		return !(strNowDay.compareTo(strDate) < 0);

	}

	/**
	 * 取得指定日期的週開始日 YYYY-MM-DD format
	 */
	public static String getFirstDayOfWeek(String ds) {
		String firstDayFormat = "";
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			Date date2 = formater.parse(ds); 
			Calendar c1 = Calendar.getInstance();
			// With Monday as the week start, setting DAY_OF_WEEK to Monday moves to the Monday of
			// the same week. A Sunday input therefore goes back six days, not forward one.
			c1.setFirstDayOfWeek(Calendar.MONDAY);
			c1.setTime(date2);

			// 當地時間一周的第一天是星期天，第二天是星期一
			c1.set(Calendar.DAY_OF_WEEK, c1.getFirstDayOfWeek());
			firstDayFormat = formater.format(c1.getTime());
		} catch (Exception e) {
			// Any exception, such as text that does not parse, yields "".
			return "";
		}
		return firstDayFormat;
	}

	/**
	 * 取得指定日期的月第一天日 YYYY-MM-DD format
	 */
	public static String getFirstDayOfMonth(String ds) {
		String firstDayFormat = "";
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			Date date2 = formater.parse(ds); 
			Calendar cal = Calendar.getInstance();
			cal.setTime(date2);
			cal.set(cal.get(cal.YEAR),cal.get(cal.MONTH),1);//設置為1號,當前日期既為本月第一天 
			firstDayFormat = formater.format(cal.getTime());

		} catch (Exception e) {
			return "";
		}
		return firstDayFormat;
	}

	/**
	 * 取得指定日期的月最後一天日 YYYY-MM-DD format
	 */
	public static String getLastDayOfMonth(String ds) {
		String lastDayFormat = "";
		try {
			SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
			Date date2 = formater.parse(ds); 
			Calendar cal = Calendar.getInstance();
			cal.setTime(date2);
			cal.set(cal.get(cal.YEAR),cal.get(cal.MONTH),1);//設置為1號,當前日期既為本月第一天 
			// Rolling the day of month back from 1 wraps within the same month instead of moving
			// into the previous one, so it lands on that month's last day, 28 to 31.
			cal.roll(cal.DATE, -1);		 
			lastDayFormat = formater.format(cal.getTime());
		} catch (Exception e) {
			return "";
		} 
		return lastDayFormat;
	}

	/**
	 * yyy-mm-dd 轉星期 1-7
	 */
	public static String date2Day(String ds) {
		String day = "";
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		try{
			Date d1 = df.parse(ds);
			// Pattern "u" prints the ISO day number, 1 for Monday through 7 for Sunday.
			df = new SimpleDateFormat("u");
			day = df.format(d1);
		}catch(Exception e){
			try{
				// df is reassigned only after the "u" format is built, so here it still parses
				// yyyy-MM-dd. If the first parse failed, this one fails too and "" is returned. In
				// this path too Monday comes out as 1 and Sunday as 7.
				Date d1 = df.parse(ds); 
				Calendar  cal =Calendar.getInstance();  
				cal.setTime(d1);
				day = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : cal.get(Calendar.DAY_OF_WEEK) - 1); 


			}catch(Exception ee){ 
			}
		}
		return day;
	}  

	/**
	 * yyy/mm/dd 轉年月 
	 */
	public static String birthdayTocompute(Context context,String birthdayDate) {

		// Stays "" when the birthday does not parse.
		String tweenTime = "";
		SimpleDateFormat reportFormat = new SimpleDateFormat("yyyy/MM/dd");
		Date SDate;
		try {
			SDate = reportFormat.parse(birthdayDate);
			Calendar now = Calendar.getInstance(); 
			Calendar birthday = Calendar.getInstance();
			birthday.setTime(SDate); 

			// Month and day are borrowed as in a written subtraction. With a birthday on month 10
			// day 20 two calendar years back and today on month 3 day 5, the month difference of
			// -7 becomes 5 with one year borrowed. The day difference of -15 then borrows a month,
			// giving 1 year 4 months.
			int yearDiffer = now.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
			int monDiffer = now.get(Calendar.MONTH) - birthday.get(Calendar.MONTH);
			int dateDiffer = now.get(Calendar.DAY_OF_MONTH) - birthday.get(Calendar.DAY_OF_MONTH);
			// 當月份小於0時，處理月份資料
			if (monDiffer < 0) {
				monDiffer = 12 - birthday.get(Calendar.MONTH) + now.get(Calendar.MONTH);
				yearDiffer = yearDiffer - 1;
			}
			// 當天數小於0時，處理日期資料
			if (dateDiffer < 0) {
				int monthMaxDay = birthday.getMaximum(Calendar.DAY_OF_MONTH); // 取得生日月份的最大天數
				@SuppressWarnings("unused")
				int birthDay = birthday.get(Calendar.DAY_OF_MONTH); // 取得生日月份何日
				@SuppressWarnings("unused")
				int nowDay = now.get(Calendar.DAY_OF_MONTH); // 取得現在月份何日

				monDiffer = monDiffer - 1;  
				// 月份借位不足時向年借位
				if (monDiffer < 0) {
					monDiffer = monDiffer + 12;
					yearDiffer = yearDiffer - 1;
				}
			} 
			// The text is the years, the age_year string, the months, then the age_month string;
			// days are not shown.
			tweenTime = yearDiffer + context.getResources().getString(R.string.age_year) + monDiffer + context.getResources().getString(R.string.age_month) ; 
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return tweenTime;
	}
	
	/**
	 * Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 differ, unlike ==.
	 */
	public static boolean Double_equals(double a, double b){
		return new Double(a).equals(new Double(b));
	}
}
