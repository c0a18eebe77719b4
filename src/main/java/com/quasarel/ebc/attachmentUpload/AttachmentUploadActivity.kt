/*
 * Lets the user pick a document, a gallery image or a new camera photo, name it, and upload it to
 * either an event or an agenda item. Each picker returns through onActivityResult, which hands the
 * chosen Uri to the presenter. The presenter drives the view back through setFileName,
 * showFilePreviewImage, the add-button toggles and the loading indicator. The toolbar action runs
 * confirmUpload, whose confirmation dialog calls onUploadConfirmed to start the upload.
 * finishWithSuccess returns the new attachment's id and name to the caller, and which upload runs
 * depends on the extras set by the two companion intent builders.
 */
package com.quasarel.ebc.attachmentUpload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputLayout
import com.quasarel.ebc.R
import com.quasarel.ebc.analytics.AnalyticsScreen
import com.quasarel.ebc.extensions.gone
import com.quasarel.ebc.extensions.hideKeyboard
import com.quasarel.ebc.extensions.visible
import com.quasarel.ebc.login.SessionManagerContainer
import com.quasarel.ebc.request.RequestActivity
import com.quasarel.ebc.ui.AbstractTextWatcher
import com.quasarel.ebc.ui.loadImage
import com.quasarel.ebc.ui.view.shakeText
import com.quasarel.ebc.util.ResponseManagerFactory
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

