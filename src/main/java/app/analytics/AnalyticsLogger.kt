package app.analytics

import android.util.Pair
import app.jackpot.log.GaltaLin

object AnalyticsLogger {
    /**
     * Builds a log of the event, with the pairs as its extra data, and sends it: stored and sent
     * together in REAL mode, sent at once otherwise (GaltaLin.send).
     */
    fun log(event: GaltaLin.LogEvent, vararg pairs: Pair<String, *>) {
        // A new GaltaLin per call, so no data carries over between events.
        val galtaLin = GaltaLin()
        galtaLin.eventData["event_name"] = event.getName()
        galtaLin.eventData["event_label"] = event.getLabel()
        galtaLin.eventData["event_type"] = event.getType().value
        for (pair in pairs) {
            // A pair whose second value is null is left out of extraData.
            pair.second?.let { galtaLin.extraData[pair.first] = it }
        }
        galtaLin.send(GaltaLin.SendMode.COLLECT)
    }
}
