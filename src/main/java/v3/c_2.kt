/*
 * An Int range of step 1 with inclusive bounds a() and b(). It is empty when a() is greater than
 * b(). All empty ranges are equal to each other and hash to -1.
 */
package v3

public class c_2(start: Int, endInclusive: Int) : a_2(start, endInclusive, 1) {
    fun h(): Int? = a()

    fun g(): Int? = b()

    fun f(value: Int): Boolean = a() <= value && value <= b()

    override fun isEmpty(): Boolean = a() > b()

    override fun equals(other: Any?): Boolean =
        other is c_2 && (isEmpty() && other.isEmpty() ||
                a() == other.a() && b() == other.b())

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * a() + b()

    override fun toString(): String = "${a()}..${b()}"

    companion object {

        /**
         * c_2(1, 0) is empty because 1 is greater than 0. a() returns this one shared instance.
         */
        private val j: c_2 = c_2(1, 0)

        fun a(): c_2 = j
    }
}
