/*
 * Recognises a beacon by comparing its first identifier with a fixed UUID, ignoring case.
 */
package com.quasarel.ebc.location.proximity

import org.altbeacon.beacon.Beacon

fun Beacon.isEbcBeacon(): Boolean {
  return "f7bd15b0-4f8d-11e7-b114-b2f933d5fe66".equals(
      id1.toString(),
      ignoreCase = true
  )
}
