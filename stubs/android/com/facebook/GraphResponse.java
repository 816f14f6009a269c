// Stand-in for the Facebook SDK (a sign-in service, not rebuilt).
package com.facebook;

/**
 * Empty in this stub; the SDK's GraphResponse carries the response JSON and any error.
 */
public final class GraphResponse {
}
