/*
 * Reports caught throwables to Firebase Crashlytics with extra context attached, and also encrypts
 * strings with AES into Base64 text and exposes a decryption call. Both logError overloads write
 * custom keys first and then record the exception, so the keys are attached to that report. A
 * NetworkRequestError also contributes its request log and status code. Encryption uses the key
 * and cipher settings held in the companion object.
 */
package org.valvolor.app.Utils

import android.util.Base64
import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.SecretKeySpec

import org.valvolor.Activities.BaseAppNavigator
import org.valvolor.api.NetworkRequestError

class CrashlyticsHelper {

    companion object {
        const val TAG = "CrashlyticsHelper"

        /**
         * Custom key names under which report context is stored.
         */
        const val SESSION_DATA = "SESSION_DATA"
        const val REQUEST_LOG = "REQUEST_LOG"
        const val STATUS_CODE = "STATUS_CODE"
        const val NEARBY_BEACON_HOLDERS = "NEARBY_BEACON_HOLDERS"


        /**
         * The algorithm name is used for SecretKeySpec, while the full transformation string
         * selects the mode and padding for Cipher.
         */
        const val ENCRYPTION_ALGORITHM = "AES"
        const val ENCRYPTION_ALGORITHMS = "AES/ECB/PKCS5Padding"
        const val KEY = "YOUR_AES_KEY_PLACEHOLDER_32BYTES"
    }

    /**
     * Overload for when a session exists: its JSON replaces any earlier SESSION_DATA value before
     * the exception is recorded.
     */
    fun logError(throwable: Throwable, sessionData: BaseAppNavigator.SessionData) {
        Log.e(TAG, "Reported Error", throwable)

        FirebaseCrashlytics.getInstance()
        FirebaseCrashlytics.getInstance().log("E/" + TAG + ": Preparing Log Report")

        // Set User specific data
        val sessionDataJSON = sessionData.toJSON()
        FirebaseCrashlytics.getInstance().setCustomKey(SESSION_DATA, sessionDataJSON)

        // True for NetworkRequestError and any subclass of it, so the cast below cannot fail.
        if (NetworkRequestError::class.java.isAssignableFrom(throwable.javaClass)) {
            val error = throwable as NetworkRequestError
            val requestLog = error.requestLog
            val statusCode = error.status
            FirebaseCrashlytics.getInstance().setCustomKey(REQUEST_LOG, requestLog)
            FirebaseCrashlytics.getInstance().setCustomKey(STATUS_CODE, statusCode)
        }

        // The custom keys above must be set before this call to appear on this report.
        FirebaseCrashlytics.getInstance().recordException(throwable)
        FirebaseCrashlytics.getInstance().log("E/" + TAG + ": Finishing Log Report")
    }

    fun logError(throwable: Throwable) {
        Log.e(TAG, "Reported Error", throwable)
        // Overwrites SESSION_DATA so that a report without a session does not carry session JSON
        // left by an earlier call, since Crashlytics keeps custom keys until they change.
        FirebaseCrashlytics.getInstance().setCustomKey(SESSION_DATA, "NO SESSION DATA COLLECTED CHECK STACK TRACE")
        if (NetworkRequestError::class.java.isAssignableFrom(throwable.javaClass)) {
            val error = throwable as NetworkRequestError
            val requestLog = error.requestLog
            val statusCode = error.status
            Log.d(TAG, "requestLog => $requestLog")

            FirebaseCrashlytics.getInstance().setCustomKey(REQUEST_LOG, requestLog)
            FirebaseCrashlytics.getInstance().setCustomKey(STATUS_CODE, statusCode)
        }

        // Logged before recordException in this overload, so the message is included in this
        // report.
        FirebaseCrashlytics.getInstance().log("E/" + TAG + ": Finishing Log Report")
        FirebaseCrashlytics.getInstance().recordException(throwable)
    }

    @Throws(InvalidKeyException::class, NoSuchAlgorithmException::class, BadPaddingException::class,
            IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun encryptString(message: String): String {
        // SecretKeySpec takes the bytes of KEY as they are; init throws InvalidKeyException unless
        // there are 16, 24 or 32 of them.
        val keySpec = SecretKeySpec(KEY.toByteArray(), ENCRYPTION_ALGORITHM)
        val cipher = Cipher.getInstance(ENCRYPTION_ALGORITHMS)
        cipher.init(Cipher.ENCRYPT_MODE, keySpec)
        // PKCS5 padding rounds up to the next 16-byte block and always adds at least one byte, so
        // a 20-byte message gives 32 bytes and a 16-byte message also gives 32.
        val encryptedBytes = cipher.doFinal(message.toByteArray())

        Log.d(TAG, "Original message length: ${message.length}")
        Log.d(TAG, "Encrypted message: $encryptedBytes")

        // NO_WRAP keeps the output on one line; 32 encrypted bytes become 44 characters.
        return Base64.encodeToString(encryptedBytes, Base64.NO_WRAP)
    }

    @Throws(InvalidAlgorithmParameterException::class, InvalidKeyException::class, NoSuchAlgorithmException::class,
            BadPaddingException::class, IllegalBlockSizeException::class, NoSuchPaddingException::class)
    fun decryptString(message: String): String {
        return decryptAES(message)
    }
}
