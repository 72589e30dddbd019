// Stand-in for Material's UTC dates: today's date in UTC.
package com.google.android.material.datepicker

import java.util.Calendar
import java.util.TimeZone

class E_2 {
    companion object {
        fun d(): Calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    }
}
