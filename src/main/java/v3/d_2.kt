/*
 * An iterable of Longs built from a start, an end and a step. It rejects a step of zero or
 * Long.MIN_VALUE. It stores the start, the step and an end bound computed by k3.c_2.d, and each
 * iterator() call returns a new e_2 over them.
 */
package v3

import g3.z_2

public open class d_2(start: Long,
    endInclusive: Long,
    step: Long) : Iterable<Long> {
    private val e: Long
    private val f: Long
    private val g: Long

    init {
        if (step == 0L) throw IllegalArgumentException("Step must be non-zero.")
        if (step == Long.MIN_VALUE) throw kotlin.IllegalArgumentException("Step must be greater than Long.MIN_VALUE to avoid overflow on negation.")
        this.e = start
        // The stored end comes from k3.c_2.d, not straight from endInclusive.
        this.f = k3.c_2.d(start, endInclusive, step)
        this.g = step
    }

    fun a(): Long = e

    fun b(): Long = f

    override fun iterator(): z_2 = e_2(e, f, g)


    public companion object
}
