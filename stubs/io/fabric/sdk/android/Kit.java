// Stand-in for the crash-reporting service's kit type: a kit that does nothing.
package io.fabric.sdk.android;

public abstract class Kit {
}
