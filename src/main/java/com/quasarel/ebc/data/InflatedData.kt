/*
 * Holds nullable detail lists and texts; Gson fills contributors from the JSON key contributor and
 * the other fields by their own names.
 */
package com.quasarel.ebc.data

import com.google.gson.annotations.SerializedName

data class InflatedData(
    @SerializedName("contributor")
    val contributors: List<Contributor>?,
    val experts: List<Contributor>?,
    val duration: String?,
    val expectedWhatIsToBe: String?,
    val bulletPoints: List<BulletItem>?,
    val overview: String?,
    val benefits: String?
) {
    companion object
}
