package com.facebook.login

import com.facebook.AccessToken
import com.facebook.AuthenticationToken

/**
 * Contains the result of a login request.
 *
 * @property accessToken a new access token.
 * @property authenticationToken an authentication token.
 * @property recentlyGrantedPermissions List of string of recently granted permissions.
 * @property recentlyDeniedPermissions List of recently denied permissions
 * @constructor Creates a new LoginResult object.
 */
data class LoginResult
    @JvmOverloads
    constructor(
        val accessToken: AccessToken,
        val authenticationToken: AuthenticationToken? = null,
        val recentlyGrantedPermissions: Set<String>,
        val recentlyDeniedPermissions: Set<String>,
    )
