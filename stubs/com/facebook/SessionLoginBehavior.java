// Stand-in for the Facebook SDK's SessionLoginBehavior: the login behaviours an OpenRequest can ask for; the stand-in Session ignores it.
package com.facebook;

public enum SessionLoginBehavior {
	SSO_WITH_FALLBACK,
	SSO_ONLY,
	SUPPRESS_SSO
}
