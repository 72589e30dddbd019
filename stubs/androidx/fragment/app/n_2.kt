// Stand-in for AndroidX Fragment's transition holders: n_2 lists o_2s, each holding a j0_2 (final state, fragment).
package androidx.fragment.app

import android.view.View

class Fragment(val N: View?)

class j0_2(val a: Int, val c: Fragment)

class o_2(val h_2: j0_2)

class n_2(val c: List<o_2>)
