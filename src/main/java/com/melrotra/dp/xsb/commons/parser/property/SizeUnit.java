/*
 * Binary size units with their byte multipliers, plus conversion of a decimal string and a unit
 * name into a byte count.
 */
package com.melrotra.dp.xsb.commons.parser.property;

public enum SizeUnit {
    /**
     * The final L makes the last TB multiply use long arithmetic, so the result does not overflow
     * int.
     */
    KB(1024), MB(1024 * 1024), GB(1024 * 1024 * 1024), TB(1024 * 1024 * 1024 * 1024L);

    private long factor;

    private SizeUnit(long factor) {
        this.factor = factor;
    }

    public long getFactor() {
        return factor;
    }

    public static Long convert(String value, String unit) {
        return new Long((long) (Float.parseFloat(value) * SizeUnit.valueOf(unit).getFactor()));
    }
}
