package com.google.firebase.sessions

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import processname.ProcessNameReader

/**
 * Utility used to get information about the processes running on the system.
 */
object ProcessInfoHelper {
    @JvmField
    val CURRENT_PROCESS: ProcessKind = ProcessKind(0)

    @JvmField
    val OTHER_PROCESS: ProcessKind = ProcessKind(1)

    /**
     * Given a `context` returns a list of processes running in the current system, from the current process's UID.
     */
    @JvmStatic
    fun getSameUidProcesses(context: Context): ArrayList<ProcessInfo> {
        val currentUid = context.applicationInfo.uid
        val currentProcessName = context.applicationInfo.processName

        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

        // A missing ActivityManager or a null process list gives an empty result rather than an
        // exception. Null entries are dropped, and only processes sharing this app's uid are kept.
        val sameUidProcesses = (activityManager?.runningAppProcesses ?: emptyList())
            .filterNotNull()
            .filter { it.uid == currentUid }

        // The list is presized to the filtered count. The last flag is true only for the entry
        // whose name equals the application's processName.
        return sameUidProcesses.mapTo(ArrayList(sameUidProcesses.size)) { appProcessInfo ->

            ProcessInfo(
                processName = appProcessInfo.processName,
                pid = appProcessInfo.pid,
                importance = appProcessInfo.importance,
                appProcessInfo.processName == currentProcessName,
            )
        }
    }

    /** Finds the current process information using its UID and PID */
    @JvmStatic
    fun getCurrentProcess(context: Context): ProcessInfo {
        val currentPid = Process.myPid()
        return getSameUidProcesses(context)
            .find { it.pid == currentPid } ?: run {
            // Not listed by the activity manager: build the entry from the platform's process name
            val sdk = Build.VERSION.SDK_INT
            // The name source depends on the SDK level. Above 33 it is Process.myProcessName().
            // From 28 to 33 it is Application.getProcessName(), falling back to ProcessNameReader.
            // Below 28 only the reader is used. If every source is null, the name is "".
            val processName: String = if (sdk > 33) {
                Process.myProcessName()
            } else {
                (if (sdk >= 28) Application.getProcessName() else null)
                    ?: ProcessNameReader.read()
                    ?: ""
            }
            // A process the activity manager did not list gets importance 0 and a false flag.
            ProcessInfo(processName, currentPid, 0, false)
        }
    }
}
