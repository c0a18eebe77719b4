/**
 * Stand-in for ARCore `Trackable` (not served here): something the session tracks.
 */
package com.google.ar.core

interface Trackable
