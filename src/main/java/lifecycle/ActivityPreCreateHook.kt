package lifecycle

import android.app.Activity
import java.util.concurrent.CopyOnWriteArrayList

/** Work run for every activity just before it is created. */
object ActivityPreCreateHook {
    private val hooks = CopyOnWriteArrayList<(Activity) -> Unit>()

    fun add(hook: (Activity) -> Unit) {
        hooks.add(hook)
    }

    fun onPreCreate(activity: Activity) {
        for (hook in hooks) hook(activity)
    }
}
