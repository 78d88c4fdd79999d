/*
 * Stores the registry passed to its constructor alongside a value that each new holder obtains
 * from zzon.zzb with the key "common".
 */
package app.mlkit;

import com.google.android.gms.internal.mlkit_common.zzoc;
import com.google.android.gms.internal.mlkit_common.zzon;

import components.ComponentRegistry;

public final class MlKitCommonHolder {

   private final ComponentRegistry options;
   private final zzoc commonInstance = zzon.zzb("common");

   public MlKitCommonHolder(ComponentRegistry options) {
      this.options = options;
   }

}
