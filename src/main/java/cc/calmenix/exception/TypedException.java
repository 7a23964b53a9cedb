/*
 * Checked exception built from a type code; defines codes 0x01 and 0x02.
 */
package cc.calmenix.exception;

public final class TypedException extends Exception{
	public static final Integer TYPE_ONE = 0x01;
	public static final Integer TYPE_TWO = 0x02;
	public TypedException(Integer type) {
		
	}
}
