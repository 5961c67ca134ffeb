package com.miritix.k12.network.v1.core;

import com.android.volley.VolleyError;

/**
 * Indicates that the connection or the socket timed out.
 */
public class TimeoutError extends VolleyError {
}
