/*
 * Wraps a character grid with an achievement id and rotation flag, overriding equality to compare
 * the grid's contents.
 */
package dev.rennolor.hexo.game.models

data class LevelMap(
    val map: Array<CharArray>,
    val achievementId: Int,
    val rotate90: Boolean = false,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as LevelMap

        // achievementId takes no part in equality or hashing.
        if (!map.contentDeepEquals(other.map)) return false
        if (rotate90 != other.rotate90) return false

        return true
    }

    override fun hashCode(): Int {
        return map.contentDeepHashCode() * 31 + rotate90.hashCode()
    }
}
