/*
 * Formats millisecond timestamps and date strings into display text, groups times into DateType
 * bands, and reduces names to a leading pinyin letter. Three formatters write into one shared
 * StringBuffer from getStrBuf, clearing it first and returning a new String, so no result aliases
 * the buffer; getMonth instead hands back one shared array. Localised words such as just now,
 * minutes, yesterday, weekday names and periods of the day come from the application's string
 * resources, and the periods array is cached through getPeriods. getFirstChar calls getPingYin,
 * which calls isChinese, to turn a name into one letter or "#".
 */
package com.evrovex.thumbtack.utils;

import android.content.Context;
import android.text.TextUtils;

import com.evrovex.thumbtack.R;
import com.evrovex.thumbtack.TTApplication;

import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class TimeUtil {
	/**
	 * 间隔60分钟（毫秒）
	 */
	private static final int INTERVAL_60_MIN = 60 * 60 * 1000;

	/**
	 * Soft references let the garbage collector reclaim the shared buffer and periods array under
	 * memory pressure; the getters rebuild them when that happens.
	 */
	private static SoftReference<StringBuffer> strBufCache;

	private static SoftReference<String[]> periodsCache;

	/**
	 * Reused by every getMonth call, so a caller holding an earlier result sees it overwritten.
	 */
	private static String[] yearMonth;

	/**
	 * 获取来电联系人记录字符串
	 * 
	 * @param time
	 *            日期
	 * @return eg:2013-12-2 10:23
	 */
	public static String getContactRecordDataString(long time) {
		StringBuffer buf = getStrBuf();
		// The buffer is shared, so it is emptied before use. Only minutes are zero-padded: 2
		// December 2013 at 9:05 gives "2013-12-2 9:05".
		buf.delete(0, buf.length());
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		buf.append(now.get(Calendar.YEAR)).append("-");
		buf.append((now.get(Calendar.MONTH) + 1)).append("-");
		buf.append(now.get(Calendar.DAY_OF_MONTH)).append(" ");
		int h = now.get(Calendar.HOUR_OF_DAY);
		int min = now.get(Calendar.MINUTE);
		buf.append(h).append(min < 10 ? ":0" : ":").append(min);
		return buf.toString();
	}

	/**
	 * 返回某个时间的描述 例如：
	 * <p>
	 * 1分钟内返回 刚刚
	 * <p>
	 * 1小时之内 显示分钟数
	 * <p>
	 * 其余按 yyyy-MM-dd HH:mm 格式显示
	 * 
	 * @param times
	 *            yyyy-MM-dd HH:mm 格式的时间字符串
	 * @return
	 */
	public static String getDateType(String times) {
		String dateType = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		try {
			Date date = sdf.parse(times);
			long time = date.getTime();
			Context context = TTApplication.getApplicationInstance();
			StringBuffer buf = getStrBuf();
			buf.delete(0, buf.length());
			long nowTime = System.currentTimeMillis();
			long interval = nowTime - time;
			// Elapsed time picks the text: up to 60 000 ms is "just"; above that and under an hour
			// shows minutes plus one, e.g. 150 000 ms gives 150000/60000 = 2, +1 = 3; a future
			// time or one an hour or more old is re-formatted with the same pattern.
			if (interval > 0 && interval <= 60 * 1000) {
				// 1分钟内返回刚刚
				dateType = buf.append(context.getString(R.string.just))
						.toString();
			} else if (interval > 60 * 1000 && interval < INTERVAL_60_MIN) {
				// 大于1分钟小于INTERVAL_60_MIN分钟
				dateType = buf.append((interval / (1000 * 60)) + 1)
						.append(context.getString(R.string.unzero)).toString();
			} else {

				dateType = sdf.format(date);
			}
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable string gives an empty result.
			dateType = "";
		}

		return dateType;
	}

	/**
	 * 根据时间判断发表的时间段
	 * 
	 * @param time
	 *            毫秒
	 * @return DateType
	 */
	public static DateType getDateType(long time) {
		DateType type = DateType.JUSTNOW;
		// 当前时间信息
		Calendar nowCalendar = Calendar.getInstance();
		int nowYear = nowCalendar.get(Calendar.YEAR);// 获取年
		int nowDay = nowCalendar.get(Calendar.DAY_OF_YEAR);// 获取日期
		int nowMinutes = nowCalendar.get(Calendar.MINUTE);// 获取分钟
		int nowHour = nowCalendar.get(Calendar.HOUR_OF_DAY);// 获取小时

		// 传入的时间信息
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTimeInMillis(time);
		int beforeYear = timeCalendar.get(Calendar.YEAR);
		int beforeDay = timeCalendar.get(Calendar.DAY_OF_YEAR);// 获取日期
		int beforeHour = timeCalendar.get(Calendar.HOUR_OF_DAY);// 获取小时
		int beforeMinutes = timeCalendar.get(Calendar.MINUTE);// 获取分钟

		// Future times are caught first, so the branches below only see times at or before now;
		// there a day-of-year difference of 0 or more means today.
		if (timeCalendar.after(nowCalendar)) {
			// 发送的信息时间大于现在的时间
			type = DateType.JUSTNOW;
		} else {
			// Any earlier calendar year maps to MONTHAGO, even a time only one day back across New
			// Year.
			if (beforeYear < nowYear) {
				// 早于今年
				type = DateType.MONTHAGO;
			} else {
				// 同年
				int interval = beforeDay - nowDay;
				if (interval >= 0) {
					// 在今天
					int interHour = Math.abs(beforeHour - nowHour);
					// Hours are compared by absolute difference, so 10:59 against 11:00 is TODAY;
					// within the same hour a gap of up to 2 minutes is JUSTNOW, e.g. now 10:05 and
					// time 10:02 gives 3, so BEFOREHOURE.
					if (interHour == 0) {
						int interMinutes = Math.abs(beforeMinutes
								- nowMinutes);
						if (interMinutes <= 2) {
							// 2分钟之内
							type = DateType.JUSTNOW;
						} else {
							// 2分钟之后
							type = DateType.BEFOREHOURE;
						}
					} else {
						// 不在同一小时
						type = DateType.TODAY;
					}

				} else {
					// Negative day gaps map to bands: -1 YESTERDAY, -2 TWODAYAGO, -3 to -6
					// THREEDAYAGO, -7 to -14 WEEKAGO, -15 to -29 HALFMONTHAGO, -30 or less
					// MONTHAGO.
					if (interval == -1) {
						// 昨天
						type = DateType.YESTERDAY;
					} else if (interval == -2) {
						// 前天
						type = DateType.TWODAYAGO;
					} else if (interval > -7 && interval < -2) {
						// 一周之内
						type = DateType.THREEDAYAGO;
					} else if (interval > -15 && interval <= -7) {
						// 两周之内
						type = DateType.WEEKAGO;
					} else if (interval > -30 && interval <= -15) {
						// 半月之内
						type = DateType.HALFMONTHAGO;
					} else {
						// 30天及以上
						type = DateType.MONTHAGO;
					}
				}
			}
		}
		return type;
	}

	/**
	 * 周几
	 * 
	 * @param day
	 * @return
	 */
	public static String weekDay(int day) {
		String weekDay = null;
		String[] weeks = TTApplication.getApplicationInstance().getResources()
				.getStringArray(R.array.week_day);
		// Returns null when day is at or past the end of the week_day array.
		if (weeks.length > day) {
			weekDay = weeks[day];
		}
		return weekDay;
	}

	/**
	 * 返回时间段描述，依据6小时间隔区分时间段，当天的再附加 时:分
	 * <p>
	 * 此方法有缓存，详见{@link #getPeriods(Context)}
	 * 
	 * @param time
	 *            毫秒
	 * @return 时间段描述
	 */
	public static String getDateTypeInfo(long time) {
		Context context = TTApplication.getApplicationInstance();
		StringBuffer buf = getStrBuf();
		buf.delete(0, buf.length());
		long nowTime = System.currentTimeMillis();
		long interval = nowTime - time;
		// Under a minute and under an hour return early with the same texts as
		// getDateType(String).
		if (interval > 0 && interval <= 60 * 1000) {
			// 1分钟内返回刚刚
			return buf.append(context.getString(R.string.just)).toString();
		} else if (interval > 60 * 1000 && interval < INTERVAL_60_MIN) {
			// 大于1分钟小于INTERVAL_60_MIN分钟
			return buf.append((interval / (1000 * 60)) + 1)
					.append(context.getString(R.string.unzero)).toString();
		}
		Calendar now = Calendar.getInstance();
		int today = now.get(Calendar.DAY_OF_YEAR);
		int toYear = now.get(Calendar.YEAR);
		now.setTimeInMillis(time);
		int toYear1 = now.get(Calendar.YEAR);

		// Both values become differences from now: toYear counts years back and today counts days
		// of year back, e.g. now on day 120 and time on day 118 gives 2.
		toYear = toYear - toYear1;
		today = today - now.get(Calendar.DAY_OF_YEAR);
		if (toYear == 0) {// 同年
			if (today <= 6) {// n天 内
				// A difference of 1 prefixes yesterday, 2 to 6 prefixes the weekday name, and 0
				// prefixes nothing; a time later in the same year gives a negative difference and
				// also takes this branch.
				if (today == 1) {
					buf.append(context.getString(R.string.yesterday)).append(
							" ");
				} else if (today > 1) {
					int weekInt = now.get(Calendar.DAY_OF_WEEK);
					// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so week_day is read
					// with Sunday at index 0.
					buf.append(weekDay(weekInt - 1)).append(" ");
				}
				// typ:时间段下标
				int typ = 0;
				String[] periods = getPeriods(context);
				int h = now.get(Calendar.HOUR_OF_DAY);
				// Hour / 6 gives 0 to 3, then maps onto five period entries: hours 0-5 use 0, 6-11
				// use 1, 12-14 use 2, 15-17 use 3 and 18-23 use 4. For example, 15:00 gives 2,
				// then ++typ selects periods[3]. periods_day must therefore hold at least five
				// items.
				typ = h / 6;
				if (typ < 2) {
					buf.append(periods[typ]);
				} else if (typ == 3) {
					buf.append(periods[++typ]);
				} else {
					if (h >= 12 && h <= 14) {
						buf.append(periods[typ]);
					} else {
						buf.append(periods[++typ]);
					}
				}
				// Only same-day times also get the clock time, with minutes padded as in
				// getContactRecordDataString.
				if (today == 0) {// 当天 再加时间
					buf.append(" ");
					int min = now.get(Calendar.MINUTE);
					buf.append(h).append(min < 10 ? ":0" : ":").append(min);
				}
			} else {// 大于n天
				try {
					// Seven or more days back in the same year shows month and day; other years
					// also show the year.
					buf.append((now.get(Calendar.MONTH) + 1)).append(
							context.getString(R.string.month));
					buf.append(now.get(Calendar.DAY_OF_MONTH)).append(
							context.getString(R.string.day));
				} catch (Exception e) {
				}
			}
		} else {
			buf.append(now.get(Calendar.YEAR)).append(
					context.getString(R.string.year));
			buf.append((now.get(Calendar.MONTH) + 1)).append(
					context.getString(R.string.month));
			buf.append(now.get(Calendar.DAY_OF_MONTH)).append(
					context.getString(R.string.day));
		}
		return buf.toString();
	}

	/**
	 * 获取日和月份，index 0:日；index 1:月份
	 */
	public static String[] getMonth(long time) {
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		if (yearMonth == null) {
			yearMonth = new String[2];
		}

		// Day of month is unpadded; the month is converted from Calendar's 0-based value by adding
		// 1 and followed by a fixed suffix.
		yearMonth[0] = String.valueOf(now.get(Calendar.DAY_OF_MONTH));
		yearMonth[1] = new StringBuilder(String.valueOf((now.get(Calendar.MONTH) + 1))).append("\ufffd\ufffd").toString();
		return yearMonth;
	}

	private static StringBuffer getStrBuf() {
		StringBuffer strBuf = null;
		if (strBufCache != null) {
			strBuf = strBufCache.get();
		}
		// A cleared or never-created soft reference gives a fresh buffer, which is stored for
		// later calls; callers must empty it before writing.
		if (strBuf == null) {
			strBuf = new StringBuffer();
			strBufCache = new SoftReference<StringBuffer>(strBuf);
		}
		return strBuf;
	}

	/**
	 * 返回时间日期 例如 2013-4-12
	 */
	public static String getDateTypeDialtis(long time) {
		StringBuffer strBuf = new StringBuffer();
		strBuf.delete(0, strBuf.length());
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(time);
		strBuf.append(now.get(Calendar.YEAR)).append("-");
		strBuf.append((now.get(Calendar.MONTH) + 1)).append("-");
		strBuf.append(now.get(Calendar.DAY_OF_MONTH));
		return strBuf.toString();
	}

	/**
	 * 返回字符的第一个字母
	 * 
	 * @param name
	 * @return
	 */
	public static String getFirstChar(String name) {
		// Only an ASCII letter A–Z or a–z becomes the result; anything else keeps "#". Example:
		// "张三" gives "ZHANGSAN" from getPingYin, so "Z"; "bob" comes back unchanged, so "b";
		// "3abc" gives '3', so "#".
		String result = "#";
		// getPingYin reads the first character, so an empty or blank name keeps "#".
		if (name == null || name.trim().length() == 0) {
			return result;
		}
		String str = getPingYin(name);
		if (str == null) {
			return result;
		}
		str = str.trim();
		if (str != null && str.length() > 0) {
			char c = str.trim().charAt(0);
			if ((c > 64 && c < 91) || (c > 96 && c < 123)) {
				result = String.valueOf(c);
			}
		}
		return result;
	}

	/**
	 * 汉字字母数字识别;true:非字母且非数字，false:字母或数字
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isChinese(char c) {
		// Any char that is neither an ASCII letter nor a digit counts, so punctuation and spaces
		// also return true.
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
				|| TextUtils.isDigitsOnly(String.valueOf(c))) {
			return false;
		}
		return true;
	}

	/**
	 * 将汉字 转成拼音
	 * 
	 * @param src
	 * @return
	 */
	public static String getPingYin(String src) {
		// Only the first non-blank char decides whether conversion runs; src must contain a
		// non-blank char or charAt throws. Names starting with a letter or digit come back
		// unchanged.
		char c = src.trim().charAt(0);
		if (isChinese(c)) {
			char[] chars = src.toCharArray();
			String[] pinyins = new String[chars.length];
			// Output is uppercase, without tone marks, with ü written as v.
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			String result = "";
			int length = chars.length;
			try {
				for (int i = 0; i < length; i++) {
					// Each char in U+4E00–U+9FA5 is replaced by its first listed reading and other
					// chars pass through, so "张a" becomes "ZHANGa".
					if (Character.toString(chars[i]).matches("[\\u4E00-\\u9FA5]+")) {
						pinyins = PinyinHelper.toHanyuPinyinStringArray(chars[i], format);
						result += pinyins[0];
					} else {
						result += Character.toString(chars[i]);
					}

				}
				return result;
			} catch (BadHanyuPinyinOutputFormatCombination e1) {
				// A format error falls through to return src unchanged.
				e1.printStackTrace();
			}
		}
		return src;
	}

	/**
	 * 获取时间段，此方法有缓存
	 */
	private static String[] getPeriods(Context context) {
		String[] periods = null;
		if (periodsCache != null) {
			periods = periodsCache.get();
		}
		// Loaded from the application's resources on first use or after the soft reference is
		// cleared.
		if (periods == null) {
			periods = TTApplication.getApplicationInstance().getResources()
					.getStringArray(R.array.periods_day);
			periodsCache = new SoftReference<String[]>(periods);
		}
		return periods;
	}

}
