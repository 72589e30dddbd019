// Stand-in for Firebase Messaging's intent handler: keeps the intents it was handed.
package com.google.firebase.messaging

import android.content.Intent

class j_2 {
    val intents = ArrayList<Intent?>()

    fun a(intent: Intent?) {
        intents.add(intent)
    }
}
