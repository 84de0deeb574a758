/*
 * Stand-in for the LINE SDK (a sign-in service, not served): the client of the LINE API.
 */
package com.linecorp.linesdk.api;

public interface LineApiClient {
}
