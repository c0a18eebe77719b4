/*
 * Annotation that takes link strings. BINARY retention keeps it in class files but hides it from
 * reflection.
 */
package com.quasarel.ebc.deepLinking

@Retention(AnnotationRetention.BINARY)
annotation class WebDeepLink(val value: Array<String>)
