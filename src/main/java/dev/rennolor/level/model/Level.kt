/*
 * Immutable level record holding an id, a completion value and an active flag, with hand-written
 * copy, destructuring, equality, hashing and text form that all work over exactly those three
 * values, like a data class would.
 */
package dev.rennolor.level.model

class Level(
    val id: Int,
    completed: Int,
    val active: Boolean = false,
) {
    private val completedValue: Int = completed

    val completed: Int
        get() = completedValue

    operator fun component1(): Int = id

    operator fun component2(): Int = completedValue

    operator fun component3(): Boolean = active

    fun copy(
        id: Int = this.id,
        completed: Int = completedValue,
        active: Boolean = this.active,
    ): Level = Level(id, completed, active)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Level) return false
        if (id != other.id) return false
        if (completedValue != other.completedValue) return false
        return active == other.active
    }

    override fun hashCode(): Int {
        // Combines the fields in declaration order with multiplier 31; for id 2, completed 1,
        // active true it gives (2 * 31 + 1) * 31 + 1 = 1954.
        return (id * 31 + completedValue) * 31 + if (active) 1 else 0
    }

    override fun toString(): String {
        return "Level(id=$id, completed=$completedValue, active=$active)"
    }
}
