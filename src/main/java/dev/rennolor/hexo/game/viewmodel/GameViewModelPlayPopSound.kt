/*
 * Plays count pops, waiting 0, 20, 40 ms and so on before each one, and plays none when count is
 * negative.
 */
package dev.rennolor.hexo.game.viewmodel

import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.delay

suspend fun GameViewModel.playPopSound(count: Int) {
   for (pop in 0 until count.coerceAtLeast(0)) {
       delay(20L * pop)
       soundManager.playPop()
   }
}
