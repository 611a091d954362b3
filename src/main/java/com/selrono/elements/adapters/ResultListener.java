/*
 * Callback through which SavantRecyclerAdapter hands a result Bundle to whoever set it.
 */
package com.selrono.elements.adapters;

import android.os.Bundle;

public interface ResultListener {
    void onResult(Bundle data);
}
