/*
 * Declares no endpoints; VaultRequest uses it only as the client type for getRestClient.
 */
package com.selrono.core.cloud.resource.core;

public interface VaultRequestApi {

}
