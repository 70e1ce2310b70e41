/*
 * Holds static helpers behind an abstract base whose subclasses carry a strategy type and may
 * override two empty hooks. The companion covers several separate jobs: log wrappers that forward
 * to AppLog, and checks of build brand, model, system settings and displays that decide whether a
 * customer-facing display exists. It also has a two-character hex parser, camera selection, a
 * reader for size-prefixed fields in an Android Parcel, and small string, argument and counting
 * helpers. The parcel readers share one pattern: a field header int gives the size, the position
 * after the header is recorded, and after reading the position is forced to start plus size.
 */
package app.log

import android.content.Context
import android.hardware.Camera
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.provider.Settings
import android.util.Log
import android.view.Display
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader.ParseException
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.velralor.pos.application.orderup
import com.velralor.pos.common.ConfigFile
import java.util.Locale

/**
 * Subclasses pass a strategy type that is only stored here; both hooks do nothing unless
 * overridden, so a subclass overrides only the one it needs.
 */
abstract class DeviceHelper(val strategyType: Int) {

    open fun onBindFab(fab: FloatingActionButton) {}

    open fun onReset() {}

    companion object {

        @JvmStatic
        fun logError(tag: String, message: String, vararg args: Any?) {
            // Formats locally with formatMessage before handing off, whereas logFormatted and
            // logWarning pass the raw format and arguments on to AppLog.
            AppLog.log(2, tag, formatMessage(message, *args))
        }

        @JvmStatic
        fun logExceptionWithTag(tag: String?, exception: Exception) {
            AppLog.error(tag, exception)
        }

        @JvmStatic
        fun logFormatted(tag: String, format: String, vararg args: Any?) {
            AppLog.info(tag, format, *args)
        }

        @JvmStatic
        fun logFormattedI(tag: String, format: String, vararg args: Any?) {
            AppLog.logInfo(tag, formatMessage(format, *args))
        }

        @JvmStatic
        fun logDebug(tag: String, message: String) {
            AppLog.debug(tag, message)
        }

        @JvmStatic
        fun logWarning(tag: String, format: String, vararg args: Any?) {
            AppLog.warn(tag, format, *args)
        }

        @JvmStatic
        fun hasCustomerDisplay(context: Context): Boolean {
            // Any failure while querying displays or reading the config is logged and reported as
            // no customer display.
            try {
                val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
                val displays = displayManager.displays
                // Checks run from device-specific to generic: brand and model rules first, then
                // any presentation display, then the config flag.
                return if (isSunmiT2Mini() || isSunmiCustomerDisplay(context)) {
                    true
                } else if ((Build.MODEL == "D2mini" || Build.MODEL == "D3 MINI") && Build.BRAND == "SUNMI") {
                    true
                } else if (displays != null && displays.size > 1 && displays.any { (it.flags and Display.FLAG_PRESENTATION) != 0 }) {
                    true
                } else {
                    // The config flag alone is not enough: it also needs at least two displays, so
                    // a flag set on a single-screen device still gives false.
                    ConfigFile.getInstance(context).getBooleanValue("customerDisplayEnable") && (displays?.size ?: 0) > 1
                }
            } catch (e: Exception) {
                AppLog.error("CustomerDisplayHelper", e)
                return false
            }
        }

        @JvmStatic
        fun isSunmiCustomerDisplay(context: Context): Boolean =
            if (Build.BRAND == "SUNMI") {
                // The global setting is read and logged on every call; only null or the literal
                // "[]" counts as no sub display, and any other text counts as present. Even
                // without one, a fixed set of model names, two of them matched by substring, or
                // the orderup check can still make the result true.
                val subDisplayInfo = Settings.Global.getString(context.contentResolver, "sub_display_device_info")
                AppLog.info("CustomerDisplayHelper", "Sunmi Subdisplay: $subDisplayInfo")

                when {
                    subDisplayInfo == null -> false
                    subDisplayInfo == "[]" -> false
                    else -> true
                } || orderup.isSunmiS2Scale() || Build.MODEL == "T2" || Build.MODEL == "T2s" || Build.MODEL == "T2Lite" || Build.MODEL == "D2s_LITE_D" || Build.MODEL == "D2s_PLUS_2nd_STGL" || Build.MODEL == "D3 PRO" || Build.MODEL.contains("T3 PRO") || Build.MODEL.contains("T3")
            } else false

        @JvmStatic
        fun isSunmiT2Mini(): Boolean = (Build.MODEL.contains("T2mini")) && Build.BRAND == "SUNMI"

        // The T2 mini shows the customer display on its own LCD, so the presentations stay unused there.
        @JvmStatic
        fun isCustomerDisplayBlocked(): Boolean = isSunmiT2Mini()

        @JvmStatic fun isSunmiD3Mini(): Boolean = (Build.MODEL == "D3 MINI") && Build.BRAND == "SUNMI"

        // Parses the first two bytes as a signed hexadecimal number; a leading '-' leaves room for one digit.
        fun parseHexInt(bytes: ByteArray?): Int {
            if (bytes == null) {
                throw NumberFormatException("null")
            }
            var result = 0
            val limit: Int
            var index: Int
            // Digits are accumulated as a negative value and only an unsigned result is negated at
            // the end, so limit is the lowest accumulator value allowed for each sign.
            if (bytes[0] == '-'.code.toByte()) {
                limit = Int.MIN_VALUE
                index = 1
            } else {
                limit = -Int.MAX_VALUE
                index = 0
            }
            val negative = index != 0
            val multmin = limit / 16
            // With a sign, the single digit at index 1 is read here and the loop is skipped;
            // without one, this reads the first of two digits. Example: "1F" gives -1, then
            // -1*16-15 = -31, returned as 31; "-A" gives -10, returned as is.
            if (index < 2) {
                val digit = Character.digit(bytes[index].toInt().toChar(), 16)
                if (digit < 0) {
                    // The message shows both bytes as Latin-1 characters, sign included.
                    val chars = CharArray(2) { (bytes[it].toInt() and 0xff).toChar() }
                    throw NumberFormatException("illegal number: " + String(chars))
                }
                result = -digit
                index++
            }
            while (index < 2) {
                val digit = Character.digit(bytes[index].toInt().toChar(), 16)
                if (digit < 0) {
                    throw NumberFormatException("illegal number")
                }
                // With at most two digits the accumulator stays between -255 and 0, far from
                // multmin and limit, so these range checks do not fire.
                if (result < multmin) {
                    throw NumberFormatException("illegal number")
                }
                val shifted = result * 16
                if (shifted < limit + digit) {
                    throw NumberFormatException("illegal number")
                }
                result = shifted - digit
                index++
            }
            if (negative) {
                if (index <= 1) {
                    throw NumberFormatException("illegal number")
                }
                return result
            }
            return -result
        }

        fun findCameraIndex(index: Int): Int {
            var cameraIndex = index
            val numCameras = Camera.getNumberOfCameras()
            // With no cameras the result is -1 whatever index was asked for.
            if (numCameras == 0) {
                Log.w("a.b", "No cameras!")
                return -1
            }
            // A negative index means no specific camera was requested, so the first back-facing
            // camera is searched for.
            val hasIndex = cameraIndex >= 0
            if (!hasIndex) {
                var i = 0
                while (i < numCameras) {
                    val cameraInfo = Camera.CameraInfo()
                    Camera.getCameraInfo(i, cameraInfo)
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) break
                    i++
                }
                // If no camera faces back, i ends at numCameras, which the return below turns into
                // 0.
                cameraIndex = i
            }
            // An explicit index out of range gives -1, while a failed search falls back to camera
            // 0. Example: with 2 cameras, index 5 returns -1, and index -1 with no back camera
            // returns 0.
            return if (cameraIndex < numCameras) cameraIndex else if (hasIndex) -1 else 0
        }

