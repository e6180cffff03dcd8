/*
 * Converts platform Spanned text into a Compose AnnotatedString. It copies the plain characters
 * first and then lays each recognised span's style over the same range.
 */
package com.example.compose.jetsurvey.theme

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.TypefaceSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration

/**
 * Turns the spans of text parsed from HTML (bold, italic, underline, strikethrough, typeface,
 * colour) into the matching span styles; other spans are dropped and only their text is kept.
 */
fun Spanned.toAnnotatedString(): AnnotatedString = buildAnnotatedString {
    val spanned = this@toAnnotatedString
    // The text goes in first and unchanged, so span offsets from the Spanned apply as they are.
    // For example, a bold span from 0 to 5 in "Hello world" styles "Hello".
    append(spanned.toString())
    // Asking for Any across the whole length returns every span attached to the text, whatever its
    // kind.
    spanned.getSpans(0, spanned.length, Any::class.java).forEach { span ->
        val start = spanned.getSpanStart(span)
        // The end offset is exclusive, so start and end pass straight into addStyle.
        val end = spanned.getSpanEnd(span)
        // Spans with no mapping give null. A ForegroundColorSpan's ARGB int goes to Color(Int)
        // unchanged, so 0xFFFF0000 becomes opaque red.
        val style = when (span) {
            is StyleSpan -> when (span.style) {
                // StyleSpan carries one Typeface style constant; only the three handled here
                // produce a style.
                Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
                Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
                // BOLD_ITALIC sets weight and style together in one SpanStyle.
                Typeface.BOLD_ITALIC -> SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
                else -> null
            }
            is UnderlineSpan -> SpanStyle(textDecoration = TextDecoration.Underline)
            is StrikethroughSpan -> SpanStyle(textDecoration = TextDecoration.LineThrough)
            is TypefaceSpan -> when (span.family) {
                "monospace" -> SpanStyle(fontFamily = FontFamily.Monospace)
                "serif" -> SpanStyle(fontFamily = FontFamily.Serif)
                "sans-serif" -> SpanStyle(fontFamily = FontFamily.SansSerif)
                else -> null
            }
            is ForegroundColorSpan -> SpanStyle(color = Color(span.foregroundColor))
            else -> null
        }
        // Each recognised span adds its own style, so nested spans such as bold inside italic both
        // show on the overlap.
        if (style != null) addStyle(style, start, end)
    }
}
