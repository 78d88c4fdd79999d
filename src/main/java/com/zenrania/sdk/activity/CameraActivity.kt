/*
 * Shows a back-camera preview and saves one still photo to a file in app-private storage,
 * returning RESULT_OK once it is written. onCreate requests the camera provider asynchronously;
 * when it is ready on the main thread, bindPreview builds the preview and capture use cases, crops
 * them to the preview view's viewport, and binds them to this activity's lifecycle, which also
 * wires the photo button. A display listener keeps capture rotation current. onDestroy shuts down
 * the single-thread executor used for save callbacks and unregisters that listener.
 */
package com.zenrania.sdk.activity

import android.app.Activity
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCaseGroup
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zenrania.sdk.R
import com.google.common.util.concurrent.ListenableFuture
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraActivity : AppCompatActivity() {
    private lateinit var cameraProviderFuture : ListenableFuture<ProcessCameraProvider>
    private var imageCapture : ImageCapture? = null
    /**
     * Thread for takePicture save callbacks; created in onCreate and shut down in onDestroy, which
     * the !! in the click handler relies on.
     */
    private var cameraExecutors: ExecutorService? = null

    private val displayManager by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }

    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        // Updating targetRotation orients later captures to the display's current rotation; the
        // preview itself is handled by PreviewView.
        override fun onDisplayChanged(displayId: Int) {
            findViewById<ConstraintLayout>(R.id.container)?.let { view ->
                Log.e("hello", "Rotation changed: ${view.display.rotation}")
                imageCapture?.targetRotation = view.display.rotation
            }
        }
    }

    private fun bindPreview(cameraProvider : ProcessCameraProvider) {
        // Registered only once the provider is ready, and unregistered in onDestroy.
        displayManager.registerDisplayListener(displayListener, null)
        var preview : Preview = Preview.Builder().build()
        var cameraSelector : CameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView)?.surfaceProvider)

        imageCapture = ImageCapture.Builder()
            .setTargetRotation(findViewById<ConstraintLayout>(R.id.container)!!.display.rotation)
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .build()

        val viewPort = findViewById<PreviewView>(R.id.previewView)?.viewPort

        // When the view reports no viewport, nothing is bound and the photo button never gets a
        // click listener.
        var useCaseGroup = if (viewPort != null) {
            UseCaseGroup.Builder()
                .addUseCase(preview)
                .addUseCase(imageCapture!!)
                .setViewPort(viewPort)
                .build()
        } else null

        if (useCaseGroup != null) {
            bindToLiveCycle(cameraProvider, cameraSelector, useCaseGroup)
        }
    }

    private fun bindToLiveCycle(cameraProvider: ProcessCameraProvider, cameraSelector: CameraSelector, useCaseGroup: UseCaseGroup) {
        cameraProvider.bindToLifecycle(this, cameraSelector, useCaseGroup)

        findViewById<AppCompatButton>(R.id.takePhoto)?.setOnClickListener {
            // Every capture overwrites this same file, and the result carries no path, so callers
            // must read it by this name.
            val file = File(filesDir, "cameraimage.jpg")
            val outputOptions = ImageCapture.OutputFileOptions.Builder(file).build()
            // The callbacks run on the executor thread rather than the main thread, so setResult
            // and finish are called from there.
            imageCapture?.takePicture(outputOptions, cameraExecutors!!, object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                // On failure the activity stays open, so the user can press the button again.
                override fun onError(error: ImageCaptureException) {
                    Log.e("Heelo", "Image capture failed")
                }

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)
        cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraExecutors = Executors.newSingleThreadExecutor()

        // Runs on the main executor because bindToLifecycle must be called on the main thread; the
        // isDestroyed check skips binding when the activity closed before the provider arrived.
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get() as ProcessCameraProvider
            if (!isDestroyed) bindPreview(cameraProvider)
        }, ContextCompat.getMainExecutor(this))

        // Finishing without setResult leaves the caller with the default RESULT_CANCELED.
        findViewById<AppCompatButton>(R.id.cancel)?.setOnClickListener {
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cameraExecutors?.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
    }
}
