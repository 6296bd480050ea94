/*
 * Marks whether a song is playing now or queued next.
 */
package com.talnovel.dineoncampus.rockbot

enum class RockbotSongMode {
    NOW_PLAYING, COMING_NEXT
}
