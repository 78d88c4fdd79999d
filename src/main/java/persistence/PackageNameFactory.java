package persistence;

import android.content.Context;
import o1.b_2;
import o1.d_2;
import y5.a_2;

public final class PackageNameFactory implements b_2 {
    private final a_2 contextProvider;

    public PackageNameFactory(a_2 contextProvider) {
        this.contextProvider = contextProvider;
    }

    public static PackageNameFactory create(a_2 contextProvider) {
        return new PackageNameFactory(contextProvider);
    }

    public static String provide(Context context) {
        // The package name goes through d_2.c along with a message that a non-@Nullable method
        // cannot return null.
        return d_2.c(AppModule.providePackageName(context), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public String get() {
        return provide((Context) contextProvider.get());
    }
}
