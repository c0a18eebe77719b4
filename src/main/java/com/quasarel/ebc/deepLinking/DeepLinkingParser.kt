/*
 * String extensions that pull an id, event id or category slug out of a link. Each one stops at
 * the first slash, hash or query mark.
 */
package com.quasarel.ebc.deepLinking

fun String?.getResourceTypeID(): String? {
        return this?.substringAfter("company.example/", "")
            ?.split("/")?.let { if (it[0] == "topic") it.drop(2).joinToString("/") else it.joinToString(separator = "/")}
            ?.stripTrailingUrlText()
            .takeUnless{ it.isNullOrBlank() }
}

fun String.getEventId(): String {
    return this.substringAfter("my-wwt/events/", "").stripTrailingUrlText()
}

fun String.getCategorySlug(): String {
    return this.substringAfter("category/", "").stripTrailingUrlText()
}

private fun String.stripTrailingUrlText(): String {
    return this.substringBefore("/").substringBefore("#").substringBefore("?")
}
