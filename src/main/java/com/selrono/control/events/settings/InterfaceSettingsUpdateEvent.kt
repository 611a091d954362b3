/*
 * Event signalling an interface settings update, created from a key path string.
 */
package com.selrono.control.events.settings

class InterfaceSettingsUpdateEvent constructor(keyPath: String)
