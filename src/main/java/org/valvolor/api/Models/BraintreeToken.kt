/*
 * Wraps a single mutable token string in a Kotlin data class.
 */
package org.valvolor.api.Models

data class BraintreeToken (
    var token:String = ""
)
