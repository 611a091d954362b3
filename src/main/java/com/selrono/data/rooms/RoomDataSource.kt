/*
 * Declares an interface with no members, so any class can implement it without adding code.
 */
package com.selrono.data.rooms

interface RoomDataSource
