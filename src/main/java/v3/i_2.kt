/*
 * Top-level Int and Long helpers. f and g clamp a value into [minimum, maximum]. h and i build a_2
 * progressions through a_2.h.a. j builds a c_2 that excludes its upper end. b and c return the
 * larger of two values, and d and e return the smaller.
 */
package v3

public fun Int.f(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    // For example, 15.f(0, 10) gives 10, -3.f(0, 10) gives 0, and 5.f(0, 10) gives 5.
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}

public fun Long.g(minimumValue: Long, maximumValue: Long): Long {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}


public infix fun Int.h(to: Int): a_2 {
    // Passes a step of -1.
    return a_2.h.a(this, to, -1)
}

public fun a_2.i(step: Int): a_2 {
    h_2.a(step > 0, step)
    // The given step keeps the direction of the receiver: it is negated when c() is not positive.
    return a_2.h.a(this.a(), this.b(), if (this.c() > 0) step else -step)
}

public infix fun Int.j(to: Int): c_2 {
    // to - 1 would overflow when to is Int.MIN_VALUE, so the shared empty range is returned
    // instead. For example, 0.j(3) gives 0..2.
    if (to <= Int.MIN_VALUE) return c_2.a()
    return c_2(this, to - 1)
}

public fun b(a: Int, b: Int): Int {
    // When a and b are equal, a is returned. The min and max helpers below follow the same rule.
    return if (a >= b) a else b
}

public fun c(a: Long, b: Long): Long {
    return if (a >= b) a else b
}

public fun d(a: Int, b: Int): Int {
    return if (a <= b) a else b
}

public fun e(a: Long, b: Long): Long {
    return if (a <= b) a else b
}
