/*
 * Inserts one WorkTag per tag for the given id; b forwards to a.
 */
@file:JvmName("c_2")

package androidx.work.impl.model

fun WorkTagDao.a(
    id: String,
    tags: Set<String>,
) {
    for (tag in tags) {
        insert(WorkTag(tag = tag, workSpecId = id))
    }
}

fun WorkTagDao.b(
    id: String,
    tags: Set<String>,
) {
    a(id, tags)
}
