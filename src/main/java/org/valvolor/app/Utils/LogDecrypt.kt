/*
 * Hands a string to decryptAES and returns its result.
 */
package org.valvolor.app.Utils

object LogDecrypt {

    fun decryptLog(str: String): String{
        return decryptAES(str)
    }

}
