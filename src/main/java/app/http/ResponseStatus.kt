/*
 * Sorts a response by status class: integer division by 100 turns 302 into 3, 404 into 4 and 503
 * into 5.
 */
package app.http

import com.github.kittinunf.fuel.core.Response

inline fun Response.isStatusRedirection(): Boolean {
    return this.statusCode / 100 == 3
}

inline fun Response.isClientError(): Boolean {
    return this.statusCode / 100 == 4
}

inline fun Response.isServerError(): Boolean {
    return this.statusCode / 100 == 5
}
