/*
 * Binds a request to a vault URL, which the constructor passes to ResourceRequest; report builds a
 * VaultRequestApi client on ResourceRequest.getVaultUrl() with the current headers.
 */
package com.selrono.core.cloud.resource.core;

import com.selrono.core.cloud.data.vault.Fault;
import com.selrono.core.cloud.resource.ResourceRequest;

public class VaultRequest extends ResourceRequest {

    public VaultRequest(String vaultUrl) {
        super(vaultUrl);
    }

    public void report(Fault fault) {

        String url = ResourceRequest.getVaultUrl() + "/";
        VaultRequestApi api = getRestClient(VaultRequestApi.class, url, getHeaders());
        fault.toMap();
        throw null;
    }
}
