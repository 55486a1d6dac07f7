/*
 * Combines two strings with a comma between them, for use wherever RxJava expects a BiFunction.
 */
package org.valvolor.api

import io.reactivex.functions.BiFunction

internal object SearchTermJoiner : BiFunction<String, String, String> {
    override fun apply(concatString: String, profileStage: String): String {
        // For example "a,b" and "c" give "a,b,c"; an empty first argument with "x" gives ",x".
        return "$concatString,$profileStage"
    }
}
