/*
 * Stand-in for the LINE SDK (a sign-in service, not served): what a login asks for.
 */
package com.linecorp.linesdk.auth;

import java.io.Serializable;

public class LineAuthenticationParams implements Serializable {
}
