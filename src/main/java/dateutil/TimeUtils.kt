package dateutil

import java.util.Calendar

/** Day-based time values. */
object TimeUtils {
    /**
     * The local day offsetDays from today as yyyyMMdd, e.g. 20240131; days that differ compare
     * as their dates do.
     */
    @JvmStatic
    fun getDayStamp(offsetDays: Int): Long {
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DAY_OF_YEAR, offsetDays)
        return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100 +
            calendar.get(Calendar.DAY_OF_MONTH)
    }
}
