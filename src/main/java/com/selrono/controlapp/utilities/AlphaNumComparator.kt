/*
 * Compares strings in natural order by splitting each into alternating runs of digits and
 * non-digits and comparing the runs pair by pair. Digit runs are compared as numbers, other runs
 * as plain strings, and the first unequal pair decides the result.
 */
package com.selrono.controlapp.utilities

import java.util.Comparator

class AlphaNumComparator : Comparator<String> {
    override fun compare(lhs: String?, rhs: String?): Int {
        // If either side is null, the pair counts as equal.
        if (lhs == null || rhs == null) return 0

        // Returns the longest run starting at marker whose characters are all digits or all
        // non-digits, matching the kind of the first character.
        fun getChunk(s: String, slength: Int, marker: Int): String {
            val chunk = StringBuilder()
            var c = s[marker]
            chunk.append(c)
            var i = marker + 1
            if (isDigit(c)) {
                while (i < slength) {
                    c = s[i]
                    if (!isDigit(c))
                        break
                    chunk.append(c)
                    i++
                }
            } else {
                while (i < slength) {
                    c = s[i]
                    if (isDigit(c))
                        break
                    chunk.append(c)
                    i++
                }
            }
            return chunk.toString()
        }

        var thisMarker = 0
        var thatMarker = 0
        val s1Length = lhs.length
        val s2Length = rhs.length
        while (thisMarker < s1Length && thatMarker < s2Length) {
            val thisChunk = getChunk(lhs, s1Length, thisMarker)
            thisMarker += thisChunk.length

            val thatChunk = getChunk(rhs, s2Length, thatMarker)
            thatMarker += thatChunk.length

            // If both chunks contain numeric characters, sort them numerically
            var result = 0
            // For "file10" against "file9", the "file" runs match, then "10" is longer than "9",
            // so the result is 1 and "file10" sorts after. A leading zero lengthens a run, so
            // "010" sorts after "9".
            if (isDigit(thisChunk[0]) && isDigit(thatChunk[0])) {
                // Simple chunk comparison by length.
                val lengthResult = thisChunk.length - thatChunk.length
                // If equal, the first different number counts
                if (lengthResult == 0) {
                    for (i2 in thisChunk.indices) {
                        result = thisChunk[i2] - thatChunk[i2]
                        if (result != 0) {
                            return result
                        }
                    }
                } else
                    result = lengthResult
            } else {
                result = thisChunk.compareTo(thatChunk)
            }

            if (result != 0)
                return result
        }

        // Reached when every compared run matched, so the shorter string sorts first: "a1" comes
        // before "a1b".
        return s1Length - s2Length
    }

    private fun isDigit(ch: Char): Boolean {
        return ch >= '0' && ch <= '9'
    }
}
