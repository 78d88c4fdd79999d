/*
 * Scanner contract in which process turns an InputImage into a Task, and close is bound to the
 * ON_DESTROY lifecycle event, so an observed lifecycle closes the scanner on destroy.
 */
package barcode;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.common.api.OptionalModuleApi;
import com.google.android.gms.tasks.Task;

import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;

public interface BarcodeScanner extends Closeable, LifecycleObserver, OptionalModuleApi {

    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();

    Task process(InputImage image);
}
