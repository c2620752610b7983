/*
 * Defines the analytics events as GaltaLin.LogEvent constants, each carrying the name, label and
 * event type that AnalyticsLogger writes into a log.
 */
package app.analytics

import app.jackpot.log.GaltaLin

enum class AnalyticsEvent(
    private val eventName: String,
    private val label: String,
    private val type: GaltaLin.EventType
) : GaltaLin.LogEvent {
    INIT_TRACKING("init", "init_tracking", GaltaLin.EventType.OCCUR),
    HOME_BANNER("home", "home_banner", GaltaLin.EventType.EXPOSURE);

    override fun getName(): String = eventName

    override fun getLabel(): String = label

    override fun getType(): GaltaLin.EventType = type
}
