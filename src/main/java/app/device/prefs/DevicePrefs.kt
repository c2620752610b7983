package app.device.prefs

class DevicePrefs : PrefsBase() {

    companion object

    val landscapeHeightKey: String = "key_pref_lands_height"
    val portraitHeightKey: String = "key_pref_portl_height"
    val userKeyKey: String = "key_pref_user_key"

    /**
     * A height not stored yet reads as 0, which KeyboardDetector takes as "none stored".
     */
    val landscapeHeight: Int
        get() = getValue(landscapeHeightKey, 0) as Int

    val portraitHeight: Int
        get() = getValue(portraitHeightKey, 0) as Int

    /** 0 when unset. */
    val userKey: Long
        get() = getValue(userKeyKey, 0L) as Long

    override fun getPrefName(): String = "PREF_NAME_DEVICE"

    override fun getVersion(): Int = 0
}
