/*
 * Abstract SavantTransport subtype that adds no members of its own.
 */
package com.selrono.core.connection.bluetooth;

import com.selrono.core.connection.SavantTransport;

public abstract class Gateway extends SavantTransport {
}
