/*
 * Holds an alarm's hour and minute; only the hour can be reassigned.
 */
package pro.cymevio

data class Alarm (var hour: Int, val minute: Int)
