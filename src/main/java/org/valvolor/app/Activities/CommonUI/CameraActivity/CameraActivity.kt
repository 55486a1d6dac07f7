package org.valvolor.app.Activities.CommonUI.CameraActivity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import java.io.File

/**
 * Takes one picture with the system camera. The picture is written to
 * filesDir/pictures/<PICTURE_FILE_NAME_EXTRA>.jpg, shared with the camera app through the app's
 * FileProvider. RESULT_OK carries that file's Uri (file scheme: callers read its path) as the
 * result data; a cancelled or failed capture returns RESULT_CANCELED.
 */
class CameraActivity : AppCompatActivity() {

    private var pictureUri: Uri? = null
    private var pictureFile: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a recreation the camera is already open; only the target Uri is restored.
        if (savedInstanceState != null) {
            pictureUri = savedInstanceState.getParcelable(PICTURE_URI_STATE)
            pictureFile = savedInstanceState.getString(PICTURE_FILE_STATE)?.let { File(it) }
            return
        }

        val fileName = intent.getStringExtra(PICTURE_FILE_NAME_EXTRA) ?: DEFAULT_FILE_NAME
        val pictureDir = File(filesDir, PICTURE_DIR)
        pictureDir.mkdirs()
        pictureFile = File(pictureDir, "$fileName.jpg")
        val uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, pictureFile!!)
        pictureUri = uri

        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        try {
            startActivityForResult(captureIntent, CAPTURE_REQUEST_CODE)
        } catch (e: ActivityNotFoundException) {
            // No camera app on the device.
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(PICTURE_URI_STATE, pictureUri)
        outState.putString(PICTURE_FILE_STATE, pictureFile?.path)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != CAPTURE_REQUEST_CODE) return

        if (resultCode == Activity.RESULT_OK && pictureFile != null) {
            val result = Intent()
            result.data = Uri.fromFile(pictureFile)
            result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            setResult(Activity.RESULT_OK, result)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    companion object {
        const val PICTURE_FILE_NAME_EXTRA = "PICTURE_FILE_NAME_EXTRA"
        const val FILE_PROVIDER_AUTHORITY = "org.valvolor.merchant.provider"
        private const val PICTURE_DIR = "pictures"
        private const val DEFAULT_FILE_NAME = "picture"
        private const val PICTURE_URI_STATE = "PICTURE_URI_STATE"
        private const val PICTURE_FILE_STATE = "PICTURE_FILE_STATE"
        private const val CAPTURE_REQUEST_CODE = 1
    }
}
