/*
 * Three fixed appearance constants with values 0, 1 and 2; fromValue maps a value back to its
 * constant and throws IllegalArgumentException for any other value.
 */
package cc.calmenix.custom_control;

public final class Appearance {
    public static Appearance FIRST = new Appearance(0);
    public static Appearance SECOND = new Appearance(1);
    public static Appearance THIRD = new Appearance(2);
    
    private int value;
    
    /**
     * Declared after the three constants, so static initialization has already created them when
     * this array is filled.
     */
    private static Appearance[] VALUES = { FIRST, SECOND, THIRD };
    
    private Appearance(int value) {
        this.value = value;
    }
    
    static Appearance fromValue(int value) {
        for (Appearance a : VALUES) {
            if (a.value == value)
                return a;
        }
        throw new IllegalArgumentException("Appearance value invalid!");
    }
}
