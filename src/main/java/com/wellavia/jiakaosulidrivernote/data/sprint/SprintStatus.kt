/*
 * Overall sprint state stored in SprintEvaluation.status, one of three values.
 */
package com.wellavia.jiakaosulidrivernote.data.sprint

enum class SprintStatus {
    ON_TRACK,
    BEHIND,
    COMPLETED,
}
