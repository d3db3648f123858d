/* Stand-in for the Bigo SDK (an ad network, not served here): keeps the consent it is told so it can be read back. */
package sg.bigo.ads;

public enum ConsentOptions { GDPR, CCPA }
