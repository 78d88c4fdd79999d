/*
 * Declares two methods: one takes a buffered source and a MIME type and returns a boolean, the
 * other takes a bitmap pool, source, size, options and a Continuation and returns Object.
 */
package coil.image;

import coil.bitmap.BitmapPool;
import coil.decode.Options;
import coil.size.Size;

import kotlin.coroutines.Continuation;

import okio.BufferedSource;

public interface i_2 {

    boolean b(BufferedSource source, String mimeType);
    Object a(BitmapPool bitmapPool, BufferedSource source, Size size, Options options, Continuation continuation);

}
