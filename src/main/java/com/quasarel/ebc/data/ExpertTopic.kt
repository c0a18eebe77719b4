package com.quasarel.ebc.data

/**
 * A topic a person is listed as an expert in.
 */
data class ExpertTopic(
        val id: Long,
        val name: String
)
