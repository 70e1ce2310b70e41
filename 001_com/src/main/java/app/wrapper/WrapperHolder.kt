package app.wrapper

import adapters.GroupAdapter
import android.animation.Animator
import android.app.Service
import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.core.util.ObjectsCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity
import androidx.loader.content.Loader
import barcode.BitGrid
import barcode.BitReader
import barcode.DecodeResult
import blocks.BlockGroup
import callbacks.ResultCallback
import checks.BuilderChecks
import com.epson.epos2.discovery.DeviceInfo
import com.epson.epos2.discovery.DiscoveryListener
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.internal.J_2
import com.google.android.material.internal.K_2
import com.google.zxing.ChecksumException
import com.google.zxing.FormatException
import com.google.zxing.common.reedsolomon.ReedSolomonException
import com.velralor.pos.application.AppComponent
import com.velralor.pos.application.ComponentMarker
import com.velralor.pos.billing.util.DataWriterRunnable
import com.velralor.pos.common.CBezahart
import com.velralor.pos.guihelper.onGroupCheckBoxClicklistener
import com.velralor.pos.present.player.MPlayerException
import content.ContentHandler
import app.dispatch.ObjectContentHandler
import content.RequestFailure
import content.RsDecoder
import content.StreamSource
import core.CrashController
import core.CrashReportHandler
import core.DataHandle
import dagger.hilt.android.components.ServiceComponent
import dagger.hilt.android.internal.builders.ServiceComponentBuilder
import dagger.hilt.android.internal.managers.ComponentSupplier
import dagger.hilt.android.internal.modules.ApplicationContextModule
import datamatrix.CodewordBlock
import datamatrix.GridParser
import datamatrix.SymbolVersion
import datamatrix.TextTables
import dialogs.BezahlenDialog
import dialogs.DialogConfirmListener
import dialogs.DiscoveryResultRunnable
import dialogs.GutscheinDialog
import dialogs.PrinterDiscoveryFragment
import dispatch.TaskRunnable
import errors.ApiError
import factories.IndexedFactory
import factories.PairFactory
import fallback.FallbackTransform
import galois.GaloisFields
import `j$`.util.DesugarCollections
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PipedInputStream
import java.io.PipedOutputStream
import java.nio.charset.UnsupportedCharsetException
import java.util.Arrays
import java.util.Hashtable
import java.util.StringTokenizer
import java.util.Vector
import javax.activation.UnsupportedDataTypeException
import listeners.ChangeListener
import logging.LoggerRegistry
import app.log.AppLog
import media.PlayerAction
import media.PlayerHandle
import mimetypes.MimeEntry
import mimetypes.MimeLog
import org.json.JSONException
import org.json.JSONObject
import presets.Presets
import providers.CachedProvider
import requests.RequestErrorListener
import scheduling.SchedulerFactory
import settings.AppSettings
import settings.SettingsParser
import settingsv3.V3Transform
import support.EntryTokenizer
import support.MediaItemHolder
import tasks.SuccessStep
import tasks.TaskBase
import tasks.TaskImpl
import taskutil.TaskUtil
import toasts.ToastMaker
import app.transport.ClockFactory
import transport.ExecutorFactory
import transport.RuntimeComponent
import transport.TripleFactory
import upload.InitializerFactory
import upload.UploaderFactory
import workers.MessageWorker

