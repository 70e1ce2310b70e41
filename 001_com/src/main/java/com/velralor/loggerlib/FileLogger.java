package com.velralor.loggerlib;

import com.bosphere.filelogger.FL;

/**
 * The German code's logger is Android-FileLogger's FL (com.github.bosphere.android-filelogger:filelogger)
 * under this name: its static d/i/w/e/v, init and setEnabled are inherited. Like FL it logs nothing
 * until init(...) and setEnabled(true) are called.
 */
public class FileLogger extends FL {
}
