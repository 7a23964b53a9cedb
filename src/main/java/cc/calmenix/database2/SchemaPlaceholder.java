/*
 * Declares an empty final class with no fields or methods.
 */
package cc.calmenix.database2;

public final class SchemaPlaceholder {
}
