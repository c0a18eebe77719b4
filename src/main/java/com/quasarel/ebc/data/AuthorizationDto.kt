package com.quasarel.ebc.data

// Data class representing the Authorization DTO, containing access and refresh tokens, and user information
data class AuthorizationDto(
    val accessToken: String,  // Access token used for authentication
    val refreshToken: String,  // Refresh token used to obtain a new access token
    val user: UserDto  // User information associated with the authorization
)
