/*
 * Groups integer resource ids into thirteen public constant arrays, A through M, with nothing in
 * this code reading them. Within each array the values are in ascending order. Several values
 * recur across arrays: 16842964 appears in C, F, J and K, 2130969890 in F, J and K, and 2130970007
 * in C and F.
 */
package attrs;

// Arrays of attribute resource ids.
public abstract class StyleableIds {
    /**
     * Three non-consecutive ids.
     */
    public static final int[] attrSetA = {
            2130969208,
            2130969346,
            2130970267,
    };
    /**
     * Five consecutive ids, from 2130968820 to 2130968824.
     */
    public static final int[] attrSetB = {
            2130968820,
            2130968821,
            2130968822,
            2130968823,
            2130968824,
    };
    /**
     * Nine ids; the two smallest, 16842948 and 16842964, lead the array because of the ascending
     * order.
     */
    public static final int[] attrSetC = {
            16842948,
            16842964,
            2130968774,
            2130969163,
            2130969725,
            2130969785,
            2130969937,
            2130970006,
            2130970007,
    };
    public static final int[] attrSetD = {
            2130969230,
    };
    /**
     * Eleven ids, consecutive except for the jump from 2130969148 to 2130969152.
     */
    public static final int[] attrSetE = {
            2130969147,
            2130969148,
            2130969152,
            2130969153,
            2130969154,
            2130969155,
            2130969156,
            2130969157,
            2130969158,
            2130969159,
            2130969160,
    };
    /**
     * Seven ids; it shares 16842964 and 2130968774 with C.
     */
    public static final int[] attrSetF = {
            16842964,
            2130968774,
            2130969224,
            2130969449,
            2130969890,
            2130970007,
            2130970237,
    };
    public static final int[] attrSetG = {
            2130969775,
    };
    /**
     * Fifteen ids, the same count as J.
     */
    public static final int[] attrSetH = {
            2130968640,
            2130968642,
            2130968833,
            2130969065,
            2130969535,
            2130969772,
            2130969776,
            2130969777,
            2130969817,
            2130969820,
            2130969956,
            2130970026,
            2130970135,
            2130970142,
            2130970196,
    };
    public static final int[] attrSetI = {
            2130969881,
    };
    /**
     * Fifteen ids; the first three are the small values, and the six ids from 2130969212 to
     * 2130969217 form a consecutive run.
     */
    public static final int[] attrSetJ = {
            16842901,
            16842904,
            16842964,
            2130968828,
            2130969212,
            2130969213,
            2130969214,
            2130969215,
            2130969216,
            2130969217,
            2130969447,
            2130969889,
            2130969890,
            2130970171,
            2130970193,
    };
    /**
     * Five ids; 2130969144 to 2130969146 are consecutive.
     */
    public static final int[] attrSetK = {
            16842964,
            2130969144,
            2130969145,
            2130969146,
            2130969890,
    };
    /**
     * Twelve ids ending in the consecutive run 2130970253 to 2130970258.
     */
    public static final int[] attrSetL = {
            2130969007,
            2130969316,
            2130969326,
            2130969327,
            2130969335,
            2130969344,
            2130970253,
            2130970254,
            2130970255,
            2130970256,
            2130970257,
            2130970258,
    };
    /**
     * Thirty consecutive ids, 2130969976 through 2130970005.
     */
    public static final int[] attrSetM = {
            2130969976,
            2130969977,
            2130969978,
            2130969979,
            2130969980,
            2130969981,
            2130969982,
            2130969983,
            2130969984,
            2130969985,
            2130969986,
            2130969987,
            2130969988,
            2130969989,
            2130969990,
            2130969991,
            2130969992,
            2130969993,
            2130969994,
            2130969995,
            2130969996,
            2130969997,
            2130969998,
            2130969999,
            2130970000,
            2130970001,
            2130970002,
            2130970003,
            2130970004,
            2130970005,
    };
}
