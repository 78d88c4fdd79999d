/*
 * Helpers for images, HTML text and toasts. The image path runs from fixRotation, which undoes
 * EXIF rotation, to resizeAndCompressImageBeforeSend. That function scales the bitmap so its
 * longer side is 1000 px, center-crops it to 350×350 through cropCenter, and lowers the JPEG
 * quality until the data is under 700 KiB. It returns the bytes as Base64.
 */
package com.zenrania.sdk.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.util.Base64
import android.util.Log
import android.widget.Toast

import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayOutputStream

import kotlin.math.min
import kotlin.math.roundToInt

// Rotates the bitmap according to the EXIF orientation of the image at uri; null if it can't be read.
fun Bitmap.fixRotation(uri: Uri, context: Context): Bitmap? {
    val ei: ExifInterface = try {
        // A null stream from the resolver ends with null, the same as a read failure.
        val `is` = context.contentResolver.openInputStream(uri) ?: return null
        `is`.use { ExifInterface(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        return null
    }

    val orientation: Int =
        ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)

    // Mirrored, undefined and normal orientations return the same bitmap unchanged. Only the three
    // pure rotations build a new one.
    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(270f)
        else -> this
    }
}

fun fromHtml(html: CharSequence): Spanned {
    // Copies the CharSequence into a String, which Html.fromHtml takes.
    val sb = StringBuilder(html.length).apply { append(html) }
    // API 24 and newer use compact mode. Older versions fall back to the single-argument overload.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        Html.fromHtml(sb.toString(), Html.FROM_HTML_MODE_COMPACT)
    } else {
        Html.fromHtml(sb.toString())
    }
}

fun resizeAndCompressImageBeforeSend(bitmap: Bitmap): String {
    val maxSide = 1000f
    // The smaller scale wins, so the whole image fits in 1000×1000. For example, 4000×3000 gives
    // min(0.25, 0.333) = 0.25, which is 1000×750. Smaller images are scaled up: 500×400 gives a
    // ratio of 2, which is 1000×800.
    val ratio = min (maxSide / bitmap.width,  maxSide / bitmap.height)
    val resizedBitmap = Bitmap.createScaledBitmap(bitmap, (bitmap.width * ratio).roundToInt(), (bitmap.height * ratio).roundToInt(), false)
    val croppedBitmap = cropCenter(resizedBitmap)
    var quality = 100
    val maxSizeInBytes = 700 * 1024

    // Lowers the JPEG quality until the encoded image is below the size limit.
    var byteArray: ByteArray
    do {
        val stream = ByteArrayOutputStream()
        croppedBitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream)
        byteArray = stream.toByteArray()
        // Quality falls by 20 each pass: 100, 80, 60 and so on.
        quality -= 20
    } while (byteArray.size >= maxSizeInBytes)
    // Base64.DEFAULT inserts line breaks into the output.
    return Base64.encodeToString(byteArray, Base64.DEFAULT)
}

fun Bitmap.rotateImage(angle: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(angle) }
    // With a rotation matrix the result is a new bitmap, and 90 or 270 degrees swap its width and
    // height. filter=true smooths the resampling.
    return Bitmap.createBitmap(this, 0, 0, this.width, this.height, matrix, true)
}

fun cropCenter(bmp: Bitmap): Bitmap {
    Log.e("Hello","thumbnail extraction")
    // Scales the bitmap and crops it from the center to exactly 350×350.
    return ThumbnailUtils.extractThumbnail(bmp, 350, 350)

}

/**
 * The String and resource-id overloads differ only in the type of msg. The Long versions use
 * LENGTH_LONG.
 */
fun Context.showLongToast(msg : String){
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
fun Context.showToast(msg : String){
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
fun Context.showLongToast(msg : Int){
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}
fun Context.showToast(msg : Int){
    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
}
