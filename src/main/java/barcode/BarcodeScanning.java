package barcode;

import com.google.android.gms.common.internal.Preconditions;

import components.ComponentRegistry;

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
        // Looked up by its class in the shared ComponentRegistry and given the options.
        com.google.mlkit.vision.barcode.internal.d_2 scannerFactory
                = (com.google.mlkit.vision.barcode.internal.d_2) ComponentRegistry
                .getInstance()
                .get(com.google.mlkit.vision.barcode.internal.d_2.class);
        return scannerFactory.a(options);
    }

}
