/*
 * Pairs a method that receives an i_2 with a method that returns a String.
 */
package e1;

public interface j_2 {
    void k(i_2 program);

    String l();
}
