/**
 * Stand-in for androidx room-rxjava2's EmptyResultSetException (not served here): what a
 * generated single-row query for a Single throws when no row matches.
 */
package androidx.room

class EmptyResultSetException(message: String) : RuntimeException(message)
