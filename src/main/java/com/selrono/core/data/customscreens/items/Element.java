package com.selrono.core.data.customscreens.items;

/**
 * Establishes a Custom Screen Element interface for child elements
 *
 */
public abstract class Element {
}
