package org.valvolor.api.Models

/**
 * Answer to a beacon replacement; the app reads nothing from it.
 */
class ReplacementBeacon
