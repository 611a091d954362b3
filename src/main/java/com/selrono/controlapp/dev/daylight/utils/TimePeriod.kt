package com.selrono.controlapp.dev.daylight.utils

/**
 * Holds the AM and PM labels used by the clock strings; fromString uppercases its key, so "pm"
 * matches PM, and it falls back to AM for a null or unknown key.
 */
enum class TimePeriod(val key: String){
    AM("AM"),
    PM("PM");

    companion object{
        fun fromString(key: String?) : TimePeriod{
            val correctedKey = key?.uppercase()
            for(value in values()){
                if(correctedKey == value.key){
                    return value
                }
            }
            return AM
        }
    }
}
