/*
 * Empty marker class with no members in the deep-linking package.
 */
package com.quasarel.ebc.deepLinking

class AppDeepLinkModule
