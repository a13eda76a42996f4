/*
 * Returns the default time zone's UTC offset at this instant, including daylight saving, converted
 * to the given unit; a +5:30 offset converted to hours gives 5.
 */
package unnamed;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeZoneUtils {
	/*
	 * 获取当前用户时区相对于格林尼治时区的时间偏移量
	 * @param unit 返回值的时间单位，时区偏移量的精度是毫秒
	 */
	public static long getTimeZoneOffset(TimeUnit unit) {
		Calendar cal = Calendar.getInstance();
		TimeZone timeZone = cal.getTimeZone();
		long offset = timeZone.getOffset(cal.getTimeInMillis());
		return unit.convert(offset,TimeUnit.MILLISECONDS);
	}
}
