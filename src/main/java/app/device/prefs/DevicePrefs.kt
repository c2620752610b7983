package app.device.prefs

class DevicePrefs : PrefsBase() {

    companion object

    private val landscapeHeightKey: String = "key_pref_lands_height"
    private val portraitHeightKey: String = "key_pref_portl_height"

    /**
     * Both getters cast to non-null Int, so a null from getValue throws.
     */
    val landscapeHeight: Int
        get() = getValue(landscapeHeightKey, null) as Int

    val portraitHeight: Int
        get() = getValue(portraitHeightKey, null) as Int

    override fun getPrefName(): String = "PREF_NAME_DEVICE"

    override fun getVersion(): Int = 0
}
