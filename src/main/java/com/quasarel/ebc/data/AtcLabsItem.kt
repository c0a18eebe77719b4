/*
 * Declares no members, so it serves only as a common type.
 */
package com.quasarel.ebc.data

interface AtcLabsItem
