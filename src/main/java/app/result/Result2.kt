package app.result

/**
 * The outcome of an action, which might fail.
 */
sealed class Result2 {

    /**
     * Success takes a non-null Any, so a successful result can never hold null.
     */
    companion object {
        // Create failure types
        fun failure(ex: Exception): Failure {
            return Failure(ex)
        }
    }

    /**
     * A successful result, contains the return value of an action
     * @param value The return value
     */
    class Success(val value: Any): Result2() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Equality goes by value, and a Success never equals a Failure.
            if (other !is Success) return false
            return value == other.value
        }

        /**
         * Returns hashcode of [value]
         */
        override fun hashCode(): Int {
            // Matches equals, so equal results hash alike.
            return value.hashCode()
        }

        override fun toString(): String {
            return "[Success: $value]"
        }
    }

    /**
     * A failure, contains an exception that was thrown
     * @param error The encountered exception
     */
    class Failure(val error: Exception): Result2() {
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Failure) return false
            // Exceptions usually don't override equals, so two Failures are normally equal only
            // when they share the same exception instance.
            return error == other.error
        }

        /**
         * Returns hashcode of [error]
         */
        override fun hashCode(): Int {
            return error.hashCode()
        }

        override fun toString(): String {
            return "[Failure: $error]"
        }
    }
}
