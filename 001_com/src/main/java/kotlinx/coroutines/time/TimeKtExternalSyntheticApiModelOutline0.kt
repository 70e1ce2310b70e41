/*
 * Static helpers that each forward one call: a per-class lookup through get on the given cache
 * object, and StringJoiner's toString and merge.
 */
package kotlinx.coroutines.time

import java.util.StringJoiner

import kotlinx.coroutines.internal.`ClassValueCtorCache$cache$1`

/* synthetic */ object `TimeKt$$ExternalSyntheticApiModelOutline0` {
    /* synthetic */
    @JvmStatic
    fun m(classValueCtor: `ClassValueCtorCache$cache$1`, cls: Class<*>): Any? {
        return classValueCtor.get(cls)
    }

    /* synthetic */
    @JvmStatic
    fun m(joiner: StringJoiner): String {
        return joiner.toString()
    }

    /* synthetic */
    @JvmStatic
    fun m(obj: StringJoiner, stringJoiner: StringJoiner): StringJoiner {
        // merge adds stringJoiner's elements, without its prefix and suffix, as one element of obj
        // and returns obj itself.
        return obj.merge(stringJoiner)
    }
}
