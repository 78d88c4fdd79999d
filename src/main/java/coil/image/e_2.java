/*
 * Declares four constants, MEMORY_CACHE, MEMORY, DISK and NETWORK, with ordinals 0 to 3.
 */
package coil.image;

public enum e_2 {
    MEMORY_CACHE,
    MEMORY,
    DISK,
    NETWORK
}
