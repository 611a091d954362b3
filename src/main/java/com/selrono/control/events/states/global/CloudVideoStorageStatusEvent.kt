/*
 * Event wrapping a CloudVideoStorage instance to report its status.
 */
package com.selrono.control.events.states.global

import com.selrono.control.entry.CloudVideoStorage

class CloudVideoStorageStatusEvent(val storage: CloudVideoStorage)
