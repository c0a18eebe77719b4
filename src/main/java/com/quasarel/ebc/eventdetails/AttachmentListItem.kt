/*
 * Common type for header and file rows, so one list holds both kinds.
 */
package com.quasarel.ebc.eventdetails

interface AttachmentListItem
