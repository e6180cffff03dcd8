// Stands in for the klibnotion library (org.jraf:klibnotion), which no package registry serves:
// the colors Notion gives select options.
package org.jraf.klibnotion.model.color

enum class Color {
    DEFAULT, GRAY, BROWN, ORANGE, YELLOW, GREEN, BLUE, PURPLE, PINK, RED;

    internal companion object {
        fun fromApi(name: String?): Color = entries.find { it.name.equals(name, ignoreCase = true) } ?: DEFAULT
    }
}
