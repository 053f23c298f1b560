/*
 * A Long range of step 1 built on d_2, with inclusive bounds a() and b(). d tests whether a value
 * lies inside. The range is empty when a() is greater than b(), and all empty ranges are equal.
 */
package v3

public class f_2(start: Long, endInclusive: Long) : d_2(start, endInclusive, 1L) {
    fun d(value: Long): Boolean = a() <= value && value <= b()

    fun isEmpty(): Boolean = a() > b()

    override fun equals(other: Any?): Boolean =
        other is f_2 && (isEmpty() && other.isEmpty() ||
                a() == other.a() && b() == other.b())

    override fun hashCode(): Int =
        if (isEmpty()) -1 else (31 * (a() xor (a() ushr 32)) + (b() xor (b() ushr 32))).toInt()

    override fun toString(): String = "${a()}..${b()}"

    public companion object {
        /** An empty range of values of type Long. */
        private val j: f_2 = f_2(1L, 0L)
    }
}