class AttachmentUploadActivity : RequestActivity<AttachmentUploadView, AttachmentUploadPresenter>(),
    AttachmentUploadView,
    CancelUploadDialog.CancelUploadListener,
    UploadConfirmationDialog.UploadConfirmationListener {

    /**
     * Target Uri handed to the camera app. It is kept in saved state because the activity may be
     * recreated while the camera is in front, and it is read back when the capture result arrives.
     */
    private var photoURI: Uri? = null


    /**
     * Set only by intentForEvent; when present it takes precedence over agendaItemId in
     * onUploadConfirmed.
     */
    private val eventId: String? by lazy {
        intent.getStringExtra(EVENT_ID_KEY)
    }

    /**
     * Set by both intent builders; confirmUpload shows the confirmation dialog only when it is
     * present.
     */
    private val eventName: String? by lazy {
        intent.getStringExtra(EVENT_NAME_KEY)
    }

    /**
     * Set only by intentForAgendaItem; together with agendaItemName it is echoed back in the
     * success result, so for event uploads both come back null.
     */
    private val agendaItemId: String? by lazy {
        intent.getStringExtra(AGENDA_ITEM_ID_KEY)
    }

    private val agendaItemName: String? by lazy {
        intent.getStringExtra(AGENDA_ITEM_NAME_KEY)
    }


    /**
     * Controls the visibility of the first options-menu item; the presenter then toggles it
     * through showAddButton and hideAddButton.
     */
    private var showAddButton = true

    /**
     * Runs at construction, before onCreate, so the session is read before any view exists.
     */
    init {
        showAddButton = SessionManagerContainer.sessionManager.session.isInternal
    }


    override fun createPresenter(): AttachmentUploadPresenter {
        return AttachmentUploadPresenter()
    }

    override val coordinatorLayoutForSnackbar: CoordinatorLayout get() {
        return findViewById(R.id.activityAttachmentUpload)
    }

    override val screenName: AnalyticsScreen get() {
        return AnalyticsScreen.ATTACHMENT_PREVIEW
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attachment_upload)

        val toolbar: Toolbar = findViewById(R.id.toolbar_gradients)
        setActionBar(R.string.upload_file, toolbar, true, { confirmUpload() }, R.menu.menu_attachment_upload)

        val fileNameEditText = findViewById<EditText>(R.id.fileNameEditText)
        // Clears the blank-name error set by confirmUpload as soon as the user edits the name.
        fileNameEditText.addTextChangedListener(object : AbstractTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                val inputLayout = findViewById<TextInputLayout>(R.id.fileNameInputLayout)
                inputLayout.error = null
            }
        })

        //set up buttons
        val cameraFAB = findViewById<FloatingActionButton>(R.id.cameraButton)
        // May first request the camera permission, in which case the camera opens from
        // onRequestPermissionsResult.
        cameraFAB.setOnClickListener { potentiallyLaunchCamera() }
        val galleryFAB = findViewById<FloatingActionButton>(R.id.galleryButton)
        galleryFAB.setOnClickListener { launchGallery() }
        val fileSelectionFAB = findViewById<FloatingActionButton>(R.id.fileButton)
        fileSelectionFAB.setOnClickListener { launchFileSelection() }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Re-shows the name field and the add button only if the field was visible when state was
        // saved.
        if (savedInstanceState.getBoolean(FILE_INFO_SHOWN_KEY, false)) {
            val textbox = findViewById<TextInputLayout>(R.id.fileNameInputLayout)
            textbox.visible()
            showAddButton()
        }
        photoURI = savedInstanceState.getParcelable(
            PHOTO_URI_KEY
        )
        super.onRestoreInstanceState(savedInstanceState)
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The name field's visibility and the pending camera Uri are saved so
        // onRestoreInstanceState can rebuild both.
        outState.putBoolean(
            FILE_INFO_SHOWN_KEY, findViewById<TextInputLayout>(R.id.fileNameInputLayout).visibility == View.VISIBLE
        )
        outState.putParcelable(
            PHOTO_URI_KEY, photoURI
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The gallery and the document picker return the chosen Uri in data; a RESULT_OK result
        // with no data falls through to super.
        if (resultCode == Activity.RESULT_OK && requestCode == GALLERY_REQUEST_CODE && data?.data != null) {
            presenter.setUri(data.data)
        } else if (resultCode == Activity.RESULT_OK && requestCode == FILE_PICKER_REQUEST_CODE && data?.data != null) {
            presenter.setUri(data.data)
        } else if (resultCode == Activity.RESULT_OK && requestCode == CAMERA_REQUEST_CODE) {
            presenter.setUri(photoURI)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun hideAddButton() {
        showAddButton = false
        invalidateOptionsMenu()
    }


    override fun showAddButton() {
        showAddButton = true
        invalidateOptionsMenu()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Item 0 is the one toggled, and the invalidateOptionsMenu calls in the toggles re-run
        // this method.
        menu.getItem(0).isVisible = showAddButton
        return super.onPrepareOptionsMenu(menu)
    }

    override fun showLoadingIndicator() {
        super.showLoadingIndicator()
        // The blockingFrame view is shown while loading and set to gone again in
        // hideLoadingIndicator.
        findViewById<View>(R.id.blockingFrame).visible()
    }

    override fun hideLoadingIndicator() {
        super.hideLoadingIndicator()
        findViewById<View>(R.id.blockingFrame).gone()
    }

    override fun finishWithSuccess(attachmentId: String, fileName: String) {
        // Detaches the shared response manager's listener before the activity finishes.
        ResponseManagerFactory.responseManager.listener = null

        // The agenda-item extras are copied back so the caller can match the result; they are null
        // for event uploads.
        val intent = Intent()
        intent.putExtra(ATTACHMENT_NAME_KEY, fileName)
        intent.putExtra(ATTACHMENT_ID_KEY, attachmentId)
        intent.putExtra(AGENDA_ITEM_NAME_KEY, agendaItemName)
        intent.putExtra(AGENDA_ITEM_ID_KEY, agendaItemId)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun setFileName(fileName: String) {
        findViewById<EditText>(R.id.fileNameEditText).setText(fileName)
        findViewById<TextInputLayout>(R.id.fileNameInputLayout).visible()
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button takes the same cancel path as the back button.
        return if (item.itemId == android.R.id.home) {
            attemptCancel()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun finishActivity() {
        finish()
    }

    override fun onBackPressed() {
        attemptCancel()
    }

    /**
     * Leaves the decision to the presenter; the dialog itself appears only through
     * showCancelDialog.
     */
    private fun attemptCancel() {
        presenter.showCancelDialog()
    }

    override fun showCancelDialog() {
        CancelUploadDialog.createInstance().show(supportFragmentManager, "UnsavedChangesDialog")
    }

    /**
     * Callback from CancelUploadDialog; the presenter decides what cancelling does.
     */
    override fun onCancelUpload() {
        presenter.cancelUpload()
    }

    private fun launchFileSelection() {
        val intent =
            Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        externalLauncher.launchForResult(this, intent, FILE_PICKER_REQUEST_CODE)
    }

    private fun launchGallery() {
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // If no app handles the pick, the tap does nothing.
        if (intent.resolveActivity(packageManager) != null) {
            externalLauncher.launchForResult(this, intent, GALLERY_REQUEST_CODE)
        }
    }

    private fun confirmUpload() {
        // Focus is cleared first so any edit in progress ends before the name is read.
        hideKeyboard(this)
        findViewById<EditText>(R.id.fileNameEditText).clearFocus()
        val fileName = findViewById<EditText>(R.id.fileNameEditText).text
        // A blank name, such as spaces only, shows an error and shakes the field instead of
        // continuing.
        if (fileName.isNullOrBlank()) {
            findViewById<TextInputLayout>(R.id.fileNameInputLayout)
                .error = "Filename cannot be blank"
            findViewById<TextInputLayout>(R.id.fileNameInputLayout).shakeText()
        } else {
            // Without an event name extra, no confirmation dialog appears and so no upload can
            // start.
            eventName?.let {
                UploadConfirmationDialog.createInstance(eventName = it)
                    .show(supportFragmentManager, "UploadConfirmationDialogFragment")

            }
        }
    }

    override fun onUploadConfirmed() {
        // The lazy properties are copied to locals so the null checks smart-cast them. An event id
        // wins over an agenda item id, and with neither nothing uploads.
        val eventId = eventId
        val agendaItemId = agendaItemId

        if (eventId != null) {
            presenter.uploadFileToEvent(eventId, findViewById<EditText>(R.id.fileNameEditText).text.toString())
        } else if (agendaItemId != null) {
            presenter.uploadFileToAgendaItem(agendaItemId, findViewById<EditText>(R.id.fileNameEditText).text.toString())
        }
    }

    private fun createImageUri(): Uri {
        // The name is IMG_ plus a timestamp to the second, so two captures in the same second
        // share a file. The file is only named here and is written by the camera app.
        val directory = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val fileName = "IMG_$timeStamp.jpg"
        val file = File(directory, fileName)
        // The authority must match a FileProvider declared for this app, and the directory must be
        // covered by its paths, or getUriForFile throws.
        return FileProvider.getUriForFile(this, "com.quasarel.ebc.provider", file)
    }

    override fun showFilePreviewImage(uri: Uri, icon: Int) {
        findViewById<AppCompatImageView>(R.id.uploadAttachmentPreviewImage).loadImage(uri, icon)
    }

    private fun launchCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // photoURI is set only when a camera app exists, just before launch, so onActivityResult
        // reads the Uri of this capture.
        if (intent.resolveActivity(packageManager) != null) {
            photoURI = createImageUri()
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            externalLauncher.launchForResult(this, intent, CAMERA_REQUEST_CODE)
        }
    }

    private fun potentiallyLaunchCamera() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        } else {
            // CAMERA_REQUEST_CODE doubles as the permission request code.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CAMERA_REQUEST_CODE)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Launches the camera whenever the permission is now granted, checking the current state
        // rather than grantResults.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            launchCamera()
        }
    }

    companion object {
        /**
         * Request codes 43, 45 and 46 are distinct so onActivityResult can tell the three pickers
         * apart.
         */
        const val GALLERY_REQUEST_CODE = 46
        const val CAMERA_REQUEST_CODE = 45
        /**
         * Keys for the success result Intent built in finishWithSuccess.
         */
        const val ATTACHMENT_NAME_KEY = "ATTACHMENT_NAME_KEY"
        const val ATTACHMENT_ID_KEY = "ATTACHMENT_ID_KEY"
        const val AGENDA_ITEM_NAME_KEY = "AGENDA_ITEM_NAME_KEY"
        const val AGENDA_ITEM_ID_KEY = "AGENDA_ITEM_ID_KEY"
        /**
         * Key for saved instance state.
         */
        const val FILE_INFO_SHOWN_KEY = "FILE_INFO_SHOWN"
        const val FILE_PICKER_REQUEST_CODE = 43
        const val PHOTO_URI_KEY = "PHOTO_URI"
        const val EVENT_ID_KEY = "EVENT_ID_KEY"
        const val EVENT_NAME_KEY = "EVENT_NAME_KEY"

        /**
         * For event uploads; it carries no agenda-item extras, so onUploadConfirmed takes the
         * event branch.
         */
        fun intentForEvent(context: Context, eventId: String, eventName: String): Intent {
            return Intent(context, AttachmentUploadActivity::class.java).putExtra(EVENT_ID_KEY, eventId)
                .putExtra(EVENT_NAME_KEY, eventName)
        }

        /**
         * For agenda-item uploads; it carries the event name for the confirmation dialog but no
         * event id.
         */
        fun intentForAgendaItem(context: Context, agendaItemId: String, agendaItemName: String, eventName: String): Intent {
            return Intent(context, AttachmentUploadActivity::class.java).putExtra(AGENDA_ITEM_ID_KEY, agendaItemId)
                .putExtra(AGENDA_ITEM_NAME_KEY, agendaItemName)
                .putExtra(EVENT_NAME_KEY, eventName)
        }
    }
}
