/* Stand-in for the Adjust SDK (attribution service, not served here): keeps what it is given. */
package com.adjust.sdk;

public class AdjustSessionFailure { public String adid; public String message; }
