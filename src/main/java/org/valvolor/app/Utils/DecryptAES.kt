package org.valvolor.app.Utils

import android.util.Base64

import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Inverse of CrashlyticsHelper.encryptString: Base64-decodes the text and decrypts it with the
 * same AES key and cipher mode.
 */
fun decryptAES(encrypted: String): String {
    val keySpec = SecretKeySpec(CrashlyticsHelper.KEY.toByteArray(), CrashlyticsHelper.ENCRYPTION_ALGORITHM)
    val cipher = Cipher.getInstance(CrashlyticsHelper.ENCRYPTION_ALGORITHMS)
    cipher.init(Cipher.DECRYPT_MODE, keySpec)
    return String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)))
}
