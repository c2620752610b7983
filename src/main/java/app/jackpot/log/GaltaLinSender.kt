/*
 * Hands log sends to ApiCall's executor: a direct send always goes, while a collected send starts
 * only when no other is running, and the completion listener clears the flag.
 */
package app.jackpot.log

import app.net.api.ApiCall
import app.screen.log.Logger
import app.session.SessionInfo
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs the send tasks off the main thread; at most one collected send is in flight.
 */
object GaltaLinSender {
    val LOGGER: Logger = Logger.create("GaltaLinSender")

    private val collecting = AtomicBoolean(false)

    private val completeListener = object : SendCompleteListener {
        override fun onSendComplete(timestamp: Long) {
            collecting.set(false)
        }
    }

    interface SendCompleteListener {
        fun onSendComplete(timestamp: Long)
    }

    fun sendDirect(log: Map<String, Any>) {
        ApiCall.executor.execute(GaltaLinDirectSendTask(log))
    }

    fun sendCollectedLogs() {
        // compareAndSet checks and sets in one step, so two racing callers start a single task.
        if (collecting.compareAndSet(false, true)) {
            ApiCall.executor.execute(
                GaltaLinCollectSendTask(SessionInfo.getContext(), System.currentTimeMillis(), completeListener)
            )
        }
    }
}
