/*
 * Lets a caller act at most once per calendar day by storing the last trigger timestamp as an ISO
 * string in private SharedPreferences. hasTriggeredToday both checks and records: the first call
 * on a given day stores the current time and returns false, and later calls that day return true
 * without touching the stored value. Session invalidation deletes the stored time, so the next
 * call counts as the first of the day.
 */
package com.quasarel.ebc.location

import android.content.Context
import android.content.SharedPreferences
import com.quasarel.ebc.data.AbstractSessionInvalidationListener
import com.quasarel.ebc.login.SessionManager
import com.quasarel.ebc.login.SessionManagerContainer
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.ISODateTimeFormat

class SameDayProtector(
  context: Context,
  preferenceName: String,
  sessionManager: SessionManager = SessionManagerContainer.sessionManager
) : AbstractSessionInvalidationListener(sessionManager) {

  companion object {
    /**
     * Key for the last trigger time; each preferenceName opens a separate file, so protectors
     * built with different names track their days independently.
     */
    const val LAST_TRIGGER_TIME = "LAST_TRIGGER_TIME"
    const val GEOFENCE_PREFERENCES = "GEOFENCE_PREFERENCES"
    const val BEACON_PROXIMITY_PREFERENCES = "BEACON_PROXIMITY_PREFERENCES"
  }

  private val sharedPreferences: SharedPreferences = context.getSharedPreferences(
      preferenceName,
      Context.MODE_PRIVATE
  )
  private val dateTimeFormatter: DateTimeFormatter = ISODateTimeFormat.dateTime()

  fun hasTriggeredToday(): Boolean {
    val isAfterMidnight = isLastTriggeredTimeAfterMidnight()
    if (!isAfterMidnight) {
      applyNewTriggerTime()
    }
    return isAfterMidnight
  }

  override fun invalidate() {
    sharedPreferences.edit()
        .remove(LAST_TRIGGER_TIME)
        .apply()
  }

  private fun isLastTriggeredTimeAfterMidnight(): Boolean {
    val dateTimeString = sharedPreferences.getString(LAST_TRIGGER_TIME, null)
    dateTimeString?.let {
      val dateTime = dateTimeFormatter.parseDateTime(it)
      val nowMidnightHour = DateTime.now().withHourOfDay(0)
          .withMinuteOfHour(0)
      // Only the day of year and the year are compared, so the hour and minute settings on the left
      // side do not affect the result.
      return nowMidnightHour.dayOfYear() == dateTime.dayOfYear() && nowMidnightHour.year() == dateTime.year()
    }
    return false
  }

  private fun applyNewTriggerTime() {
    sharedPreferences.edit()
        .putString(LAST_TRIGGER_TIME, dateTimeFormatter.print(DateTime.now()))
        .apply()
  }
}
