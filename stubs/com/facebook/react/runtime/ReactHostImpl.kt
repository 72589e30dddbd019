// Stand-in for React Native's host: keeps the task it is handed.
package com.facebook.react.runtime

import tasks.PendingTask

class ReactHostImpl {
    var task: PendingTask? = null

    companion object {
        fun P(host: ReactHostImpl?, task: PendingTask?) {
            host!!.task = task
        }
    }
}
