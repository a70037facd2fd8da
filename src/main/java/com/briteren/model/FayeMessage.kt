package com.briteren.model

/** One Faye event as posted on the bus: its FayeBusEvent name, the channel and the message text. */
data class FayeMessage(val type: String, val channel: String?, val message: String?)
