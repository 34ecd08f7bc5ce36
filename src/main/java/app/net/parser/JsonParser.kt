package app.net.parser

import com.tormelin.extend.data.NetDataResolver
import com.tormelin.net.JsonBaseDataResolver
import java.util.concurrent.ConcurrentHashMap

/**
 * Finds the resolver a request names by class name (RESOLVER header). Requests that name none are
 * parsed as the backend's JSON envelope by JsonBaseDataResolver.
 */
object JsonParser {
    private val resolvers = ConcurrentHashMap<String, NetDataResolver>()

    private val default: NetDataResolver = JsonBaseDataResolver()

    @JvmStatic
    val instance: JsonParser
        get() = this

    operator fun get(name: String?): NetDataResolver = resolverFor(name)

    @JvmStatic
    fun resolverFor(name: String?): NetDataResolver {
        if (name.isNullOrEmpty()) return default
        return resolvers.getOrPut(name) {
            Class.forName(name).getDeclaredConstructor().newInstance() as NetDataResolver
        }
    }
}
