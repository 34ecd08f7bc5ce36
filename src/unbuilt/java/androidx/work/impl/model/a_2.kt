/*
 * Extensions on SystemIdInfoDao pass a WorkGenerationalId's workSpecId and generation to the DAO;
 * c and d forward to a and b.
 */
@file:JvmName("a_2")

package androidx.work.impl.model

fun SystemIdInfoDao.a(id: WorkGenerationalId): SystemIdInfo? {
    return getSystemIdInfo(id.workSpecId, id.generation)
}

fun SystemIdInfoDao.b(id: WorkGenerationalId) {
    removeSystemIdInfo(id.workSpecId, id.generation)
}

fun SystemIdInfoDao.c(id: WorkGenerationalId): SystemIdInfo? {
    return a(id)
}

fun SystemIdInfoDao.d(id: WorkGenerationalId) {
    b(id)
}
