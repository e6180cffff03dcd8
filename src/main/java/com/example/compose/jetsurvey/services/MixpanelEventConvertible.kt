package com.example.compose.jetsurvey.services

/** For any class that can be converted to a MixpanelEvent. */
interface MixpanelEventConvertible {
  /**
   * MixpanelAnalyticsService tracks only events that implement this.
   */
  fun getMixpanelEvent(): MixpanelEvent
}
