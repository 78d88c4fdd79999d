/*
 * Sealed set of notification payloads, each variant holding only its own fields and a fixed
 * hasAction flag.
 */
package com.zenrania.sdk.model.notifications

sealed class NotificationData {
    /**
     * Fixed per variant: only Message and Referral report false.
     */
    abstract val hasAction : Boolean

    data class TreePlanting(val id: Long) : NotificationData(){
        override val hasAction = true
    }

    data class Donation(val id: Long) : NotificationData(){
        override val hasAction = true
    }

    data class Lottery(val id: Long) : NotificationData(){
        override val hasAction = true
    }

    data class Message(val id: Long) : NotificationData(){
        override val hasAction = false
    }

    data class Challenge(val id: Long) : NotificationData(){
        override val hasAction = true
    }

    /**
     * Every field defaults to null, so any subset of user, post id and comment can be given.
     */
    data class Community(val user: User? = null, val postId: Long? = null, val comment: Comment? = null) : NotificationData(){
        override val hasAction = true

        data class Comment(val id: Long? = null, val comment: String? = null)
        data class User(val firstname: String? = null, val lastname: String? = null, val id: Long? = null)
    }

    /**
     * Holds counts instead of an id.
     */
    data class Referral(val referrals: Int, val rewardQuantity: Int) : NotificationData(){
        override val hasAction = false
    }

    /**
     * Unlike Community.User, these fields have no defaults, so all four must be passed, though
     * each may be null.
     */
    data class Invitee(val firstname: String?, val lastname: String?, val id: Long?, val image: String?) : NotificationData(){
        override val hasAction = true
    }
}
