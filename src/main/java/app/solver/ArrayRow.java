/*
 * Stores one solver row as a sparse list of (variable id, coefficient) pairs in ascending id
 * order, kept in three parallel arrays chained through nextIndices. Reads such as get, getVariable
 * and contains walk the chain from head, stopping after size steps. Writes such as add, put and
 * remove relink nodes and keep each variable's usageInRowCount and row membership in step with the
 * owner row. Freed slots are marked with id -1 and reused before the arrays double. use combines
 * get, remove and add to substitute another row's variables into this one.
 */
package app.solver;

import java.util.Arrays;

import androidx.constraintlayout.core.SolverVariable;

public abstract class ArrayRow implements androidx.constraintlayout.core.ArrayRow.ArrayRowVariables {

    /**
     * add treats coefficients whose magnitude is below this as zero, so they are neither stored
     * nor kept after summing.
     */
    private static float epsilon = 0.001f;
    int size = 0;
    private final androidx.constraintlayout.core.ArrayRow owner;
    /**
     * Length of the three parallel arrays; it doubles whenever no free slot is left, e.g. 8 to 16.
     */
    private int capacity = 8;
    private SolverVariable pivotCandidate = null;
    /**
     * Slot arrays: variableIds[s] holds an id, or -1 once freed; values[s] holds its coefficient;
     * nextIndices[s] holds the next slot in id order, or -1 at the tail.
     */
    private int[] variableIds = new int[capacity];
    private int[] nextIndices = new int[capacity];
    private float[] values = new float[capacity];
    /**
     * First slot of the chain, or -1 when the row is empty.
     */
    private int head = -1;
    /**
     * While not full, the highest slot handed out so far, so lastIndex + 1 is the next fresh slot;
     * once full, the most recently freed slot, which is tried first for reuse.
     */
    private int lastIndex = -1;
    private boolean full = false;

    /**
     * Maps variable ids back to SolverVariable objects for getVariable, clear and toString.
     */
    protected final VariablePool variablePool;

    ArrayRow(androidx.constraintlayout.core.ArrayRow constraint, VariablePool variablePool) {
        this.owner = constraint;
        this.variablePool = variablePool;
    }

    @Override
    public int getCurrentSize() {
        return size;
    }

    @Override
    public final float get(SolverVariable variable) {
        // Linear walk along the chain; a variable that is not in the row reads as coefficient 0.
        int index = head;
        for (int i = 0; index != -1 && i < size; i++, index = nextIndices[index]) {
            if (variableIds[index] == variable.id) {
                return values[index];
            }
        }
        return 0;
    }

    @Override
    public SolverVariable getVariable(int index) {
        // Positions count in chain order, which is ascending id; an index at or past size returns
        // null.
        int idx = head;
        for (int i = 0; idx != -1 && i < size; i++, idx = nextIndices[idx]) {
            if (i == index) {
                return variablePool.indexedVariables[variableIds[idx]];
            }
        }
        return null;
    }

    @Override
    public final void clear() {
        // Detaches each non-null stored variable from the owner row; the resets below then empty
        // the row logically while the arrays keep their capacity.
        for (int i = head, counter = 0; i != -1 && counter < size; counter++, i = nextIndices[i]) {
            SolverVariable variable = variablePool.indexedVariables[variableIds[i]];
            if (variable != null) {
                variable.removeFromRow(this.owner);
            }
        }
        head = -1;
        lastIndex = -1;
        full = false;
        size = 0;
    }

    @Override
    public final float remove(SolverVariable variable, boolean removeFromDefinition) {
        // A variable that leaves the row can no longer be the pivot candidate.
        if (pivotCandidate == variable) {
            pivotCandidate = null;
        }
        if (head == -1) return 0;
        // p trails i as the predecessor slot, so the chain can be relinked around a match.
        for (int i = head, counter = 0, p = -1; i != -1 && counter < size; counter++) {
            if (variableIds[i] == variable.id) {
                if (i == head) {
                    head = nextIndices[i];
                } else {
                    nextIndices[p] = nextIndices[i];
                }
                // usageInRowCount drops in either case; removeFromDefinition only decides whether
                // the variable also forgets the owner row.
                if (removeFromDefinition) {
                    variable.removeFromRow(this.owner);
                }
                variable.usageInRowCount--;
                size--;
                variableIds[i] = -1; // mark unused
                // Once full, the freed slot is remembered so the next insert can reuse it without
                // scanning.
                if (full) {
                    lastIndex = i;
                }
                // Returns the removed coefficient; 0 means the variable was absent.
                return values[i];
            }
            p = i;
            i = nextIndices[i];
        }
        return 0;
    }

