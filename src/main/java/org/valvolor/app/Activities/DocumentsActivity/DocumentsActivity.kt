/*
 * Shows a beacon holder's documents as a list, opens one as an image or a PDF, shares it, and adds
 * new ones from the camera or the gallery. State lives in DocumentsViewModel, and the activity
 * observes its LiveData (documentList, error, loadingStatus, pdfDocumenURI, step) to switch views.
 * To view a document, a row tap goes to showItem, then downloadDocument; the view model downloads
 * the file and posts a (uri, external) pair to pdfDocumenURI, which leads to loadDownloadedDoc or
 * exportDocTo. To upload, a speed-dial action goes through the permission check to the camera or
 * gallery; onActivityResult and setupUploadUri store the URI and MIME type in the view model, the
 * name dialog follows, and then onUploadClicked copies the file and calls uploadDocument.
 * Speed-dial items are added in onResume and removed in onPause, with their generated IDs kept in
 * fabActionItemIDS.
 */
package org.valvolor.app.Activities.DocumentsActivity

import android.app.Activity
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.kazy.fontdrawable.FontDrawable
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.UUID

import org.valvolor.api.Models.BeaconHolder
import org.valvolor.api.SamaritanErrorBuilder
import org.valvolor.app.Activities.BaseActivity
import org.valvolor.app.Activities.CommonUI.CameraActivity.CameraActivity
import org.valvolor.app.Activities.CommonUI.IconTextView
import org.valvolor.app.Activities.DocumentsActivity.Components.DocsSpeedDialView
import org.valvolor.app.Activities.DocumentsActivity.Components.DocumentNameDialogFragment
import org.valvolor.app.Activities.DocumentsActivity.DocumentList.DocumentViewHolder
import org.valvolor.app.Activities.DocumentsActivity.DocumentList.DocumentsAdapter
import org.valvolor.app.R
import org.valvolor.app.Utils.UserSessionData
import org.valvolor.utils.Fonts

/**
 * Acts as the listener for row actions, speed-dial selection, the document-name dialog and the
 * speed dial's open/close status, so every callback lands on this activity.
 */
class DocumentsActivity : BaseActivity(), DocumentViewHolder.DocumentViewHolderListener, SpeedDialView.OnActionSelectedListener, DocumentNameDialogFragment.DocumentNameDialogListener, DocsSpeedDialView.OnOpenStatusChangedListener {


    /**
     * Filled once by getBeaconHolder from the BEACON_EXTRA intent extra.
     */
    private var beaconHolder: BeaconHolder? = null
    /**
     * Created lazily by getViewModel; read it through that method rather than directly.
     */
    private var viewModel: DocumentsViewModel? = null
    /**
     * Maps each option key to the view ID generated for its speed-dial item. getFABOption writes
     * it, and onPause and selectUploadOption read it, so each onResume replaces the IDs with fresh
     * ones.
     */
    private val fabActionItemIDS: MutableMap<String, Int> = LinkedHashMap()
    /**
     * Starts with an empty list and receives the real one from the documentList observer.
     */
    private var documentsAdaptet = DocumentsAdapter(ArrayList(), this)
    private var sessionData = UserSessionData(this)
    /**
     * Keeps the chosen action ID while permissions are requested, so onRequestPermissionsResult
     * can run it afterwards. The starting -10 matches no item, because View.generateViewId returns
     * positive IDs.
     */
    private var selectedUploadOption = -10

    companion object {

        /**
         * The request codes are distinct so that onActivityResult can tell which source returned.
         */
        const val REQUEST_CODE_FOR_SCANNED_DOCUMENT = 100

        const val REQUEST_CODE_FOR_GALLERY_PICTURE = 200

        const val REQUEST_CODE_FOR_CAMERA_PICTURE = 300

        /**
         * Glyph code points in the icon font that getFABOption loads; each one is drawn as a
         * speed-dial icon.
         */
        const val SCAN_ICON_UNICODE = 0xf319.toChar()

        const val GALLERY_ICON_UNICODE = 0xf302.toChar()

        const val CAMERA_ICON_UNICODE = 0xf030.toChar()

        /**
         * Option keys used both to pick label and icon in getFABOption and as keys of
         * fabActionItemIDS.
         */
        const val CAMERA_OPTION = "CAMERA_OPTION"

        const val GALLERY_OPTION = "GALLERY_OPTION"

        const val SCAN_OPTION = "SCAN_OPTION"

        const val NEW_DOCUMENT_NAME_DIALOG_TAG = "NEW_DOCUMENT_NAME_DIALOG_TAG"

        /**
         * Intent extra key under which the parcelable BeaconHolder must be passed to this
         * activity.
         */
        const val BEACON_EXTRA = "BEACON_EXTRA"

        const val READ_MODE = "r"

        const val TAG = "DOCS_ACTIVITY"
    }

