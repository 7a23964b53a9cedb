/*
 * Mutable pair of float x and y coordinates.
 */
package cc.calmenix.custom_control;

public final class FloatPoint {
	public FloatPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}
	public float x,y;
}
