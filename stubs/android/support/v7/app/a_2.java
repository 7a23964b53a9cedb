// Stand-in for an obfuscated type merged into android.support.v7.app by the original build; the app uses it
// only as a field, parameter and list element type, so it carries no members.
package android.support.v7.app;

public interface a_2 {
}