        fun readString(parcel: Parcel, position: Int): String? {
            // position is the field header int the caller already read; readHeaderSize may consume
            // one more int for a large size, so start is taken only after it.
            val length = readHeaderSize(parcel, position)
            val start = parcel.dataPosition()
            // A zero-size field returns null without moving the position.
            if (length == 0) return null
            val string = parcel.readString()
            // Jumping to start plus length keeps the next field aligned even if readString
            // consumed a different number of bytes than the header declared.
            parcel.setDataPosition(start + length)
            return string
        }

        fun readBoolean(parcel: Parcel, position: Int): Boolean {
            // Booleans take a full 4-byte int; any other declared size throws ParseException, and
            // any non-zero value reads as true.
            validateSize(parcel, position, 4)
            return parcel.readInt() != 0
        }

        fun readInt(parcel: Parcel, position: Int): Int {
            validateSize(parcel, position, 4)
            return parcel.readInt()
        }

        fun readStrongBinder(parcel: Parcel, position: Int): IBinder? {
            val length = readHeaderSize(parcel, position)
            val start = parcel.dataPosition()
            if (length == 0) return null
            val binder = parcel.readStrongBinder()
            parcel.setDataPosition(start + length)
            return binder
        }

        fun <T : Parcelable> readParcelable(parcel: Parcel, position: Int, creator: Parcelable.Creator<T>): T? {
            val length = readHeaderSize(parcel, position)
            val start = parcel.dataPosition()
            if (length == 0) return null
            // The creator reads from the current position; the reposition below discards whatever
            // it left unread.
            val value = creator.createFromParcel(parcel)
            parcel.setDataPosition(start + length)
            return value
        }

