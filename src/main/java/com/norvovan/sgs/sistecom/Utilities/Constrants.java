/*
 * Defines four public string constants, one per column, from first to fourth.
 */
package com.norvovan.sgs.sistecom.Utilities;

public class Constrants {
    public static final String FIRST_COLUMN = "First";
    public static final String SECOND_COLUMN = "Second";
    public static final String THIRD_COLUMN = "Third";
    public static final String FOURTH_COLUMN = "Fourth";
}
