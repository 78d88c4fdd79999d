package coil.image;

import coil.size.Size;

import kotlin.coroutines.Continuation;

import okio.BufferedSource;

public interface i_2 {

    boolean b(BufferedSource source, String mimeType);
    /**
     * The Continuation parameter and Object return follow the Kotlin suspend-function calling
     * convention.
     */
    Object a(k0.a_2 bitmapPool, BufferedSource source, Size size, o_2 options, Continuation continuation);

}
