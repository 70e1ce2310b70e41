/*
 * A two-state course status: a course is either not sent or sent.
 */
package com.velralor.pos.kds.domain.model

enum class CourseStatus { NOT_SENT, SENT }
