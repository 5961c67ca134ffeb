package com.miritix.k12.network.v1.core;

import com.android.volley.NetworkError;

/**
 * Indicates that there was a connection problem.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