class WrapperHolder(var target: Any?) : PlayerAction, ResultCallback, SuccessStep, J_2,
    ChangeListener, ServiceComponentBuilder, ComponentSupplier,
    OnApplyWindowInsetsListener, StreamSource, DialogConfirmListener, RequestErrorListener, DiscoveryListener,
    onGroupCheckBoxClicklistener {
    companion object {
        @Volatile
        @JvmField
        var instance: WrapperHolder? = null

        @JvmStatic
        fun broadcastError(vararg args: Any?) {
            for (logger in LoggerRegistry.loggers) {
                val copy = Arrays.copyOf(args, args.size)
                broadcastError(*copy)
            }
        }

        @JvmStatic
        fun broadcastOutput(vararg args: Any?) {
            for (logger in LoggerRegistry.loggers) {
                val copy = Arrays.copyOf(args, args.size)
                broadcastOutput(*copy)
            }
        }
    }

    constructor(i: Int) : this(
        when (i) {
            4 -> RsDecoder(GaloisFields.DATA_MATRIX_256)
            7 -> Presets.DEFAULT
            16 -> ThreadLocal<String>()
            18 -> TaskImpl()
            else ->  hashSetOf<Any>()
        }
    )

    // read in the file
    @Throws(IOException::class)
    constructor(inputStream: InputStream) : this(Hashtable<Any, Any>()) {
        readProperties(BufferedReader(InputStreamReader(inputStream, "iso-8859-1")))
    }

    constructor() : this(null as String?)

    override fun runOn(player: PlayerHandle) {
        try {
            player.load(0, (target as MediaItemHolder).item)
        } catch (e: MPlayerException) {
            AppLog.logError("VideoMenuDisplay", e)
        }
    }

    /** Wires the transport runtime component from the context held by this wrapper. */
    fun buildRuntimeComponent(): RuntimeComponent {
        val context = target as Context?
            ?: throw IllegalStateException(Context::class.java.canonicalName + " must be set")
        val component = RuntimeComponent()
        component.executorProvider = CachedProvider.of(ExecutorFactory.INSTANCE)
        val contextFactory = IndexedFactory(context, 3)
        component.contextFactory = contextFactory
        val timeFactory = IndexedFactory(contextFactory, 0)
        component.creationFactory = CachedProvider.of(PairFactory(contextFactory, timeFactory, 0))
        val sharedContextFactory = component.contextFactory
        component.schemaFactory = IndexedFactory(sharedContextFactory, 2)
        val nameProvider = CachedProvider.of(IndexedFactory(sharedContextFactory, 1))
        component.nameProvider = nameProvider
        val schemaFactory = component.schemaFactory
        val storeProvider = CachedProvider.of(PairFactory(schemaFactory, nameProvider, 1))
        component.storeProvider = storeProvider
        val clockFactory = ClockFactory(1)
        val workContextFactory = component.contextFactory
        val workScheduler = TripleFactory(workContextFactory, storeProvider, clockFactory, 1)
        val executorProvider = component.executorProvider
        val creationFactory = component.creationFactory
        val scheduler = SchedulerFactory(executorProvider, creationFactory, workScheduler, storeProvider, storeProvider)
        val uploader = UploaderFactory(
            workContextFactory, creationFactory, storeProvider, workScheduler,
            executorProvider, storeProvider, storeProvider
        )
        val initializer = InitializerFactory(executorProvider, storeProvider, workScheduler, storeProvider)
        component.runtimeProvider = CachedProvider.of(TripleFactory(scheduler, uploader, initializer, 0))
        return component
    }

    /** Decodes the codewords of a Data Matrix symbol read from the given grid. */
    @Throws(ChecksumException::class, FormatException::class)
    fun decode(grid: BitGrid): DecodeResult {
        val parser = GridParser(grid)
        val version = parser.version as SymbolVersion
        val totalCodewords = version.totalCodewords
        val codewords = ByteArray(totalCodewords)
        val mappingGrid = parser.mappingGrid as BitGrid
        val numRows = mappingGrid.height

        // Reads one module of the symbol as a 0/1 bit
        fun moduleBit(moduleRow: Int, moduleColumn: Int, columns: Int): Int =
            if (parser.readModule(moduleRow, moduleColumn, numRows, columns)) 1 else 0

        var column = 0
        var resultOffset = 0
        var corner1Read = false
        var corner2Read = false
        var corner3Read = false
        var corner4Read = false
        var row = 4
        var numColumns: Int
        do {
            numColumns = mappingGrid.width
            if (row == numRows && column == 0 && !corner1Read) {
                var value = moduleBit(numRows - 1, 0, numColumns)
                value = (value shl 1) or moduleBit(numRows - 1, 1, numColumns)
                value = (value shl 1) or moduleBit(numRows - 1, 2, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 2, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(1, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(2, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(3, numColumns - 1, numColumns)
                codewords[resultOffset++] = value.toByte()
                row -= 2
                column += 2
                corner1Read = true
            } else if (row == numRows - 2 && column == 0 && (numColumns and 3) != 0 && !corner2Read) {
                var value = moduleBit(numRows - 3, 0, numColumns)
                value = (value shl 1) or moduleBit(numRows - 2, 0, numColumns)
                value = (value shl 1) or moduleBit(numRows - 1, 0, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 4, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 3, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 2, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(1, numColumns - 1, numColumns)
                codewords[resultOffset++] = value.toByte()
                row -= 2
                column += 2
                corner2Read = true
            } else if (row == numRows + 4 && column == 2 && (numColumns and 7) == 0 && !corner3Read) {
                var value = moduleBit(numRows - 1, 0, numColumns)
                value = (value shl 1) or moduleBit(numRows - 1, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 3, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 2, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(1, numColumns - 3, numColumns)
                value = (value shl 1) or moduleBit(1, numColumns - 2, numColumns)
                value = (value shl 1) or moduleBit(1, numColumns - 1, numColumns)
                codewords[resultOffset++] = value.toByte()
                row -= 2
                column += 2
                corner3Read = true
            } else if (row == numRows - 2 && column == 0 && (numColumns and 7) == 4 && !corner4Read) {
                var value = moduleBit(numRows - 3, 0, numColumns)
                value = (value shl 1) or moduleBit(numRows - 2, 0, numColumns)
                value = (value shl 1) or moduleBit(numRows - 1, 0, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 2, numColumns)
                value = (value shl 1) or moduleBit(0, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(1, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(2, numColumns - 1, numColumns)
                value = (value shl 1) or moduleBit(3, numColumns - 1, numColumns)
                codewords[resultOffset++] = value.toByte()
                row -= 2
                column += 2
                corner4Read = true
            } else {
                val readGrid = parser.readGrid as BitGrid
                // Sweep upward and to the right
                while (true) {
                    if (row < numRows && column >= 0 && !readGrid.get(column, row)) {
                        codewords[resultOffset++] = parser.readCodeword(row, column, numRows, numColumns).toByte()
                    }
                    val nextRow = row - 2
                    val nextColumn = column + 2
                    if (nextRow < 0 || nextColumn >= numColumns) {
                        break
                    }
                    row = nextRow
                    column = nextColumn
                }
                row--
                column += 5
                // Sweep downward and to the left
                while (true) {
                    if (row >= 0 && column < numColumns && !readGrid.get(column, row)) {
                        codewords[resultOffset++] = parser.readCodeword(row, column, numRows, numColumns).toByte()
                    }
                    val nextRow = row + 2
                    val nextColumn = column - 2
                    if (nextRow >= numRows || nextColumn < 0) {
                        break
                    }
                    row = nextRow
                    column = nextColumn
                }
                row += 5
                column--
            }
        } while (row < numRows || column < numColumns)
        if (resultOffset != version.totalCodewords) {
            throw FormatException.getFormatInstance()
        }

        val layout = version.blockLayout
        val groups = layout.groups as Array<BlockGroup>
        var totalBlocks = 0
        for (group in groups) {
            totalBlocks += group.count
        }
        val blocks = arrayOfNulls<CodewordBlock>(totalBlocks)
        var blockCount = 0
        val ecCodewords = layout.ecCodewords
        for (group in groups) {
            for (k in 0 until group.count) {
                val dataCodewords = group.dataCodewords
                blocks[blockCount] = CodewordBlock(dataCodewords, ByteArray(ecCodewords + dataCodewords))
                blockCount++
            }
        }
        var codewordIndex = blocks[0]!!.codewords.size - ecCodewords
        val shorterDataCount = codewordIndex - 1
        var rawOffset = 0
        for (i in 0 until shorterDataCount) {
            for (j in 0 until blockCount) {
                blocks[j]!!.codewords[i] = codewords[rawOffset++]
            }
        }
        val specialVersion = version.number == 24
        val longerBlocks = if (specialVersion) 8 else blockCount
        for (j in 0 until longerBlocks) {
            blocks[j]!!.codewords[shorterDataCount] = codewords[rawOffset++]
        }
        val maxLength = blocks[0]!!.codewords.size
        while (codewordIndex < maxLength) {
            for (j in 0 until blockCount) {
                val blockOffset = if (specialVersion) (j + 8) % blockCount else j
                val indexOffset = if (specialVersion && blockOffset > 7) codewordIndex - 1 else codewordIndex
                blocks[blockOffset]!!.codewords[indexOffset] = codewords[rawOffset++]
            }
            codewordIndex++
        }
        if (rawOffset != totalCodewords) {
            throw IllegalArgumentException()
        }

        var totalData = 0
        for (j in 0 until totalBlocks) {
            totalData += blocks[j]!!.dataCount
        }
        val resultBytes = ByteArray(totalData)
        for (j in 0 until totalBlocks) {
            val block = blocks[j]!!
            val blockCodewords = block.codewords
            val dataCount = block.dataCount
            val length = blockCodewords.size
            val codewordInts = IntArray(length)
            for (k in 0 until length) {
                codewordInts[k] = blockCodewords[k].toInt() and 0xff
            }
            try {
                (target as RsDecoder).correct(codewordInts, blockCodewords.size - dataCount)
            } catch (e: ReedSolomonException) {
                throw ChecksumException.getChecksumInstance()
            }
            for (k in 0 until dataCount) {
                blockCodewords[k] = codewordInts[k].toByte()
            }
            for (k in 0 until dataCount) {
                resultBytes[k * totalBlocks + j] = blockCodewords[k]
            }
        }

        val bits = BitReader(resultBytes)
        val result = StringBuilder(100)
        val resultTrailer = StringBuilder(0)
        val byteSegments = ArrayList<ByteArray>(1)
        var mode = 2
        do {
            if (mode == 2) {
                var nextMode = 6
                var upperShift = false
                ascii@ while (true) {
                    var oneByte = bits.read(8)
                    if (oneByte == 0) {
                        throw FormatException.getFormatInstance()
                    }
                    if (oneByte <= 128) {
                        if (upperShift) {
                            oneByte += 128
                        }
                        result.append((oneByte - 1).toChar())
                        nextMode = 2
                        break
                    }
                    if (oneByte == 129) {
                        nextMode = 1
                        break
                    }
                    if (oneByte <= 229) {
                        val value = oneByte - 130
                        if (value < 10) {
                            result.append('0')
                        }
                        result.append(value)
                    } else {
                        when (oneByte) {
                            230 -> {
                                nextMode = 3
                                break@ascii
                            }
                            231 -> {
                                nextMode = 7
                                break@ascii
                            }
                            232 -> result.append('\u001d')
                            233, 234, 241 -> {}
                            235 -> upperShift = true
                            236 -> {
                                result.append("")
                                resultTrailer.insert(0, "")
                            }
                            237 -> {
                                result.append("")
                                resultTrailer.insert(0, "")
                            }
                            238 -> {
                                nextMode = 5
                                break@ascii
                            }
                            239 -> {
                                nextMode = 4
                                break@ascii
                            }
                            240 -> break@ascii
                            else -> if (oneByte != 254 || bits.available() != 0) {
                                throw FormatException.getFormatInstance()
                            }
                        }
                    }
                    if (bits.available() <= 0) {
                        nextMode = 2
                        break
                    }
                }
                mode = nextMode
            } else {
                val modeOrdinal = com.airbnb.deeplinkdispatch.k_2.b(mode)
                if (modeOrdinal == 2) {
                    val cValues = IntArray(3)
                    var upperShift = false
                    var shift = 0
                    do {
                        if (bits.available() == 8) {
                            break
                        }
                        val firstByte = bits.read(8)
                        if (firstByte == 254) {
                            break
                        }
                        TextTables.splitTriple(firstByte, bits.read(8), cValues)
                        for (k in 0 until 3) {
                            val cValue = cValues[k]
                            if (shift != 0) {
                                if (shift == 1) {
                                    if (!upperShift) {
                                        result.append(cValue.toChar())
                                    } else {
                                        result.append((cValue + 128).toChar())
                                        upperShift = false
                                    }
                                } else if (shift == 2) {
                                    if (cValue >= 27) {
                                        if (cValue != 27) {
                                            if (cValue != 30) {
                                                throw FormatException.getFormatInstance()
                                            }
                                            upperShift = true
                                        } else {
                                            result.append('\u001d')
                                        }
                                    } else {
                                        val shiftValue = TextTables.C40_SHIFT2[cValue]
                                        if (!upperShift) {
                                            result.append(shiftValue.toChar())
                                        } else {
                                            result.append((shiftValue + 128).toChar())
                                            upperShift = false
                                        }
                                    }
                                } else {
                                    if (shift != 3) {
                                        throw FormatException.getFormatInstance()
                                    }
                                    if (!upperShift) {
                                        result.append((cValue + 96).toChar())
                                    } else {
                                        result.append((cValue + 224).toChar())
                                        upperShift = false
                                    }
                                }
                                shift = 0
                            } else if (cValue < 3) {
                                shift = cValue + 1
                            } else {
                                if (cValue >= 40) {
                                    throw FormatException.getFormatInstance()
                                }
                                val baseValue = TextTables.C40_BASIC[cValue]
                                if (upperShift) {
                                    result.append((baseValue + 128).toChar())
                                    upperShift = false
                                } else {
                                    result.append(baseValue.toChar())
                                }
                            }
                        }
                    } while (bits.available() > 0)
                } else if (modeOrdinal == 3) {
                    val cValues = IntArray(3)
                    var upperShift = false
                    var shift = 0
                    do {
                        if (bits.available() == 8) {
                            break
                        }
                        val firstByte = bits.read(8)
                        if (firstByte == 254) {
                            break
                        }
                        TextTables.splitTriple(firstByte, bits.read(8), cValues)
                        for (k in 0 until 3) {
                            val cValue = cValues[k]
                            if (shift != 0) {
                                if (shift == 1) {
                                    if (!upperShift) {
                                        result.append(cValue.toChar())
                                    } else {
                                        result.append((cValue + 128).toChar())
                                        upperShift = false
                                    }
                                } else if (shift == 2) {
                                    if (cValue >= 27) {
                                        if (cValue != 27) {
                                            if (cValue != 30) {
                                                throw FormatException.getFormatInstance()
                                            }
                                            upperShift = true
                                        } else {
                                            result.append('\u001d')
                                        }
                                    } else {
                                        val shiftValue = TextTables.TEXT_SHIFT2[cValue]
                                        if (!upperShift) {
                                            result.append(shiftValue.toChar())
                                        } else {
                                            result.append((shiftValue + 128).toChar())
                                            upperShift = false
                                        }
                                    }
                                } else {
                                    if (shift != 3) {
                                        throw FormatException.getFormatInstance()
                                    }
                                    if (cValue >= 32) {
                                        throw FormatException.getFormatInstance()
                                    }
                                    val shiftValue = TextTables.TEXT_SHIFT3[cValue]
                                    if (!upperShift) {
                                        result.append(shiftValue.toChar())
                                    } else {
                                        result.append((shiftValue + 128).toChar())
                                        upperShift = false
                                    }
                                }
                                shift = 0
                            } else if (cValue < 3) {
                                shift = cValue + 1
                            } else {
                                if (cValue >= 40) {
                                    throw FormatException.getFormatInstance()
                                }
                                val baseValue = TextTables.TEXT_BASIC[cValue]
                                if (upperShift) {
                                    result.append((baseValue + 128).toChar())
                                    upperShift = false
                                } else {
                                    result.append(baseValue.toChar())
                                }
                            }
                        }
                    } while (bits.available() > 0)
                } else if (modeOrdinal == 4) {
                    val cValues = IntArray(3)
                    do {
                        if (bits.available() == 8) {
                            break
                        }
                        val firstByte = bits.read(8)
                        if (firstByte == 254) {
                            break
                        }
                        TextTables.splitTriple(firstByte, bits.read(8), cValues)
                        for (k in 0 until 3) {
                            val cValue = cValues[k]
                            when (cValue) {
                                0 -> result.append('\r')
                                1 -> result.append('*')
                                2 -> result.append('>')
                                3 -> result.append(' ')
                                else -> if (cValue < 14) {
                                    result.append((cValue + 44).toChar())
                                } else {
                                    if (cValue >= 40) {
                                        throw FormatException.getFormatInstance()
                                    }
                                    result.append((cValue + 51).toChar())
                                }
                            }
                        }
                    } while (bits.available() > 0)
                } else if (modeOrdinal == 5) {
                    edifact@ while (bits.available() > 16) {
                        for (k in 0 until 4) {
                            var edifactValue = bits.read(6)
                            if (edifactValue == 31) {
                                val bitsLeft = 8 - bits.bitOffset
                                if (bitsLeft != 8) {
                                    bits.read(bitsLeft)
                                }
                                break@edifact
                            }
                            if ((edifactValue and 0x20) == 0) {
                                edifactValue = edifactValue or 0x40
                            }
                            result.append(edifactValue.toChar())
                        }
                        if (bits.available() <= 0) {
                            break
                        }
                    }
                } else {
                    if (modeOrdinal != 6) {
                        throw FormatException.getFormatInstance()
                    }
                    var codewordPosition = bits.byteOffset
                    val firstByte = bits.read(8)
                    var position = codewordPosition + 2
                    var count = TextTables.unrandomize(firstByte, codewordPosition + 1)
                    if (count == 0) {
                        count = bits.available() / 8
                    } else if (count >= 250) {
                        count -= 249
                        val secondByte = bits.read(8)
                        codewordPosition += 3
                        count = count * 250 + TextTables.unrandomize(secondByte, position)
                        position = codewordPosition
                    }
                    if (count < 0) {
                        throw FormatException.getFormatInstance()
                    }
                    val segment = ByteArray(count)
                    var k = 0
                    while (k < count) {
                        if (bits.available() < 8) {
                            throw FormatException.getFormatInstance()
                        }
                        segment[k] = TextTables.unrandomize(bits.read(8), position).toByte()
                        k++
                        position++
                    }
                    byteSegments.add(segment)
                    try {
                        result.append(String(segment, charset("ISO8859_1")))
                    } catch (e: UnsupportedCharsetException) {
                        throw IllegalStateException("Platform does not support required encoding: $e")
                    }
                }
                mode = 2
            }
        } while (mode != 1 && bits.available() > 0)
        if (resultTrailer.length > 0) {
            result.append(resultTrailer)
        }
        val text = result.toString()
        val segments = if (byteSegments.isEmpty()) null else byteSegments
        return DecodeResult(resultBytes, text, segments, null)
    }

    fun sendPendingMessage() {
        synchronized((target as MessageWorker).lock) {
            if ((target as MessageWorker).running) {
                (target as MessageWorker).handler.obtainMessage(2131363804).sendToTarget()
            }
        }
    }

    /** Reads a mime types file; a line ending in a backslash is joined with the next one. */
    @Throws(IOException::class)
    fun readProperties(fileReader: BufferedReader) {
        while (true) {
            var lineBuffer: String? = null
            while (true) {
                var readLine = fileReader.readLine()
                if (readLine == null) {
                    if (lineBuffer != null) {
                        parseMimeLine(lineBuffer)
                    }
                    return
                }
                if (lineBuffer != null) {
                    readLine = lineBuffer + readLine
                }
                val end = readLine.length - 1
                if (readLine.isNotEmpty() && readLine[end] == '\\') {
                    lineBuffer = readLine.substring(0, end)
                    continue
                }
                parseMimeLine(readLine)
                break
            }
        }
    }

    /**
     * Parses one mime types line, either as `type=... exts=...` pairs
     * or as a type followed by its extensions.
     */
    fun parseMimeLine(line: String) {
        val trim = line.trim { it <= ' ' }

        //  Skip blank lines
        if (trim.isEmpty()) return

        //  Skip comments
        if (trim[0] == '#') return

        val pos: Int = trim.indexOf('=')
        val table = target as Hashtable<String, Any>
        if (pos > 0) {
            val strUtil = EntryTokenizer()
            strUtil.pushback = Vector<Any>()
            strUtil.position = 0
            strUtil.text = trim
            strUtil.length = trim.length
            var mimeType: String? = null
            while (strUtil.hasMore()) {
                val name: String = strUtil.next()
                val mimeExts: String? =
                    if (strUtil.hasMore() && strUtil.next() == "=" && strUtil.hasMore()) strUtil.next() else null

                if (null == mimeExts) {
                    if (MimeLog.isEnabled()) MimeLog.log("Bad .mime.types entry: $trim")
                    return
                }
                if (name == "type") {
                    mimeType = mimeExts
                    continue
                }
                if (name == "exts") {
                    val st = StringTokenizer(mimeExts, ",")
                    while (st.hasMoreTokens()) {
                        val v = st.nextToken()
                        val entry = MimeEntry(mimeType, v)
                        table[v] = entry
                        if (MimeLog.isEnabled()) MimeLog.log("Added: $entry")
                    }
                }
            }
            return
        }

        val st = StringTokenizer(trim)
        if (st.countTokens() == 0)
            return

        val mimeType = st.nextToken()
        while (st.hasMoreTokens()) {
            val v = st.nextToken()
            val entry = MimeEntry(mimeType, v)
            table[v] = entry
            if (MimeLog.isEnabled()) MimeLog.log("Added: $entry")
        }
    }

    @Throws(JSONException::class)
    fun parseSettings(settingsJSON: JSONObject): AppSettings {
        val settingsVersion: Int = settingsJSON.getInt("settings_version")
        val settingsJsonTransform: SettingsParser = when (settingsVersion) {
            3 -> V3Transform()
            else -> {
                Log.e(
                    "FirebaseCrashlytics",
                    "Could not determine SettingsJsonTransform for settings version " +
                            settingsVersion + ". Using default settings values.",
                    null
                )
                FallbackTransform()
            }
        }
        return settingsJsonTransform.parse(target as V3Transform, settingsJSON)
    }

    /** Sets the given tag on every registered logger for the current thread. */
    fun setTag(tagObject: String) {
        for (aVar in LoggerRegistry.loggers) {
            (aVar.target as ThreadLocal<String>).set(tagObject)
        }
    }

    override fun onApplyWindowInsets( v: View,  windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val layout = target as CollapsingToolbarLayout
        val newInsets: WindowInsetsCompat? =
            if (ViewCompat.getFitsSystemWindows(layout)) windowInsetsCompat else null
        if (!ObjectsCompat.equals(layout.E, newInsets)) {
            layout.E = newInsets
            layout.requestLayout()
        }
        return windowInsetsCompat.consumeSystemWindowInsets()
    }

    override fun get(): Any {
      return  AppComponent(ApplicationContextModule(target as Context))
    }

    override fun onDiscovery( deviceInfo: DeviceInfo) {
        (target as PrinterDiscoveryFragment).activity!!.runOnUiThread(DiscoveryResultRunnable(this,deviceInfo,1))
    }

    override fun onDlgConfirm(strTag: String, bundle: Bundle) {
        AppLog.log("BezahlenDialog", "onDlgConfirm, Tag: $strTag")
        if (strTag == "CustomerSelectDialog") {
            (target as BezahlenDialog).customerId = bundle.getLong("customer_selected_id")
            (target as BezahlenDialog).customerName = bundle.getString("customer_selected_name")
            val discountFromCustomer = bundle.getLong("customer_selected_discount")
            (target as BezahlenDialog).customerNameView.setText((target as BezahlenDialog).customerName)
            val x = bundle.getBundle("customer_additional_args")!!
            val strPaymentProviderData = bundle.getString("args_payment_provider_data")
            x.remove("debitort_arg")
            x.putLong("debitort_arg", (target as BezahlenDialog).customerId)
            if (strPaymentProviderData != null && strPaymentProviderData.isNotEmpty()) {
                x.putString("payment_provider_data_arg", strPaymentProviderData)
            }
            if (discountFromCustomer > 0) {
                if (BezahlenDialog.useDiscountLoader) {
                    if (!BezahlenDialog.discountLocked) {

                        (target as BezahlenDialog).discount = discountFromCustomer
                        val ctx = BezahlenDialog.activityRef.get() as FragmentActivity
                        val loader: Loader<*>? = ctx.supportLoaderManager.getLoader<Any>(101)
                        if (loader != null && !loader.isReset) {
                            AppLog.log("BezahlenDialog", "restart Loader, loaderId: 101" )
                            ctx.supportLoaderManager.restartLoader(101, null, target as BezahlenDialog)
                        } else {
                            AppLog.log("BezahlenDialog", "init Loader, loaderId: 101" )
                            ctx.supportLoaderManager.initLoader(101, null, target as BezahlenDialog)
                        }

                        val lastDiscount = x.getLong("rabatt_arg")
                        x.remove("rabatt_arg")
                        x.putLong("rabatt_arg", discountFromCustomer)

                        if (lastDiscount != discountFromCustomer) {
                            val m = ToastMaker.make(
                                BezahlenDialog.activityRef.get() as Context,
                                2131953370,
                                Toast.LENGTH_SHORT
                            )
                            m.show()
                        }
                    } else {
                        val m = ToastMaker.make(
                            BezahlenDialog.activityRef.get() as Context,
                            2131953372,
                            Toast.LENGTH_SHORT
                        )
                        m.show()
                    }
                } else if ((target as BezahlenDialog).customerDiscountAllowed && !BezahlenDialog.discountLocked) {
                    (target as BezahlenDialog).discount = discountFromCustomer
                    (target as BezahlenDialog).customerDiscount = discountFromCustomer
                    x.remove("rabatt_arg")
                    x.putLong("rabatt_arg", discountFromCustomer)
                }
            }
            BezahlenDialog.dismissChild((target as BezahlenDialog), "CustomerSelectDialog")

            val iBezahlartID1 = x.getLong("bezahlart_arg")
            val iBezahlartID2 = x.getLong("bezahlart2_arg")
            var cbezahart1: CBezahart?
            var cbezahart2: CBezahart?
            if (iBezahlartID1 != 0L || iBezahlartID2 != 0L) {
                cbezahart1 = (target as BezahlenDialog).posData.getBezahlartTypeConfig(iBezahlartID1)
                cbezahart2 = (target as BezahlenDialog).posData.getBezahlartTypeConfig(iBezahlartID2)
                if (!(target as BezahlenDialog).voucherPaymentDisabled && cbezahart1 != null && cbezahart1.mType == 40 || cbezahart2 != null && cbezahart2.mType == 40) {
                    if (!(target as BezahlenDialog).posData.hasVoucherinBestellungenTmp()) {
                        (target as BezahlenDialog).gutscheinDialog.additionalArgs = x
                        (target as BezahlenDialog).gutscheinDialog.amount =
                            (target as BezahlenDialog).totalAmount + (target as BezahlenDialog).extraAmount
                        (target as BezahlenDialog).paymentState.voucherPending = true
                        val iDiscount = x.getLong("rabatt_arg")
                        (target as BezahlenDialog).gutscheinDialog.voucherContext = (target as BezahlenDialog).voucherContext
                        (target as BezahlenDialog).gutscheinDialog.discount = iDiscount
                        (target as BezahlenDialog).gutscheinDialog.config = cbezahart1!!.mConfig
                        (target as BezahlenDialog).gutscheinShown = true
                        (target as BezahlenDialog).showChildDialog((target as BezahlenDialog).gutscheinDialog, "GutscheinDialog", null)
                        return
                    } else {
                        val m = ToastMaker.make(
                            BezahlenDialog.activityRef.get() as Context,
                            2131953387,
                            Toast.LENGTH_LONG
                        )
                        m.show()
                    }
                }
            }
            if (BezahlenDialog.confirmListener != null) {
                (target as BezahlenDialog).closeDialog()
                BezahlenDialog.confirmListener.onDlgConfirm("BezahlenDialog", x)
            }
        } else if (strTag == "GutscheinDialog") {
            val f = bundle.getFloat("args_diff")
            val orig_payment = bundle.getFloat("args_value")
            val payment_type = bundle.getLong("args_item_id")
            val args_extra = bundle.getString("args_extra")
            val voucherUIDs = bundle.getParcelableArrayList<Parcelable>("args_voucher_list")
            val strPaymentProviderData = bundle.getString("args_payment_provider_data")

            val x = bundle.getBundle("gutschein_additional_args")!!
            val cTip = bundle.getFloat("output_tip_arg")
            if (cTip != 0.0f) x.putFloat("output_tip_arg", cTip)
            if (f > 0) {
                if (payment_type <= 0) {
                    val printMode = x.getInt("printmode_arg")
                    if (printMode != 1 && printMode != 3) {
                        val cid = bundle.getLong("customer_selected_id")
                        if (cid != 0L) {
                            (target as BezahlenDialog).printMode = 3
                        } else {
                            (target as BezahlenDialog).printMode = 1
                        }
                        x.remove("printmode_arg")
                        x.putInt("printmode_arg", (target as BezahlenDialog).printMode)
                        val m = ToastMaker.make(
                            BezahlenDialog.activityRef.get() as Context,
                            2131953382,
                            Toast.LENGTH_LONG
                        )
                        m.show()
                    }
                }
            }
            if (strPaymentProviderData != null && strPaymentProviderData.isNotEmpty()) {
                x.putString("payment_provider_data_arg", strPaymentProviderData)
            }

            x.putFloat("gutschein_diff", f)
            x.putFloat("gutschein_value", orig_payment)
            if (null != args_extra) {
                x.putString("gutschein_extra", args_extra)
            }
            if (null != voucherUIDs && voucherUIDs.size > 0) {
                x.putParcelableArrayList("gutschein_voucher_list", voucherUIDs)
            }
            x.putLong("gutschein_bezahlart_id", payment_type)

            BezahlenDialog.dismissChild((target as BezahlenDialog), "GutscheinDialog")
            if (BezahlenDialog.confirmListener != null) {
                (target as BezahlenDialog).closeDialog()
                BezahlenDialog.confirmListener.onDlgConfirm("BezahlenDialog", x)
            }
        }
    }

    override fun next(settingsData: Any?): TaskImpl {
        if (settingsData as AppSettings? == null) {
            Log.w(
                "FirebaseCrashlytics",
                "Received null app settings, cannot send reports at crash time.",
                null
            )
            return TaskUtil.completed(null)
        } else {
            val pendingTask = CrashController.pendingTask((target as CrashReportHandler).controller)
            val controller = (target as CrashReportHandler).controller
            return TaskUtil.allDone(
                Arrays.asList<TaskBase>(
                    pendingTask,
                    controller.reportManager.submit(controller.executors.common, null)
                )
            )
        }
    }

    override fun build(): ServiceComponent {
        BuilderChecks.requireSet(
            Service::class.java,
            target as Service?
        )
        return ComponentMarker()
    }

    override fun service(service: Service): ServiceComponentBuilder {
        target = service
        return this
    }

    override fun applyTypeface( typeface: Typeface?) {
        if ((target as com.google.android.material.internal.c).m(typeface)) {
            (target as com.google.android.material.internal.c).i(false)
        }
    }

    fun unmodifiableView(): Set<*> {
        synchronized((target as HashSet<*>)) {
            return DesugarCollections.unmodifiableSet(target as HashSet<*>)
        }
    }

    override fun  onGroupCheckBoxClick(checkBox:CheckBox, groupId:Int,isChecked:Boolean){
        (target as GroupAdapter).groupChecks.putGroupCheckStatus(checkBox, groupId, if (isChecked) 1 else 0)
    }

    override fun b(
        v: View,
        windowInsetsCompat: WindowInsetsCompat,
        k: K_2
    ): WindowInsetsCompat {
        val bar = target as BottomAppBar
        if (bar.q) {
            bar.w = windowInsetsCompat.getSystemWindowInsetBottom()
        }
        var isPaddingChangedStart = false
        if (bar.r) {
            isPaddingChangedStart = bar.y != windowInsetsCompat.getSystemWindowInsetLeft()
            bar.y = windowInsetsCompat.getSystemWindowInsetLeft()
        }
        var isPaddingChangedEnd = false
        if (bar.s) {
            isPaddingChangedEnd = bar.x != windowInsetsCompat.getSystemWindowInsetRight()
            bar.x = windowInsetsCompat.getSystemWindowInsetRight()
        }
        if (isPaddingChangedStart || isPaddingChangedEnd) {
            val firstAnimator: Animator? = bar.d_2
            firstAnimator?.cancel()
            val secondAnimator: Animator? = bar.c
            secondAnimator?.cancel()
            bar.m()
            bar.l()
        }
        return windowInsetsCompat
    }

    override fun getContentType(): String? = (target as DataHandle).contentType()

    override fun getName(): String? = (target as DataHandle).name()

    @Throws(IOException::class)
    override fun getInputStream(): InputStream {
        val target = target as DataHandle
        val iStream: InputStream
        val workingDh = target.dataSource as StreamSource?
        if (workingDh != null)
            iStream = workingDh.getInputStream() else {
            val ds: ContentHandler =
                target.contentHandler() ?: throw UnsupportedDataTypeException("no DCH for MIME type " + target.baseType())

            if (ds is ObjectContentHandler && ds.contentObject == null)
                throw UnsupportedDataTypeException("no object DCH for MIME type " + target.baseType())
            val pin: PipedInputStream
            val pout: PipedOutputStream
            pout = PipedOutputStream()
            pin = PipedInputStream(pout)
            Thread(DataWriterRunnable(
                target,
                pout,
                ds
            ), "DataHandler.getInputStream").start()
            iStream = pin
        }
        return iStream
    }

    override fun onDataError(p0: RequestFailure) {
        AppLog.log(
            "GutscheinDialog",
            "error: " + (p0.error as ApiError).describe()
        )

        (target as GutscheinDialog).activity!!.runOnUiThread(TaskRunnable(this,13))
    }
}
