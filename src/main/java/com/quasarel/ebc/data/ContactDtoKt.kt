package com.quasarel.ebc.data

/**
 * First entry with a matching type wins; null if none matches.
 */
fun List<ContactDto>.getContactValue(type: String) = firstOrNull { type == it.type }?.value
