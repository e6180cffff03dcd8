package com.example.compose.jetsurvey.helpers.views

/**
 * One entry of a dropdown: the id handed back on selection and the name shown.
 */
data class DropdownOption(val id: String, val name: String)
