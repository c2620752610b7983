package app.util

class AppConfig private constructor() {
    companion object {
        val instance = AppConfig()
    }
}
