/*
 * Supplies only a log tag, the object's simple class name.
 */
package app.general

object GeneralRepository {
    val TAG: String = GeneralRepository::class.java.simpleName
}
