/* Stand-in for Fabric's Kit (a part Fabric starts); see Fabric. */
package io.fabric.sdk.android;

public abstract class Kit {
}
