// Stand-in for the RMM server's base class of a product's API response check.
package com.me.rmm.ads;

public class RmmApiErrorHandling {
}
