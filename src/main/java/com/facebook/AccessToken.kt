package com.facebook

/** A Facebook access token: the token string, the app it was granted to and the user's id. */
class AccessToken(
    val token: String,
    val applicationId: String,
    val userId: String,
)
