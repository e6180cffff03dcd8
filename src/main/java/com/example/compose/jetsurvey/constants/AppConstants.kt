package com.example.compose.jetsurvey.constants

/**
 * 노트 길이와 관련된 상수들을 정의하는 객체
 */
object AppConstants {
    /**
     * 노트 길이 제한 (2000자)
     */
    const val MAX_NOTE_LENGTH = 2000

    /**
     * 안전하게 1999자로 설정한 노트 길이
     */
    const val SAFE_NOTE_LENGTH = 1999
}
