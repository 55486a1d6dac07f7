package org.valvolor.api.Models

/**
 * A touchpoint's milestone bonus; the app reads nothing from it.
 */
class MilestoneBonus
