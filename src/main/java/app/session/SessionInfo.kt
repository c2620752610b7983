package app.session

import android.app.Activity
import android.content.Context
import app.session.service.NngServiceType

/**
 * The SDK's session: the application context, the initialized flag and the clients registered by
 * NNGLink.initModule.
 */
object SessionInfo {
    /**
     * Null until setActivity; getContext throws until then.
     */
    private var context: Context? = null
    /**
     * Set only through updateInitialized; getContext does not check it.
     */
    private var initialized = false
    private val clientRegistry = ClientRegistry()

    /** Keeps the application context, so the activity itself is not retained. */
    fun setActivity(activity: Activity) {
        context = activity.applicationContext
    }

    fun getContext(): Context = context ?: throw IllegalStateException("Not Initialized. Call NNGLink.initModule() first")

    fun isInitialized(): Boolean = initialized

    fun updateInitialized(initialized: Boolean) {
        this.initialized = initialized
    }

    /** The client registered last is the client of this session. */
    fun registerClient(platform: NngServiceType, loungeId: String, clientId: String, clientSecret: String) {
        // Registering the same platform again replaces its client.
        clientRegistry.register(platform, Client(loungeId, clientId, clientSecret))
    }

    fun getClientRegistry(): ClientRegistry = clientRegistry

    class ClientRegistry {
        /**
         * One client per platform.
         */
        private val clients = HashMap<NngServiceType, Client>()
        private var session: NngServiceType? = null

        fun register(platform: NngServiceType, client: Client) {
            clients[platform] = client
            session = platform
        }

        /**
         * Throws while no client has been registered.
         */
        fun getSession(): Client = getClient(session ?: throw IllegalStateException("No client registered"))

        fun getClient(platform: NngServiceType): Client =
            clients[platform] ?: throw IllegalStateException("No client registered for $platform")
    }

    /**
     * clientId and clientSecret are sent as headers; loungeId is read through getLoungeId.
     */
    class Client(private val loungeId: String, val clientId: String, val clientSecret: String) {
        fun getLoungeId(): String = loungeId
    }
}
