/*
 * Chooses a move for a computer-controlled player on a grid of Hex rows. run gathers every hex the
 * player owns and turns each adjacent free hex into a plain move. Each free hex returned by
 * findSecNeighborsIn becomes a jump. Every candidate is scored through getScoreTo, and one is
 * picked at random among those sharing the highest score. The grid is then rewritten through
 * mutate, with the target claimed and surrounding enemies converted. Apart from the tryAvoidJump
 * flag nothing persists between calls, and null means no move exists.
 */
package dev.rennolor.hexo.computer

import dev.rennolor.hexo.game.ext.countAlliesOf
import dev.rennolor.hexo.game.ext.countEnemiesOf
import dev.rennolor.hexo.game.ext.findEnemiesIn
import dev.rennolor.hexo.game.ext.findNeighborsIn
import dev.rennolor.hexo.game.ext.findSecNeighborsIn
import dev.rennolor.hexo.game.ext.mutate
import dev.rennolor.hexo.game.models.ComputerTurn
import dev.rennolor.hexo.game.models.Hex
import dev.rennolor.hexo.game.models.Opportunity
import dev.rennolor.hexo.game.models.ProcessedOpportunity
import dev.rennolor.hexo.player.model.Player

/**
 * tryAvoidJump takes a fixed 5 off every jump score, so plain moves win close contests against
 * jumps.
 */
class EchoComputer(private val tryAvoidJump: Boolean) : Computer {

    /**
     * Turns an Opportunity into a ProcessedOpportunity that keeps the same jump flag, origin and
     * target and adds an integer score, where higher is better.
     */
    private fun getScoreTo(
        turn: Int,
        opportunity: Opportunity
    ): ProcessedOpportunity {
        // Jump score: minus 1 while turn is below 2, minus 5 if tryAvoidJump is set, plus
        // targetGain minus originValue. Here originValue is the ally count around the hex being
        // vacated. Example: turn 1, tryAvoidJump true, targetGain 3 and originValue 2 give 0 - 1 -
        // 5 + 1 = -5.
        val score = if (opportunity.jump) {
            0 -
                (if (turn < 2) 1 else 0) -
                (if (tryAvoidJump) 5 else 0) +
                (opportunity.targetGain - opportunity.originValue)
        } else {
            // Plain-move score is the allies around the target plus twice its enemies, so captures
            // count double. Example: targetValue 2 and targetGain 1 give 2 + 2 = 4, which beats
            // the jump example above.
            0 +
                opportunity.targetValue +
                (opportunity.targetGain * 2)
        }

        return ProcessedOpportunity(opportunity.jump, opportunity.origin, opportunity.target, score)
    }

    override fun run(
        turn: Int,
        player: Player,
        hexagons: List<List<Hex>>,
        deltaScore: Int
    ): ComputerTurn? {
        // Flattens the rows and keeps only hexes owned by player; these are the origins for every
        // candidate move.
        val myHexagons = hexagons
            .flatten()
            .filter {
                it?.owner == player
            }.filterNotNull()

        if (myHexagons.isNotEmpty()) {
            val myOpportunities = myHexagons.map { selectedHex ->
                val neighbors = selectedHex.findNeighborsIn(hexagons)
                // Non-null here, because the filter above kept only hexes whose owner equals
                // player.
                val owner = selectedHex.owner!!
                // Each free neighbour becomes a plain-move candidate; the origin values stay 0
                // because a plain move does not vacate the origin.
                neighbors
                    .filter {
                        it.owner == null
                    }
                    .map { freeField ->
                        Opportunity(
                            jump = false,
                            origin = selectedHex,
                            target = freeField,
                            originValue = 0,
                            originGain = 0,
                            targetValue = freeField.countAlliesOf(owner, hexagons),
                            targetGain = freeField.countEnemiesOf(owner, hexagons)
                        )
                    }
            }.flatten()

            // For jumps, originValue and originGain describe the hex left behind; originGain stays
            // 0 when the origin has no allies.
            val myJumpOpportunities = myHexagons.map { selectedHex ->
                val owner = selectedHex.owner!!
                val originValue = selectedHex.countAlliesOf(owner, hexagons)
                val originGain = if (originValue > 0) {
                    selectedHex.countEnemiesOf(
                        owner,
                        hexagons
                    )
                } else {
                    0
                }
                // Free hexes from findSecNeighborsIn become jump targets, and all of them share
                // this origin's counts.
                selectedHex.findSecNeighborsIn(hexagons)
                    .filter {
                        it.owner == null
                    }.map { freeField ->
                        Opportunity(
                            jump = true,
                            origin = selectedHex,
                            target = freeField,
                            originValue = originValue,
                            originGain = originGain,
                            targetValue = freeField.countAlliesOf(owner, hexagons),
                            targetGain = freeField.countEnemiesOf(owner, hexagons)
                        )
                    }
            }.flatten()

            // Plain moves come first, then jumps; if both lists are empty no move is possible and
            // run falls through to null.
            val opportunities = myOpportunities + myJumpOpportunities

            if (opportunities.isNotEmpty()) {
                val processedOpportunities = opportunities.map {
                    getScoreTo(turn, it)
                }

                // Find the best score to move.
                val topOpportunity = processedOpportunities.maxByOrNull {
                    it.score
                }

                // Every candidate matching the top score is kept and the list is shuffled, so
                // equal moves are picked at random and repeated calls on the same grid may differ.
                topOpportunity?.let { maxScoreOpportunity ->
                    val bestOpportunities = processedOpportunities
                        .filter {
                            it.score == maxScoreOpportunity.score
                        }

                    val selectedOpportunity = bestOpportunities.shuffled().firstOrNull()
                    selectedOpportunity?.let { bestOpportunity ->
                        return if (bestOpportunity.jump) {
                            // A jump relocates the piece: the target is claimed by player and the
                            // origin is emptied by copying it with owner null.
                            val targetField = bestOpportunity.target.copy(owner = player)
                            val originField = bestOpportunity.origin.copy(owner = null)
                            // Enemies found around the new target are copied with owner set to
                            // player, which converts them.
                            val enemies =
                                targetField.findEnemiesIn(hexagons)
                                    .map {
                                        it.copy(owner = player)
                                    }

                            // The converted enemies, the target and the emptied origin go to
                            // mutate together; ComputerTurn receives the origin, the resulting
                            // grid and the number of converted hexes.
                            val mutatedHexagons = hexagons.mutate(enemies + targetField + originField)
                            ComputerTurn(
                                originField,
                                mutatedHexagons,
                                enemies.size
                            )
                        } else {
                            // A plain move leaves the origin hex as it was and only claims the
                            // target.
                            val targetField = bestOpportunity.target.copy(owner = player)
                            val originField = bestOpportunity.origin
                            val enemies =
                                targetField.findEnemiesIn(hexagons)
                                    .map { enemy ->
                                        enemy.copy(owner = player)
                                    }

                            // Only the target and converted enemies are passed to mutate, so
                            // player keeps the origin.
                            val mutatedHexagons = hexagons.mutate(enemies + targetField)
                            ComputerTurn(
                                originField,
                                mutatedHexagons,
                                enemies.size
                            )
                        }
                    }
                }
            }
        }

        // Reached when player owns no hexes or has no free target in range.
        return null
    }
}