    /**
     * setContentView must come first, because every later step looks views up by ID.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_documents)
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).openStatusChangedListener = this
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).setOnActionSelectedListener(this)

        // The shadow overlay is shown only while the dial is open (see onOpenStatusChanged), so
        // tapping it acts as tapping outside the menu.
        findViewById<View>(R.id.shadowBox).setOnClickListener {
            findViewById<DocsSpeedDialView>(R.id.documentsFAB).close()
        }

        findViewById<RecyclerView>(R.id.docsList).adapter = documentsAdaptet
        findViewById<RecyclerView>(R.id.docsList).layoutManager = LinearLayoutManager(this)


        // Loads the viewer page early so that its JavaScript function exists before a PDF is
        // pushed into it.
        setupPDFWebView()

        // loadData runs before the observers attach; LiveData delivers its latest value when an
        // observer becomes active, so a result that arrives first is still shown.
        getViewModel().loadData()
        getViewModel().documentList.observe(this,
                { list ->
                    if (list.isNullOrEmpty()) {
                        findViewById<ConstraintLayout>(R.id.noDocsContainer).visibility = View.VISIBLE
                        findViewById<RecyclerView>(R.id.docsList).visibility = View.GONE
                    } else {
                        findViewById<ConstraintLayout>(R.id.noDocsContainer).visibility = View.GONE
                        findViewById<RecyclerView>(R.id.docsList).visibility = View.VISIBLE
                        documentsAdaptet.documentList = list
                        documentsAdaptet.notifyDataSetChanged()
                    }
                })


        // The error LiveData may hold null, and only non-null errors open a dialog.
        getViewModel().error.observe(this, { error: Throwable? ->
            error?.let {
                showErrorDialog(error)
            }
        })

        getViewModel().loadingStatus.observe(this, { show: Boolean ->
            showLoadingDialog(show)
        })

        // In the pair, first is the local file URI of a downloaded document and second says
        // whether to share it (true) or display it (false). A null pair or URI does nothing, which
        // is what the reset in step 0 relies on.
        getViewModel().pdfDocumenURI.observe(this,
                { uriPair: Pair<Uri?, Boolean>? ->

                    val uri = uriPair?.first

                    uri?.let {
                        val shouldExport = uriPair.second
                        Log.d(TAG, "uriPair => $uriPair")

                        if (!shouldExport)
                            loadDownloadedDoc(uriPair.first!!)
                        else {
                            exportDocTo(uri)
                        }
                    }
                })

        getViewModel().step.observe(this,
                { step: Int? ->
                    when (step) {
                        // Document list
                        0 -> {
                            findViewById<IconTextView>(R.id.shareDoc).visibility = View.GONE
                            findViewById<DocsSpeedDialView>(R.id.documentsFAB).visibility = View.VISIBLE
                            // Reads the current list value, so returning to the list shows the
                            // placeholder when no documents are loaded.
                            val hasDoc = getViewModel().documentList.value.isNullOrEmpty().not()
                            findViewById<FrameLayout>(R.id.docVisualizerContainer).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.docsList).visibility = if (hasDoc) View.VISIBLE else View.GONE
                            findViewById<ConstraintLayout>(R.id.noDocsContainer).visibility = if (hasDoc) View.GONE else View.VISIBLE
                            // Clearing the URI leaves the share button nothing to export and makes
                            // the observer above skip.
                            getViewModel().pdfDocumenURI.value = null
                        }
                        // Document detail
                        1 -> {
                            findViewById<IconTextView>(R.id.shareDoc).visibility = View.VISIBLE
                            findViewById<DocsSpeedDialView>(R.id.documentsFAB).visibility = View.GONE
                            findViewById<FrameLayout>(R.id.docVisualizerContainer).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.noDocsContainer).visibility = View.GONE
                            findViewById<RecyclerView>(R.id.docsList).visibility = View.GONE
                        }
                    }
                })

        // Goes through onBackPressed so the arrow follows the same close-dial, detail-to-list and
        // exit order as the system back key.
        findViewById<ImageView>(R.id.docsBackArrowIcon).setOnClickListener {
            onBackPressed()
        }

        // Closes the open menu when the dial loses focus.
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).setOnFocusChangeListener { view, isFocused ->
            if (!isFocused && findViewById<DocsSpeedDialView>(R.id.documentsFAB).isOpen) {
                findViewById<DocsSpeedDialView>(R.id.documentsFAB).close()
            }
        }

        // Shares the last downloaded document again, using the URI kept in pdfDocumenURI while the
        // detail step is shown.
        findViewById<IconTextView>(R.id.shareDoc).setOnClickListener {
            getViewModel().pdfDocumenURI.value?.first?.let {
                exportDocTo(it)
            }
        }
    }

    /**
     * Keeps the shadow overlay in step with the dial, so it covers the list only while the menu is
     * open.
     */
    override fun onOpenStatusChanged(opened: Boolean) {
        val visibilityStatus = if (opened) View.VISIBLE else View.GONE
        findViewById<View>(R.id.shadowBox).visibility = visibilityStatus
    }

