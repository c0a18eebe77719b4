/*
 * Data holder pairing a platform vendor with its name.
 */
package com.quasarel.ebc

data class PlatformDto(val vendor:String,val name:String)
