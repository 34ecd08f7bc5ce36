package com.facebook

/** A Facebook OpenID Connect token, as the raw JWT string. */
class AuthenticationToken(val token: String)
