package app.kds.status

import app.ui.labels.ElapsedTimeFormatter
import javax.inject.Inject

/** Gives the order status computation the parser of the order time. */
class TimeStatusCalculator @Inject constructor(val formatter: ElapsedTimeFormatter)
