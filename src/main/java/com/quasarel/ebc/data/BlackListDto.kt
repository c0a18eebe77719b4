package com.quasarel.ebc.data

// Data class representing the BlackList DTO, containing domain and warning message information
data class BlackListDto(
    val domain: String?,  // The domain that is blacklisted (nullable)
    val warningMessage: String?    // Warning message associated with the blacklisted domain (nullable)
) {
    /**
     * The empty companion lets extension functions be declared as BlackListDto.Companion members.
     */
    companion object
}
