/*
 * JSON model for one library's attribution, where nullable fields may be absent.
 */
package com.quasarel.opensourceattributionui

data class Attribution(
    val project: String,
    val description: String?,
    val version: String?,
    val developers: List<String>,
    val url: String?,
    val year: String?,
    val licenses: List<License>
)
