/*
 * A single-method callback that receives an updated Typeface, possibly null.
 */
package fonts

import android.graphics.Typeface

fun interface TypefaceTarget {
    fun update(typeface: Typeface?)
}