        fun <T> readTypedArray(parcel: Parcel, position: Int, creator: Parcelable.Creator<T>): Array<T?>? {
            val length = readHeaderSize(parcel, position)
            val start = parcel.dataPosition()
            if (length == 0) return null
            // createTypedArray reads its own count and elements, but the outer size still decides
            // where the next field begins.
            val array = parcel.createTypedArray(creator)
            parcel.setDataPosition(start + length)
            return array
        }

        // The size sits in the upper 16 bits of the header unless they are all set; then the next int holds it.
        fun readHeaderSize(parcel: Parcel, position: Int): Int =
            if ((position and -65536) != -65536) {
                (position shr 16).toChar().code
            } else {
                parcel.readInt()
            }

        fun skipField(parcel: Parcel, position: Int) {
            // Skips a field by its declared size, including a large size read from the following
            // int.
            val length = readHeaderSize(parcel, position)
            parcel.setDataPosition(parcel.dataPosition() + length)
        }

        fun validateSize(parcel: Parcel, position: Int, size: Int) {
            // Reading the size may advance past an extra int, so this must run exactly once, right
            // before the value itself is read.
            val headerSize = readHeaderSize(parcel, position)
            if (headerSize != size) {
                val hexSize = Integer.toHexString(headerSize)
                throw ParseException("Expected size $size got $headerSize (0x$hexSize)", parcel)
            }
        }

        fun readObjectHeader(parcel: Parcel): Int {
            // The leading header int's low 16 bits must equal 20293, compared after truncation to
            // a char, and the declared size must fit in the parcel.
            val position = parcel.readInt()
            val size = readHeaderSize(parcel, position)
            val start = parcel.dataPosition()
            // The size is read before this check, so a bad header may already have consumed one
            // more int when the exception is thrown.
            if (position.toChar() != 20293.toChar()) {
                val hexPosition = Integer.toHexString(position)
                throw ParseException("Expected object header. Got 0x$hexPosition", parcel)
            }
            val end = start + size
            // end < start catches Int overflow from a huge size, and end beyond dataSize catches
            // truncated data; the returned end is an offset a caller can hand to
            // validateParcelEnd.
            return if (end >= start && end <= parcel.dataSize()) {
                end
            } else {
                throw ParseException("Size read is invalid start=$start end=$end", parcel)
            }
        }

        fun validateParcelEnd(parcel: Parcel, position: Int) {
            // Any position other than exactly the given end, short of it or past it, throws.
            if (parcel.dataPosition() != position) {
                throw ParseException("Overread allowed size end=$position", parcel)
            }
        }

        /**
         * Without arguments the text is returned untouched, so a literal '%' in a plain message
         * never reaches String.format; Locale.ENGLISH keeps number formatting the same whatever
         * the device locale.
         */
        fun formatMessage(format: String, vararg args: Any?): String =
            if (args.isNotEmpty()) String.format(Locale.ENGLISH, format, *args) else format

        /**
         * Each char keeps only its low 8 bits: 'A' becomes 65, 'é' (0xE9) becomes -23, and chars
         * above 0xFF lose their high byte.
         */
        fun String.toBytes(): ByteArray = CharArray(this.length).also {
            this.toCharArray(it, 0)
        }.let { ca ->
            ByteArray(ca.size) { index -> ca[index].code.toByte() }
        }

        /**
         * Example: 1.5 dp at density 2.0 is 3.0, giving 3 px; at density 1.5, 1 dp is 1.5, which
         * Math.round takes up to 2.
         */
        fun dpToPx(dp: Float, context: Context): Int =
            Math.round(dp * context.resources.displayMetrics.density)

