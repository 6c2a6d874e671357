/*
 * Holds one immutable set of hub counts, mostly paired by suffix 1 and 4, plus chapter bar lists
 * and sign counts.
 */
package com.wellavia.jiakaosulidrivernote.ui.screens

/**
 * As a data class, two snapshots with equal fields compare equal.
 */
internal data class HubSnap(
    val total1: Int,
    val answered1: Int,
    val acc1: Int,
    val total4: Int,
    val answered4: Int,
    val acc4: Int,
    val wrong1: Int,
    val wrong4: Int,
    val collect1: Int,
    val collect4: Int,
    val fall1: Int,
    val judge: Int,
    val single: Int,
    val multi: Int,
    val chapters1: List<ChapterBar>,
    val chapters4: List<ChapterBar>,
    val signsSeen: Int,
    val signsTotal: Int,
)
