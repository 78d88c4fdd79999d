package barcode;

import com.google.android.gms.common.internal.Preconditions;

import com.google.mlkit.common.sdkinternal.MlKitContext;
import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;
import com.google.mlkit.vision.barcode.internal.zzg;

/**
 * Creates {@link BarcodeScanner} instances with the given options.
 */
public abstract class BarcodeScanning
{

    public static BarcodeScanner getClient(BarcodeScannerOptions options)
    {
        // Null options throw NullPointerException with this message before any lookup.
        Preconditions.checkNotNull(options,
                "You must provide a valid BarcodeScannerOptions.");
        // Looked up by its class in the shared MlKitContext and given the options.
        zzg scannerFactory
                = MlKitContext
                .getInstance()
                .get(zzg.class);
        return scannerFactory.zzb(options);
    }

}
