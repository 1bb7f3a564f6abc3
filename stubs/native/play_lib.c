/*
 * Stand-in for the native library libplay-lib (no source). RaopServer loads it next to
 * libairplay_lib but calls none of its functions, so it is empty.
 */