        internal fun String.toLowerCaseAscii(): String =
            buildString(this.length) {
                for (c in this@toLowerCaseAscii) {
                    // Only 'A' to 'Z' are shifted by 32 to 'a' to 'z'; other letters are left as
                    // they are, so the result never depends on the device locale.
                    append(if (c in 'A'..'Z') c + 32 else c)
                }
            }

        internal fun requireNoNulls(vararg elements: Any?) {
            for (i in elements.indices) {
                // Stops at the first null and reports its position in the argument list.
                if (elements[i] == null) {
                    throw NullPointerException("at index $i")
                }
            }
        }

        internal fun checkEntry(key: Any?, value: Any?) {
            // The key is checked first, so an entry with both null reports the key.
            if (key == null) {
                throw NullPointerException("null key in entry: null=$value")
            } else if (value == null) {
                throw NullPointerException("null value in entry: $key=null")
            }
        }

        internal fun checkNonNegative(i: Int, message: String) {
            // Zero passes; a negative value makes require throw IllegalArgumentException.
            require(i >= 0) { "$message cannot be negative but was: $i" }
        }

        internal fun checkRemoveCalled(calledRemove: Boolean) {
            check(calledRemove) { "no calls to next() since the last call to remove()" }
        }

        @JvmStatic
        fun logException(e: Exception) {
            AppLog.error(null, e)
        }

        /**
         * Computes n choose k by multiplying from n down to the larger of k and n-k, exclusive,
         * while dividing by 1, 2, ... up to the smaller; after t steps the value is t consecutive
         * integers over t!, so each division is exact. Example: binomial(5, 2) swaps to small 2
         * and large 3, then 5/1 = 5 and 5*4/2 = 10.
         */
        fun binomial(n: Int, k_param: Int): Int {
            var small = n - k_param
            var large = k_param
            var n_var = n
            var result = 1
            var i = 1
            if (small > large) {
                val temp = small
                small = large
                large = temp
            }
            while (n_var > large) {
                result *= n_var
                if (i <= small) {
                    result /= i
                    i++
                }
                n_var--
            }
            while (i <= small) {
                result /= i
                i++
            }
            return result
        }

        // Value of the given element widths among all width combinations with the same total.
        internal fun countEncodings(values: IntArray, index: Int, isStream: Boolean): Int {
            // totalValue is the width still to spread over element i and those after it, and it
            // drops by element i's width after each position.
            var totalValue = values.sum()
            var result = 0
            val length = values.size
            var currentBit = 0
            for (i in 0 until (length - 1)) {
                // currentBit keeps bit j set for each earlier element of width 1, and bit i only
                // during the bar-1 pass, so it is zero only when bar > 1 and no earlier element
                // has width 1.
                currentBit = currentBit or (1 shl i)
                var bar = 1
                // For every width smaller than values[i], this adds the combinations that put that
                // width at position i; the sum ranks the given widths. Example: with index at
                // least 2 and isStream false, widths [2,1] give 1 and [1,2] give 0.
                while (bar < values[i]) {
                    val remainingValue = totalValue - bar
                    val remainingBars = length - i
                    val barsToEncode = remainingBars - 2
                    // Compositions of remainingValue into remainingBars - 1 positive parts, which
                    // is C(remainingValue - 1, remainingBars - 2).
                    val maxCombos = binomial(remainingValue - 1, barsToEncode)
                    var adjustedMax = maxCombos
                    // In stream mode, when allowed, compositions whose every part is at least 2
                    // are removed, leaving only those that contain a width-1 element.
                    if (isStream && currentBit == 0 && (remainingValue - (remainingBars - 1)) >= remainingBars - 1) {
                        adjustedMax -= binomial(remainingValue - remainingBars, barsToEncode)
                    }
                    // index acts as the largest allowed width: compositions where one later
                    // element exceeds it are removed, counted once per possible position; with one
                    // element left, it takes all of remainingValue and is dropped if that exceeds
                    // index.
                    if (remainingBars - 1 > 1) {
                        var smallerTerms = 0
                        var start = remainingValue - barsToEncode
                        while (start > index) {
                            smallerTerms += binomial(remainingValue - start - 1, remainingBars - 3)
                            start--
                        }
                        adjustedMax -= ((length - 1) - i) * smallerTerms
                    } else if (remainingValue > index) {
                        adjustedMax--
                    }
                    result += adjustedMax
                    bar++
                    currentBit = currentBit and (1 shl i).inv()
                }
                totalValue -= bar
            }
            return result
        }
    }
}