    /**
     * The dial is closed before anything else so the menu does not stay open behind the camera or
     * gallery screen. The ID is saved first in case the permission request interrupts the flow.
     */
    override fun onActionSelected(actionItem: SpeedDialActionItem): Boolean {
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).close()

        selectedUploadOption = actionItem.id
        if (canUsePictureMedia())
            selectUploadOption(selectedUploadOption)
        else
            requestPicturePermissions()

        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // 107 is the request code used in requestPicturePermissions. The stored option runs
            // only when the permissions are granted.
            107 -> if (canUsePictureMedia()) selectUploadOption(selectedUploadOption)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        getViewModel().error.removeObservers(this)
        getViewModel().loadingStatus.removeObservers(this)
        getViewModel().pdfDocumenURI.removeObservers(this)
    }

    /**
     * Order matters: an open dial is closed first; on the list step the activity finishes; on the
     * detail step the view model returns to the list.
     */
    override fun onBackPressed() {
        when {
            findViewById<DocsSpeedDialView>(R.id.documentsFAB).isOpen -> findViewById<DocsSpeedDialView>(R.id.documentsFAB).close()
            getViewModel().isMasterStep() -> super.onBackPressed()
            else -> getViewModel().moveToMaster()
        }
    }

    /**
     * Items are re-created on each resume with new IDs and removed in onPause, so repeated
     * pause/resume cycles do not stack duplicate actions.
     */
    override fun onResume() {
        super.onResume()
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).addActionItem(getFABOption(CAMERA_OPTION))
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).addActionItem(getFABOption(GALLERY_OPTION))
    }


    override fun onPause() {
        super.onPause()
        // The non-null assertions depend on onResume having recorded both IDs through
        // getFABOption.
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).removeActionItemById(fabActionItemIDS[CAMERA_OPTION]!!)
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).removeActionItemById(fabActionItemIDS[GALLERY_OPTION]!!)
    }

    /**
     * The WebView loads a bundled HTML page whose JavaScript function loadPDF is later called from
     * loadDownloadedDoc, which is why JavaScript is enabled. Initial scale 1 with overview mode
     * and a wide viewport fits the rendered page to the screen width.
     */
    private fun setupPDFWebView() {
        val webSettings = findViewById<WebView>(R.id.pdfDocVis).settings
        findViewById<WebView>(R.id.pdfDocVis).setPadding(0, 0, 0, 0)
        findViewById<WebView>(R.id.pdfDocVis).setInitialScale(1)
        webSettings.javaScriptEnabled = true
        findViewById<WebView>(R.id.pdfDocVis).settings.loadWithOverviewMode = true
        findViewById<WebView>(R.id.pdfDocVis).settings.useWideViewPort = true
        findViewById<WebView>(R.id.pdfDocVis).scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        findViewById<WebView>(R.id.pdfDocVis).isScrollbarFadingEnabled = false
        findViewById<WebView>(R.id.pdfDocVis).webChromeClient = WebChromeClient()
        findViewById<WebView>(R.id.pdfDocVis).webViewClient = WebViewClient()
        findViewById<WebView>(R.id.pdfDocVis).loadUrl("file:///android_asset/pdf/index.html")
    }

    /**
     * Switches to the detail step, then asks the content resolver for the MIME type through a
     * FileProvider content URI, so the file must sit under a path that provider exposes. For
     * example, "image/png" goes to Glide and "application/pdf" goes to the WebView.
     */
    private fun loadDownloadedDoc(uri: Uri) {
        getViewModel().moveToDetail()
        val file = File(uri.path)
        val renderedDocUri: Uri? = FileProvider.getUriForFile(this, "org.valvolor.merchant.provider", file)
        val extension = renderedDocUri?.let { contentResolver.getType(it) }.orEmpty()

        when {
            extension.contains("image/") -> {
                findViewById<ImageView>(R.id.imageDocVis).visibility = View.VISIBLE
                findViewById<WebView>(R.id.pdfDocVis).visibility = View.GONE
                Glide.with(this).load(uri).into(findViewById(R.id.imageDocVis))
            }
            extension.contains("application/pdf") -> {
                findViewById<ImageView>(R.id.imageDocVis).visibility = View.GONE
                findViewById<WebView>(R.id.pdfDocVis).visibility = View.VISIBLE
                // The whole file is read into memory. NO_WRAP keeps the Base64 text on one line,
                // and the Base64 alphabet has no quote characters, so the text cannot end the
                // single-quoted JavaScript string built below.
                val base64Content = Base64.encodeToString(FileInputStream(File(uri.path)).use { it.readBytes() }, Base64.NO_PADDING or Base64.NO_WRAP)
                val base64URL = "data:application/pdf;base64,$base64Content"
                Log.d(TAG, "pdf base64 => $base64URL")
                // A javascript: URL runs the snippet inside the page already loaded by
                // setupPDFWebView, passing the document as a data URL.
                val url = "javascript:(function() { loadPDF('$base64URL'); })()"
                findViewById<WebView>(R.id.pdfDocVis).loadUrl(url)
            }
            else -> {
                // Any other type, or none at all (an empty string), is reported and the screen
                // goes back to the list.
                val errorMessage = "Document format $extension can not be loaded"
                val error = SamaritanErrorBuilder()
                        .setDisplayMessage(errorMessage)
                        .setMessage(errorMessage)
                        .setShouldReport(true)
                        .build()
                getViewModel().handleError(error)
                getViewModel().moveToMaster()
            }
        }
    }

    private fun exportDocTo(uri: Uri) {
        Log.d(TAG, "External Uri before FileProvider => $uri")
        val file = File(uri.path)
        val renderedDocUri: Uri? = FileProvider.getUriForFile(this, "org.valvolor.merchant.provider", file)
        Log.d(TAG, "External Uri after FileProvider => $renderedDocUri")
        try {
            val offerAnotherApp = Intent(Intent.ACTION_SEND)
            offerAnotherApp.type = renderedDocUri?.let { contentResolver.getType(it) } ?: "*/*"
            offerAnotherApp.flags = Intent.FLAG_ACTIVITY_NO_HISTORY
            offerAnotherApp.putExtra(Intent.EXTRA_STREAM, renderedDocUri)
            val resInfoList = packageManager.queryIntentActivities(offerAnotherApp, PackageManager.MATCH_DEFAULT_ONLY)
            for (resInfo in resInfoList) {
                val packageName = resInfo.activityInfo.packageName
                grantUriPermission(packageName, renderedDocUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(offerAnotherApp, "Open File"))
        } catch (e: Exception) {
            getViewModel().handleError(SamaritanErrorBuilder().setBaseError(e).setShouldReport(true)
                    .build())
        }
    }

    /**
     * Each call generates a new view ID and records it under the option key, replacing any earlier
     * ID. An unknown option gets a generic label and a fallback glyph. The icon font is loaded
     * from the named asset file on every call.
     */
    private fun getFABOption(option: String): SpeedDialActionItem {
        val optionID = View.generateViewId()
        val label = when (option) {
            CAMERA_OPTION -> getString(R.string.docs_new_camera)
            SCAN_OPTION -> getString(R.string.docs_new_scan)
            GALLERY_OPTION -> getString(R.string.docs_new_gallery)
            else -> "Other Option"
        }
        val iconUnicode = when (option) {
            CAMERA_OPTION -> CAMERA_ICON_UNICODE
            SCAN_OPTION -> SCAN_ICON_UNICODE
            GALLERY_OPTION -> GALLERY_ICON_UNICODE
            else -> 0xf067.toChar()
        }

        val font = Fonts.createTypeFace(this, "font-awesome-5-pro-regular.otf")
        val icon = FontDrawable.Builder(this, iconUnicode, font)
                .setSizeDp(28)
                .setColor(ContextCompat.getColor(this, R.color.dark_blue))
                .build()

        fabActionItemIDS[option] = optionID

        return SpeedDialActionItem.Builder(optionID, icon)
                .setFabBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, theme))
                .setFabImageTintColor(ResourcesCompat.getColor(resources, R.color.dark_blue, theme))
                .setLabel(label)
                .setLabelColor(ResourcesCompat.getColor(resources, R.color.dark_blue, theme))
                .setLabelBackgroundColor(ResourcesCompat.getColor(resources, R.color.white, theme))
                .setLabelClickable(false)
                .create()
    }

    /**
     * The factory is used only when no DocumentsViewModel exists yet for this activity;
     * ViewModelProviders otherwise returns the existing instance, for example after a rotation.
     * The repository takes the user, city subdomain and API token from the session data.
     */
    fun getViewModel(): DocumentsViewModel {
        if (viewModel == null) {
            val repository = DocumentsRepository(sessionData.getUserData(), sessionData.getCurrentCitySubdomain(), sessionData.getUserData().apiToken)
            val viewModelFactory = DocumentsViewModelFactory(getBeaconHolder(), repository, sessionData)
            viewModel = ViewModelProviders.of(this, viewModelFactory).get(DocumentsViewModel::class.java)
        }

        return viewModel!!
    }

    /**
     * The non-null assertion means the activity must be started with a BeaconHolder under
     * BEACON_EXTRA.
     */
    fun getBeaconHolder(): BeaconHolder {
        if (beaconHolder == null)
            beaconHolder = intent.extras.getParcelable(BEACON_EXTRA)

        return beaconHolder!!
    }

    override fun deleteItem(position: Int) {
        getViewModel().deleteDocument(position)
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored. The selected
     * document is recorded in the view model before the download starts.
     */
    override fun showItem(position: Int, external: Boolean) {
        findViewById<DocsSpeedDialView>(R.id.documentsFAB).close()
        if (position >= 0) {
            val doc = getViewModel().getDocument(position)
            getViewModel().selectedDocument = doc
            val storedURL = doc.fileURL

            // Keeps only letters and dots from the URL's extension; a URL ending in id_card.pdf
            // gives "pdf". The random UUID name keeps downloads from overwriting each other.
            val typeSufix = MimeTypeMap.getFileExtensionFromUrl(storedURL).replace("[^a-zA-Z\\.]+".toRegex(), "")
            val fileName = "${UUID.randomUUID()}.$typeSufix"
            downloadDocument(doc.id, storedURL, fileName, external)
        }

    }

    /**
     * A blank name is replaced by one built from the holder ID. Nothing happens unless
     * setupUploadUri has stored a URI. Camera pictures always get "jpeg"; other files use the MIME
     * subtype, so "application/pdf" gives "pdf" and "image/png" gives "png".
     */
    override fun onUploadClicked(name: String, fromCamera: Boolean) {
        val docName = name.ifBlank { "Document for holder ${getViewModel().beaconHolder.id}" }
        val uploadURI = getViewModel().documentURI.value

        if (uploadURI != null) {
            val extension = if (fromCamera) "jpeg" else getViewModel().documentMimeType.split("/").last()
            val completeName = "$docName.$extension"
            Log.d(TAG, "extension => $extension")
            try {
                // getFile returns null for schemes other than content and file, and that case
                // shows the same message as a failed copy.
                val file = getFile(uploadURI)
                if (file != null)
                    getViewModel().uploadDocument(file, completeName)
                else {
                    val error = SamaritanErrorBuilder()
                        .setMessage("We encounter some errors while using the selected source, please use a different one")
                        .setDisplayMessage("We encounter some errors while using the selected source, please use a different one")
                        .setShouldReport(true)
                        .build()
                    showErrorDialog(error)
                }
            } catch (e: IOException) {
                val error = SamaritanErrorBuilder()
                        .setDisplayMessage("We encounter some errors while using the selected source, please use a different one")
                        .setMessage(e.message.orEmpty())
                        .setShouldReport(true)
                        .build()
                showErrorDialog(error)
            }
        }
    }

    /**
     * Content URIs are copied into filesDir under the last path segment's file name, overwriting a
     * file of that name. The canonical-path check rejects names that resolve outside filesDir; a
     * segment of ".." resolves to filesDir's parent and throws. File URIs are returned as they
     * are, without copying.
     */
    @Throws(IOException::class)
    private fun getFile(fileUri: Uri): File? {
        when (fileUri.scheme) {
            ContentResolver.SCHEME_CONTENT -> {
                val destinationFile = File(filesDir, File(fileUri.lastPathSegment!!).name)
                if (!destinationFile.canonicalPath.startsWith(filesDir.canonicalPath + File.separator))
                    throw IOException("Invalid file name: ${fileUri.lastPathSegment}")
                val sourceInputStream = contentResolver.openInputStream(fileUri)
                // The whole source is buffered in memory before it is written out.
                val buffer = sourceInputStream!!.use { it.readBytes() }
                FileOutputStream(destinationFile).use { outputStream -> outputStream.write(buffer) }

                return destinationFile
            }
            ContentResolver.SCHEME_FILE -> return File(fileUri.path!!)
        }

        return null
    }

    /**
     * Accepts an extension containing jpeg, png, jpg or pdf in any case, so "scan.PNG" passes. An
     * empty extension matches none of these and shows the error.
     */
    private fun downloadDocument(docID: Int, url: String, fileName: String, external: Boolean) {
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)

        if (fileExtension.toLowerCase().contains("jpeg")
                || fileExtension.toLowerCase().contains("png")
                || fileExtension.toLowerCase().contains("jpg")
                || fileExtension.toLowerCase().contains("pdf")
        ) {
            // The viewer page is reloaded before each PDF so that loadPDF runs in a fresh page.
            if (fileExtension.toLowerCase().contains("pdf"))
                setupPDFWebView()

            // Downloads go to the bh_docs folder inside filesDir; mkdir creates only that single
            // level, since filesDir already exists.
            val fileDirPath = filesDir.toString() + "/bh_docs"
            val fileDir = File(fileDirPath)
            if (!fileDir.exists())
                fileDir.mkdir()

            val file = File(fileDir, fileName)
            Log.d(TAG, "uri => $url file absolutePath => ${file.absolutePath}")
            // The view model performs the download and then posts the file URI with the external
            // flag to pdfDocumenURI, which decides between viewing and sharing.
            getViewModel().downloadFileForDoc(docID, url, file, external)
        } else {
            val errorMessage = "Can not recognize that file format, only JPEG, JPG, PNG or PDF"
            val error = SamaritanErrorBuilder()
                    .setDisplayMessage(errorMessage)
                    .setMessage(errorMessage)
                    .setShouldReport(true)
                    .build()
            showErrorDialog(error)
        }

        Log.d(TAG, "URL => $url extension => $fileExtension")
    }

    override fun printDocument(position: Int) {
    }

    private fun openScanner() {
    }

    /**
     * Runtime permission requests apply from Android M onward; the answer comes back in
     * onRequestPermissionsResult under code 107.
     */
    private fun requestPicturePermissions() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (canUsePictureMedia().not()) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE),
                        107)
            }
        }
    }

    /**
     * The camera and both storage permissions must all be granted; one denial makes the result
     * false.
     */
    private fun canUsePictureMedia(): Boolean {
        return ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * A random file name is passed to CameraActivity, and its result returns under
     * REQUEST_CODE_FOR_CAMERA_PICTURE.
     */
    private fun openCamera() {
        requestPicturePermissions()
        val intent = Intent(this, CameraActivity::class.java)
        intent.putExtra("PICTURE_FILE_NAME_EXTRA", UUID.randomUUID().toString())
        startActivityForResult(intent, REQUEST_CODE_FOR_CAMERA_PICTURE)
    }

    private fun openGallery() {
        requestPicturePermissions() //Ask for permissions before open the Gallery
        val cameraIntents: MutableList<Intent> = java.util.ArrayList()
        val galleryIntent: Intent?

        val packageManager = this.packageManager
        val mimeFilter = "image/*"
        val mimeFilter2 = "application/pdf"

        val allMimes = arrayListOf(mimeFilter, mimeFilter2)

        galleryIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "*/*"
            putExtra(Intent.EXTRA_MIME_TYPES, allMimes.toTypedArray())
        }
        val listCam: List<ResolveInfo> = packageManager.queryIntentActivities(galleryIntent, 0)

        for (res in listCam) {
            val intent = Intent(galleryIntent)
            intent.component = ComponentName(res.activityInfo.packageName, res.activityInfo.name)
            intent.setPackage(res.activityInfo.packageName)
            cameraIntents.add(intent)
        }

        val chooserIntent = Intent.createChooser(cameraIntents[0], "Select source")
        cameraIntents.removeAt(0)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray<Intent>())
        startActivityForResult(chooserIntent, REQUEST_CODE_FOR_GALLERY_PICTURE)
    }

    /**
     * IDs are compared with those generated in the current resume. The SCAN_OPTION entry exists
     * only if getFABOption was called with it, so that branch can match only then.
     */
    private fun selectUploadOption(actionID: Int) {
        when (actionID) {
            fabActionItemIDS[SCAN_OPTION] -> openScanner()
            fabActionItemIDS[CAMERA_OPTION] -> openCamera()
            fabActionItemIDS[GALLERY_OPTION] -> openGallery()
            else -> Log.d(TAG, "Unknown option")
        }
    }

    /**
     * Results are routed by request code. The name dialog opens only when a result was accepted,
     * and it is told whether the file came from the camera so that onUploadClicked can choose the
     * extension.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)


        val docUploadedSuccessfully = when (requestCode) {
            REQUEST_CODE_FOR_SCANNED_DOCUMENT -> handleScanResults(resultCode, intent)
            REQUEST_CODE_FOR_GALLERY_PICTURE -> handleGalleryResult(resultCode, intent) //In case a file was selected from the gallery
            REQUEST_CODE_FOR_CAMERA_PICTURE -> handleCameraResult(resultCode, intent) //In case the document was taken using the camera
            else -> false
        }

        if (docUploadedSuccessfully) {
            val isFromCamera = REQUEST_CODE_FOR_CAMERA_PICTURE == requestCode
            val docNameDialog = DocumentNameDialogFragment.newInstance(isFromCamera)
            docNameDialog.show(supportFragmentManager, NEW_DOCUMENT_NAME_DIALOG_TAG)
        }
    }

    /**
     * Both camera and gallery use the content resolver path; the camera sets cameraUsed so its
     * type is forced to "image/jpeg".
     */
    private fun handleGalleryResult(resultCode: Int, intent: Intent?): Boolean = setupUploadUri(resultCode, intent, true)

    private fun handleCameraResult(resultCode: Int, intent: Intent?): Boolean = setupUploadUri(resultCode, intent, cameraUsed = true)

    /**
     * A scan result counts as accepted when it is OK and carries an intent; no URI is stored on
     * this path.
     */
    private fun handleScanResults(resultCode: Int, intent: Intent?): Boolean {
        return resultCode == Activity.RESULT_OK && intent != null
    }

    /**
     * A cancelled or empty result returns false without a message. A file whose type is neither
     * image nor PDF raises an unreported "Unsupported format" error. An accepted result stores the
     * URI and MIME type in the view model; for example, a gallery PNG stores "image/png", which
     * later yields the extension "png".
     */
    private fun setupUploadUri(resultCode: Int, resultIntent: Intent?, useContentResolver: Boolean = true, cameraUsed: Boolean = false): Boolean {
        val resultURI = resultIntent?.data

        // The type is an empty string when no URI came back, so the validity check below fails for
        // it.
        var fileType = (if (cameraUsed) "image/jpeg" else resultURI?.let { contentResolver.getType(it) }).orEmpty()

        val fileTypeIsValid = fileType.contains("image/") || fileType.contains("application/pdf")

        var successfullyUploaded = false
        if (resultCode == Activity.RESULT_OK && resultIntent != null && resultURI != null) {
            if (fileTypeIsValid) {
                Log.d(TAG, "Returning from Camera or Gallery")
                val resultData = resultIntent.data!!
                Log.d(TAG, "Intent Data => $resultData")
                getViewModel().documentURI.value = resultURI
                getViewModel().documentMimeType = (
                        if (cameraUsed) "image/jpeg"
                        else if (useContentResolver) contentResolver.getType(resultURI) ?: "image/jpeg"
                        else "image/*")
                successfullyUploaded = true
            } else {
                getViewModel().handleError(SamaritanErrorBuilder()
                        .setDisplayMessage("Unsupported format")
                        .setMessage("Unsupported format")
                        .setShouldReport(false)
                        .build())
            }
        }

        return successfullyUploaded
    }

}
