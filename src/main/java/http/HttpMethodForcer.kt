/*
 * Sets a connection's request method, and for PATCH writes the name by reflection into a private
 * method field instead of calling requestMethod.
 */
package http

import app.http.HttpMethod
import java.net.HttpURLConnection

fun HttpURLConnection.forceMethod(method: HttpMethod) {
    when (method) {
        HttpMethod.PATCH -> {
            // If the connection wraps another one in a delegate field, that inner connection is
            // forced first; a missing field leaves it null.
            var delegate: HttpURLConnection? = null
            try {
                val field = javaClass.getDeclaredField("delegate")
                field.isAccessible = true
                delegate = field.get(this) as HttpURLConnection?
            } catch (e: NoSuchFieldException) {
                // Ignored
            }
            delegate?.forceMethod(method)

            // The method field may sit on the class or its direct superclass, so both are tried
            // and absent fields are skipped.
            val classes = arrayOf(javaClass.superclass, javaClass)
            for (clazz in classes) {
                try {
                    val field = clazz.getDeclaredField("method")
                    field.isAccessible = true
                    field.set(this, method.methodName())
                } catch (e: NoSuchFieldException) {
                    // ignored
                }
            }
        }
        else -> {
            requestMethod = method.methodName()
        }
    }
}
