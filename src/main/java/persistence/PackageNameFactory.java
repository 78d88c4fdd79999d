/*
 * Supplies a String by passing a Context from a Provider to AppModule.providePackageName. get()
 * resolves the context on each call, and provide does the null check, so a null result throws
 * NullPointerException instead of reaching the caller.
 */
package persistence;

import android.content.Context;
import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class PackageNameFactory implements Factory {
    private final Provider contextProvider;

    public PackageNameFactory(Provider contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * Static equivalent of the constructor.
     */
    public static PackageNameFactory create(Provider contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String provide(Context context) {
        // The package name goes through Preconditions.checkNotNull along with a message that a non-@Nullable method
        // cannot return null.
        return Preconditions.checkNotNull(AppModule.providePackageName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provide((Context) contextProvider.get());
    }
}
