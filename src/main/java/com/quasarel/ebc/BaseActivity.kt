/*
 * Gives activities in this module a shared AppCompatActivity base with no added behavior.
 */
package com.quasarel.ebc

import androidx.appcompat.app.AppCompatActivity

internal abstract class BaseActivity : AppCompatActivity()
