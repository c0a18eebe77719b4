/**
 * Stand-in for ARCore `Anchor` (not served here): a fixed place in the world.
 */
package com.google.ar.core

class Anchor
