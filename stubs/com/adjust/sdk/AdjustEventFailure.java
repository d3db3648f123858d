/* Stand-in for the Adjust SDK (attribution service, not served here): keeps what it is given. */
package com.adjust.sdk;

public class AdjustEventFailure { public String adid; public String eventToken; public String message; }
