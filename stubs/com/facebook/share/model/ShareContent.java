// Stand-in for the Facebook SDK (a sign-in service), not the real library: see README.
package com.facebook.share.model;

/**
 * Empty here, unlike the SDK's base class, which carries shared fields.
 */
public abstract class ShareContent {
}
