package org.valvolor.api.Models

/**
 * Answer to a device registration; the app reads nothing from it.
 */
class NotificationRegistrationResponse
