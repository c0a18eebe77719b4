/**
 * Stand-in for androidx room-rxjava2's RxRoom (not served here), over RxJava 2: Room's processor
 * finds this class to accept RxJava 2 return types in DAOs and generates calls to it.
 */
package androidx.room

import io.reactivex.Single
import java.util.concurrent.Callable

object RxRoom {

    /**
     * Runs the generated query on each subscription; its result is the value, and a thrown
     * exception (an [EmptyResultSetException] when no row matched) is the error.
     */
    @JvmStatic
    fun <T> createSingle(callable: Callable<out T>): Single<T> = Single.fromCallable(callable)
}
