// Plain stand-in for Fabric's Kit base class (io.fabric.sdk.android:fabric, a crash-reporting
// service that is not served here): a kit that Fabric.with starts.
package io.fabric.sdk.android;

public abstract class Kit {
}
