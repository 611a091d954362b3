package com.selrono.controlapp.framework.autofinish

/**
 * Identifies what a screen depends on. An activity that registered a key finishes when an equal
 * key is emitted anywhere in the app.
 */
interface AutoFinishKey
