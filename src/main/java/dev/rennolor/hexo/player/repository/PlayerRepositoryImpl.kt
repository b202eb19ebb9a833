/*
 * Builds five players on demand from a fixed color-to-name map and the stored user preferences.
 * Player 1 takes the stored user color and symbol. Players 2 to 5 take the remaining colors in map
 * order, each with a badge picked once per instance. Colors are recomputed on every call, so
 * changing the main color reassigns the others.
 */
package dev.rennolor.hexo.player.repository

import androidx.annotation.ColorRes
import dev.rennolor.core.preferences.PreferencesRepository
import dev.rennolor.hexo.R
import dev.rennolor.hexo.player.model.Player

class PlayerRepositoryImpl(
    private val badgeRepository: BadgeRepository,
    private val preferencesRepository: PreferencesRepository
) : PlayerRepository {

    /**
     * mapOf keeps insertion order, and that order decides which leftover color each computer
     * player gets.
     */
    private val colors = mapOf(
        R.color.player1 to R.string.blue,
        R.color.player2 to R.string.red,
        R.color.player3 to R.string.green,
        R.color.player4 to R.string.yellow,
        R.color.player5 to R.string.purple
    )
    /**
     * Each badge is picked on first access and then kept for this instance, so a later change to
     * the user's symbol does not pick it again.
     */
    private val player2symbol by lazy { getRandomComputerBadge() }
    private val player3symbol by lazy { getRandomComputerBadge() }
    private val player4symbol by lazy { getRandomComputerBadge() }
    private val player5symbol by lazy { getRandomComputerBadge() }

    override val allPlayerColors: List<Int>
        get() = colors.keys.toList()

    /**
     * Drops the user's color, defaulting to player1, so four entries remain whenever the stored
     * color is one of the map's keys.
     */
    private fun colorsWithoutMain(): Map<Int, Int> {
        val userColor = preferencesRepository.getUserColor(R.color.player1)
        return colors.filterKeys {
            it != userColor
        }
    }

    private fun getRandomBadge(): Int {
        return badgeRepository.badges.random()
    }

    // Computer players only get a badge when the user has chosen one.
    private fun getRandomComputerBadge(): Int {
        return if (preferencesRepository.getUserSymbol() == 0) {
            0
        } else {
            getRandomBadge()
        }
    }

    private fun playerOne(): Player {
        val userColor = preferencesRepository.getUserColor(R.color.player1)
        // If the stored color is not a key, the name falls back to blue while the color stays as
        // stored.
        return Player(1, colors[userColor] ?: R.string.blue, userColor, preferencesRepository.getUserSymbol())
    }

    private fun playerTwo(): Player {
        val otherColor = colorsWithoutMain()
        // For example, with user color player3 the remaining order is player1, player2, player4,
        // player5, so player two gets player1 and the blue name.
        val firstColorKey = otherColor.keys.toList()[0]
        return Player(2, otherColor.getValue(firstColorKey), firstColorKey, player2symbol)
    }

    private fun playerThree(): Player {
        val otherColor = colorsWithoutMain()
        val secondColorKey = otherColor.keys.toList()[1]
        return Player(3, otherColor.getValue(secondColorKey), secondColorKey, player3symbol)
    }

    private fun playerFour(): Player {
        val otherColor = colorsWithoutMain()
        val thirdColorKey = otherColor.keys.toList()[2]
        return Player(4, otherColor.getValue(thirdColorKey), thirdColorKey, player4symbol)
    }

    private fun playerFive(): Player {
        val otherColor = colorsWithoutMain()
        val fourthColorKey = otherColor.keys.toList()[3]
        return Player(5, otherColor.getValue(fourthColorKey), fourthColorKey, player5symbol)
    }

    /**
     * Only stores the color, and the players are rebuilt from it on the next lookup.
     */
    override fun setMainColor(@ColorRes color: Int) {
        preferencesRepository.setUserColor(color)
    }

    override fun getMainPlayer(): Player = playerOne()

    /**
     * Ids outside 1 to 5 return null.
     */
    override fun getPlayerById(id: Int): Player? {
        return when (id) {
            1 -> playerOne()
            2 -> playerTwo()
            3 -> playerThree()
            4 -> playerFour()
            5 -> playerFive()
            else -> null
        }
    }

    override fun getPlayers(): List<Player> {
        return listOf(
            playerOne(),
            playerTwo(),
            playerThree(),
            playerFour(),
            playerFive()
        )
    }
}