    @Override
    public void invert() {
        // Negates each coefficient in place, e.g. 2x - 3y becomes -2x + 3y.
        int i = head, counter = 0;
        while (i != -1 && counter < size) {
            values[i] *= -1;
            i = nextIndices[i];
            counter++;
        }
    }

    @Override
    public float getVariableValue(int index) {
        // Coefficient at chain position index, matching getVariable(index); 0 when the index is
        // out of range.
        int idx = head;
        for (int i = 0; idx != -1 && i < size; i++, idx = nextIndices[idx]) {
            if (i == index) {
                return values[idx];
            }
        }
        return 0;
    }

    @Override
    public void add(SolverVariable variable, float value, boolean removeFromDefinition) {
        // Near-zero additions are dropped: with epsilon 0.001, adding 0.0005 changes nothing.
        if (value > -epsilon && value < epsilon) {
            return;
        }
        // In an empty row, the first entry takes slot 0.
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageInRowCount++;
            variable.addToRow(this.owner);
            size++;
            if (!full) {
                lastIndex++;
                if (lastIndex >= variableIds.length) {
                    full = true;
                    lastIndex = variableIds.length - 1;
                }
            }
            return;
        }
        int i = head;
        int closest = -1;
        // Walks in ascending id order. closest ends as the last slot with a smaller id, which is
        // the predecessor for a new entry and, on a match, the node just before it.
        for (int counter = 0; i != -1 && counter < size; counter++) {
            int currId = variableIds[i];
            if (currId == variable.id) {
                float newValue = values[i] += value;
                // A sum that cancels to within epsilon, e.g. 1.5 plus -1.5, snaps to 0 and is
                // unlinked from the chain.
                if (newValue > -epsilon && newValue < epsilon) {
                    newValue = 0;
                }
                values[i] = newValue;
                if (newValue == 0) {
                    if (i == head) {
                        head = nextIndices[i];
                    } else {
                        nextIndices[closest] = nextIndices[i];
                    }
                    if (removeFromDefinition) {
                        variable.removeFromRow(this.owner);
                    }
                    if (full) {
                        lastIndex = i;
                    }
                    variable.usageInRowCount--;
                    size--;
                }
                return;
            }
            if (currId < variable.id) {
                closest = i;
            }
            i = nextIndices[i];
        }
        // Slot choice: the next fresh slot while not full; else the last freed slot if it is still
        // empty; else a scan for any -1 slot when size shows a gap; else growth.
        i = lastIndex + 1;
        if (full) {
            // reuse the last freed slot if it is still empty
            i = lastIndex;
            if (variableIds[lastIndex] != -1) {
                i = variableIds.length;
            }
        }
        if (i >= variableIds.length && size < variableIds.length) {
            for (int ix = 0; ix < variableIds.length; ix++) {
                if (variableIds[ix] == -1) {
                    i = ix;
                    break;
                }
            }
        }
        // With no free slot, the arrays double and the first new slot is used, e.g. capacity 8
        // holding 8 entries puts the new entry in slot 8 of 16.
        if (i >= variableIds.length) {
            i = variableIds.length;
            this.capacity *= 2;
            full = false;
            lastIndex = i - 1;
            values = Arrays.copyOf(values, this.capacity);
            variableIds = Arrays.copyOf(variableIds, this.capacity);
            nextIndices = Arrays.copyOf(nextIndices, this.capacity);
        }
        variableIds[i] = variable.id;
        values[i] = value;
        // Inserting after the predecessor keeps ascending id order; with no predecessor, every
        // stored id is larger, so the entry becomes the new head.
        if (closest != -1) {
            nextIndices[i] = nextIndices[closest];
            nextIndices[closest] = i;
        } else {
            nextIndices[i] = head;
            head = i;
        }
        variable.usageInRowCount++;
        variable.addToRow(this.owner);
        size++;
        // lastIndex advances only while fresh slots are being filled; reaching the array length
        // switches to full mode.
        if (!full) {
            lastIndex++;
        }
        if (lastIndex >= variableIds.length) {
            full = true;
            lastIndex = variableIds.length - 1;
        }
    }

    @Override
    public final void put(SolverVariable variable, float value) {
        // Unlike add, put overwrites instead of summing and applies no epsilon check, so 0.0005 is
        // stored; only an exact 0 removes the variable.
        if (value == 0) {
            remove(variable, true);
            return;
        }
        if (head == -1) {
            head = 0;
            values[head] = value;
            variableIds[head] = variable.id;
            nextIndices[head] = -1;
            variable.usageInRowCount++;
            variable.addToRow(this.owner);
            size++;
            if (!full) {
                lastIndex++;
                if (lastIndex >= variableIds.length) {
                    full = true;
                    lastIndex = variableIds.length - 1;
                }
            }
            return;
        }
        int i = head;
        int closest = -1;
        for (int counter = 0; i != -1 && counter < size; counter++) {
            int currId = variableIds[i];
            if (currId == variable.id) {
                // Overwriting an existing entry leaves usage counts and row membership unchanged.
                values[i] = value;
                return;
            }
            if (currId < variable.id) {
                closest = i;
            }
            i = nextIndices[i];
        }
        i = lastIndex + 1;
        if (full) {
            // reuse the last freed slot if it is still empty
            i = lastIndex;
            if (variableIds[lastIndex] != -1) {
                i = variableIds.length;
            }
        }
        if (i >= variableIds.length && size < variableIds.length) {
            for (int ix = 0; ix < variableIds.length; ix++) {
                if (variableIds[ix] == -1) {
                    i = ix;
                    break;
                }
            }
        }
        if (i >= variableIds.length) {
            i = variableIds.length;
            this.capacity *= 2;
            full = false;
            lastIndex = i - 1;
            values = Arrays.copyOf(values, this.capacity);
            variableIds = Arrays.copyOf(variableIds, this.capacity);
            nextIndices = Arrays.copyOf(nextIndices, this.capacity);
        }
        variableIds[i] = variable.id;
        values[i] = value;
        if (closest != -1) {
            nextIndices[i] = nextIndices[closest];
            nextIndices[closest] = i;
        } else {
            nextIndices[i] = head;
            head = i;
        }
        variable.usageInRowCount++;
        variable.addToRow(this.owner);
        size++;
        if (!full) {
            lastIndex++;
        }
        // put also enters full mode as soon as size reaches the array length.
        if (size >= variableIds.length) {
            full = true;
        }
        if (lastIndex >= variableIds.length) {
            full = true;
            lastIndex = variableIds.length - 1;
        }
    }

    @Override
    public boolean contains(SolverVariable variable) {
        // Membership test by id along the chain.
        if (head == -1) return false;
        int i = head;
        for (int counter = 0; i != -1 && counter < size; counter++, i = nextIndices[i]) {
            if (variableIds[i] == variable.id) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float use(androidx.constraintlayout.core.ArrayRow self, boolean removeFromDefinition) {
        // Substitution: takes this row's coefficient for self's key, removes the key, then adds
        // self's variables scaled by that coefficient. E.g. with the key at 2 here and self
        // holding y:3 and z:-1, this row gains 6y and -2z. If the key was absent, the coefficient
        // is 0, every scaled add falls below epsilon and is skipped, and 0 is returned.
        float coef = get(self.getKey());
        remove(self.getKey(), removeFromDefinition);
        androidx.constraintlayout.core.ArrayRow.ArrayRowVariables row = self.variables;
        int count = row.getCurrentSize();
        for (int i = 0; i < count; i++) {
            SolverVariable variable = row.getVariable(i);
            float roundedValue = row.get(variable) * coef;
            add(variable, roundedValue, removeFromDefinition);
        }
        return coef;
    }

    @Override
    public void divideByAmount(float value) {
        // Divides each coefficient by value; a value of 0 yields infinite or NaN coefficients
        // under float rules rather than an exception.
        int i = head, counter = 0;
        while (i != -1 && counter < size) {
            values[i] = values[i] / value;
            i = nextIndices[i];
            counter++;
        }
    }

    @Override
    public String toString() {
        // Appends " -> value : " plus the variable's string form for each entry, in id order.
        String result = "";
        int i = head, counter = 0;
        while (i != -1 && counter < size) {
            result += " -> ";
            result += values[i] + " : ";
            result += variablePool.indexedVariables[variableIds[i]];
            i = nextIndices[i];
            counter++;
        }
        return result;
    }
}
