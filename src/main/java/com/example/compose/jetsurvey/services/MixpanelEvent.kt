package com.example.compose.jetsurvey.services

/** Represents a Mixpanel event with a name and a properties map. */
data class MixpanelEvent(
  val name: String,
  val properties: Map<String, Any>
)
