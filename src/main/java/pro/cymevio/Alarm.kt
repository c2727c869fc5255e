package pro.cymevio

/**
 * Changing hour changes equals and hashCode, so never mutate while hashed.
 */
data class Alarm (private var hour: Int, private val minute: Int) {
    fun getHour() = hour
    fun getMinute() = minute
    fun setHour(hour: Int) { this.hour = hour }
}
