/*
 * A selectable tag whose color can be changed after creation, while its id and name stay fixed.
 */
package com.example.compose.jetsurvey.notes.note

import com.example.compose.jetsurvey.helpers.views.NotionColor

class SelectableTag(val id: String, val name: String, var color: NotionColor)
