// CompositionScopedCoroutineScopeCanceller is internal to compose-runtime.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package util

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller

import kotlinx.coroutines.CoroutineScope

object MiscHelpers {

    fun failIfNotNull(value: Any?) {
        if (value != null) throw ClassCastException()
    }

    /**
     * Builds prefix, then the number, then suffix. For example, 7 with "[" and "]" gives "[7]".
     */
    fun concatIntBetween(num: Int, prefix: String, suffix: String): String {
        return StringBuilder(prefix).append(num).append(suffix).toString()
    }

    /**
     * Rules 1 to 7 each have their own test, and any other value falls to the last formula.
     * Kotlin's % keeps the sign, so a negative row or col can fail an even test. Rule 5 at row 3,
     * col 4: 3/2 + 4/3 = 2, which is even, so it gives true.
     */
    fun matchesRule(rule: Int, row: Int, col: Int): Boolean = when (rule) {
        1 -> (row + col) % 2 == 0
        2 -> row % 2 == 0
        3 -> col % 3 == 0
        4 -> (row + col) % 3 == 0
        5 -> (row / 2 + col / 3) % 2 == 0
        6 -> (row * col) % 6 == 0
        7 -> (row * col) % 6 < 3
        else -> ((row * col) % 3 + row + col) % 2 == 0
    }

    /**
     * Shifts by center, scales by range, then adds offset. Value 5, center 3, range 2, offset 1
     * gives (5 - 3) * 2 + 1 = 5.
     */
    fun scaleOffset(value: Float, center: Float, range: Float, offset: Float): Float =
        (value - center) * range + offset

    /**
     * toULong keeps the bit pattern, so -1L becomes 2^64 - 1, and the product wraps modulo 2^64.
     */
    fun multiplyULong(a: Long, b: Long): ULong = a.toULong() * b.toULong()

    /**
     * Storing the canceller in the composer's remembered slot lets the Compose runtime send it its
     * remember callbacks. The returned observer is that same stored object.
     */
    fun rememberCoroutineCanceller(scope: CoroutineScope, composer: Composer): RememberObserver {
        val canceller = CompositionScopedCoroutineScopeCanceller(scope)
        composer.updateRememberedValue(canceller)
        return canceller
    }

    /**
     * An offset of 1 returns the last element. An offset of 0, or one larger than the size, throws
     * IndexOutOfBoundsException.
     */
    fun <T> getFromEnd(list: List<T>, offset: Int): T =
        list[list.size - offset]

    /**
     * Mutates sb and returns everything it holds, not just the new char.
     */
    fun appendCharToBuilder(c: Char, prefix: String, sb: StringBuilder): String =
        sb.append(c).toString()

    fun appendIntTo(num: Int, prefix: String): String {
        val sb = StringBuilder(prefix)
        return sb.append(num).toString()
    }

    fun padToWidth(width: Int, pad: String, target: String): String {
        val padding = width - pad.length
        return target.padStart(padding)
    }

    fun appendLongTo(num: Long, prefix: String): String {
        val sb = StringBuilder(prefix)
        return sb.append(num).toString()
    }

    /**
     * Mutates the caller's builder and returns its whole content, including anything appended
     * before this call.
     */
    fun appendLongAndString(num: Long, suffix: String, sb: StringBuilder): String {
        sb.apply { append(num); append(suffix) }
        return sb.toString()
    }

    /**
     * resources.getString throws Resources.NotFoundException for an unknown id. Text is appended
     * in the order resource string, suffix, delimiter.
     */
    fun appendResourceString(ctx: android.content.Context, resId: Int, sb: StringBuilder, suffix: String, delimiter: String): String {
        sb.apply { append(ctx.resources.getString(resId)); append(suffix) }
        return sb.append(delimiter).toString()
    }

    /**
     * A null value is appended as the text "null". The suffix is added by string concatenation
     * after the builder is turned into a string.
     */
    fun concatObject(value: Any?, prefix: String, suffix: String): String =
        StringBuilder(prefix).append(value).toString() + suffix

    fun joinTwoIntsWith(prefix: String, a: Int, b: Int, infix1: String, infix2: String): String =
        StringBuilder(prefix).apply { append(a); append(infix1); append(b); append(infix2) }.toString()

    /**
     * Prefix "p", 1, tag "x", 2 and ';' give "p1x2;".
     */
    fun joinIntsWithChar(prefix: String, a: Int, tag: String, b: Int, delimiter: Char): String =
        StringBuilder(prefix).apply { append(a); append(tag); append(b); append(delimiter) }.toString()

    /**
     * These append helpers all write into the caller's builder and return its full content.
     */
    fun appendFloatAndChar(sb: StringBuilder, num: Float, delimiter: Char): String =
        sb.apply { append(num); append(delimiter) }.toString()

    fun appendIntAndChar(sb: StringBuilder, num: Int, delimiter: Char): String =
        sb.apply { append(num); append(delimiter) }.toString()

    fun appendLongAndChar(sb: StringBuilder, num: Long, delimiter: Char): String =
        sb.apply { append(num); append(delimiter) }.toString()

    /**
     * A new builder is made, so sb itself is left unchanged.
     */
    fun prependBuilder(sb: StringBuilder, prefix: String): String =
        StringBuilder(prefix).append(sb).toString()

    /**
     * Returns the builder rather than a string, so the caller can keep appending before calling
     * toString.
     */
    fun newBuilderWithInt(num: Int, prefix: String, suffix: String): StringBuilder {
        val sb = StringBuilder(prefix)
        sb.append(num)
        sb.append(suffix)
        return sb
    }

    fun buildCheckedSequence(a: CharSequence, delimiter: String, b: CharSequence, infix: String, tail: CharSequence): StringBuilder {
        return StringBuilder().append(tail)
    }

    fun buildWithFunction1(sb: CharSequence, delimiter: String, transform: Function1<*, *>, infix: String, tail: CharSequence): StringBuilder {
        return StringBuilder().append(tail)
    }

    fun buildWithFunction2(sb: CharSequence, delimiter: String, transform: Function2<*, *, *>, infix: String, tail: CharSequence): StringBuilder {
        return StringBuilder().append(tail)
    }

    fun buildJoinedBuilder(prefix: String, a: Int, b: Int, infix1: String, infix2: String): StringBuilder =
        StringBuilder(prefix).apply { append(a); append(infix1); append(b); append(infix2) }

    fun concatThree(prefix: String, infix: String, suffix: String): StringBuilder =
        StringBuilder(prefix).apply { append(infix); append(suffix) }

    /**
     * The sum uses Int arithmetic and wraps on overflow. Int.MAX_VALUE + 1 reaches block as
     * Int.MIN_VALUE.
     */
    fun invokeWithSum(a: Int, b: Int, block: (Int) -> Unit) {
        block(a + b)
    }

    /**
     * Works like appendResourceString without the delimiter, and returns nothing. The result is
     * only visible through sb.
     */
    fun appendResourceTo(ctx: android.content.Context, resId: Int, sb: StringBuilder, suffix: String) {
        sb.apply { append(ctx.resources.getString(resId)); append(suffix) }
    }
}
