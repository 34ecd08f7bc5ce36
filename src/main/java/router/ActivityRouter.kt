package router

import android.app.Activity
import java.util.concurrent.ConcurrentHashMap

/** Activities that can be opened by name (their simple class name). */
object ActivityRouter {
    private val routes = ConcurrentHashMap<String, Class<out Activity>>()

    fun register(activity: Class<out Activity>) {
        routes[activity.simpleName] = activity
    }

    fun find(name: String): Class<out Activity>? = routes[name]
}
