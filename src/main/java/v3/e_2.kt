/*
 * Walks Longs from first to last in steps of e. g tells whether any value remains, and h holds the
 * next value to return.
 */
package v3

import g3.z_2

class e_2(first: Long, last: Long, private val e: Long) : z_2() {
        private val f = last
        /**
         * With a positive step, first 1 and last 3 give values; first 3 and last 1 give none. A
         * negative step reverses the test.
         */
        private var g: Boolean = if (e > 0) first <= last else first >= last
        private var h = if (g) first else f

        override fun hasNext(): Boolean = g

        override fun nextLong(): Long {
            val value = h
            // h must reach f exactly by whole steps. Then f is returned once, g turns false, and
            // the next call throws.
            if (value == f) {
                if (!g) throw kotlin.NoSuchElementException()
                g = false
            } else {
                h += e
            }
            return value
        }
    }
