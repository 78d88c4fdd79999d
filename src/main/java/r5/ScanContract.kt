package r5

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.ScanOptions

/**
 * The SDK's QR code scanner, on zxing-android-embedded's scanner activity. It is launched with
 * null, scans QR codes only and sorts the outcome into the cases of ScanResult. A missing camera
 * permission comes back as PermissionDenied instead of the library's dialog.
 */
class ScanContract : ActivityResultContract<Unit?, ScanResult>() {
    private val scanner = com.journeyapps.barcodescanner.ScanContract()

    override fun createIntent(context: Context, input: Unit?): Intent = scanner.createIntent(
        context,
        ScanOptions().setDesiredBarcodeFormats(ScanOptions.QR_CODE)
            .addExtra(Intents.Scan.SHOW_MISSING_CAMERA_PERMISSION_DIALOG, false)
    )

    override fun parseResult(resultCode: Int, intent: Intent?): ScanResult = try {
        val result = scanner.parseResult(resultCode, intent)
        when {
            result.contents != null -> ScanResult.Success(
                Result(result.contents, result.rawBytes, null, BarcodeFormat.valueOf(result.formatName))
            )
            intent?.getBooleanExtra(Intents.Scan.MISSING_CAMERA_PERMISSION, false) == true -> ScanResult.PermissionDenied
            else -> ScanResult.Cancelled
        }
    } catch (e: Exception) {
        ScanResult.Error(e)
    }
}

sealed class ScanResult {
    class Success(val content: Result) : ScanResult()
    object Cancelled : ScanResult()
    object PermissionDenied : ScanResult()
    class Error(val exception: Exception) : ScanResult()
}
