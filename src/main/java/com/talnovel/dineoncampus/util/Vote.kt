/*
 * Direction of a vote, either up or down.
 */
package com.talnovel.dineoncampus.util

enum class Vote {
    UPVOTE, DOWNVOTE
}
