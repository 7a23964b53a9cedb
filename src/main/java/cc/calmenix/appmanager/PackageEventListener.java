/*
 * Callbacks for a package being added or removed, identified by package name.
 */
package cc.calmenix.appmanager;

public interface PackageEventListener {
	public void onPackageAdded(String pkgId);
	public void onPackageRemoved(String pkgId);

}
