/*
 * Extends i_2 with two no-argument methods, one returning a long and one an int.
 */
package e1;

public interface k_2 extends i_2 {
    long m();

    int v();
}
