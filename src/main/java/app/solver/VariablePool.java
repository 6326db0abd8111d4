/*
 * Public array of 32 SolverVariable slots, all null until filled; nothing here ever grows it.
 */
package app.solver;

import androidx.constraintlayout.core.SolverVariable;

/**
 * Minimal stand-in for the variable table of androidx.constraintlayout.core.Cache, whose
 * mIndexedVariables array is package-private and cannot be read from this package.
 */
public class VariablePool {
    public SolverVariable[] indexedVariables = new SolverVariable[32];
}
