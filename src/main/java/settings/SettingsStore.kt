package settings

/** Holds the settings object the common library was set up with. */
object SettingsStore {
    @Volatile
    private var settings: Any? = null

    @JvmStatic
    fun set(settings: Any?) {
        this.settings = settings
    }

    @JvmStatic
    fun get(): Any? = settings
}
