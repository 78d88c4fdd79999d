/*
 * Value object holding a barcode-format bit mask and an executor, built through Builder. equals
 * and hashCode both use the mask and the executor.
 */
package barcode;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

public class BarcodeScannerOptions
{
    private final int formats;
    private final Executor executor;

    private BarcodeScannerOptions(int formats, Executor executor) {
        this.formats = formats;
        this.executor = executor;
    }

    public final int getFormats()
    {
        return this.formats;
    }

    public final Executor getExecutor()
    {
        return this.executor;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == this) {
            return true;
        }
        if (!(object instanceof BarcodeScannerOptions)) {
            return false;
        }
        BarcodeScannerOptions barcodescanneroptions = (BarcodeScannerOptions)object;
        // Executors are compared with Objects.equal, so two null executors count as equal.
        return formats == barcodescanneroptions.formats && Objects.equal(executor, barcodescanneroptions.executor);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(Integer.valueOf(formats), executor);
    }

    public static class Builder
    {

        private Executor executor;
        private int formats = 0;

        /**
         * Each call replaces any earlier mask: the first argument is assigned and the rest are
         * OR-ed in. For example, 1, 2 and 16 give 19, and a repeated format leaves the mask
         * unchanged.
         */
        public Builder setBarcodeFormats(int i, int... ai)
        {
            formats = i;
            // An explicit null varargs array is skipped, so the mask is just i.
            if (ai != null)
            {
                int k = ai.length;
                for (int l = 0; l < k; l++)
                {
                    int j = ai[l];
                    formats = j | formats;
                }

            }
            return this;
        }

        public BarcodeScannerOptions build()
        {
            return new BarcodeScannerOptions(formats, executor);
        }
    }

}
