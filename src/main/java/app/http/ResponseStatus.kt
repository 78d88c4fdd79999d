package app.http

/**
 * Integer division keeps the hundreds digit, e.g. 302 / 100 == 3.
 */
inline fun HttpResponse.isStatusRedirection(): Boolean {
    return this.code / 100 == 3
}

inline fun HttpResponse.isClientError(): Boolean {
    return this.code / 100 == 4
}

inline fun HttpResponse.isServerError(): Boolean {
    return this.code / 100 == 5
}
