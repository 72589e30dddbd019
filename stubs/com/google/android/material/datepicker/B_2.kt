// Stand-in for Material's date text watcher: holds the input field, its DateFormat, the constraints and the action to run.
package com.google.android.material.datepicker

import android.widget.TextView
import java.text.DateFormat

class B_2(val g: TextView, val i: DateFormat, val o: Action, var q: Any?) {
    fun interface Action {
        fun a()
    }
}
