// Stand-in for the Fabric SDK (io.fabric.sdk.android), obfuscated name of its SerializationStrategy:
// turns a stored object into a string and back.
package io.a.a.a.a.f;

public interface d {
    /** Reads the object from the string. */
    Object a(String serialized);

    /** Writes the object to a string. */
    String a(Object object);
}
