/*
 * Sizes a constraint-layout widget tree in up to three stages. measureContainer first tries the
 * container's direct resolution when its optimization flags allow it and no child sits in a chain
 * or is a VirtualLayout. If that does not settle both axes, measureWidgets asks the container's
 * measurer for each eligible child's own size, collectMatchConstrained gathers the
 * MATCH_CONSTRAINT children, and runPass lays the container out. The gathered children are then
 * re-measured against their solved sizes over at most two more layout passes, stopping early once
 * no size or baseline changes. All measuring goes through one shared BasicMeasure.Measure object.
 */
package app.layout.constraint;

import java.util.ArrayList;

import androidx.constraintlayout.core.LinearSystem;

import androidx.constraintlayout.core.widgets.Barrier;
import androidx.constraintlayout.core.widgets.Guideline;
import androidx.constraintlayout.core.widgets.HelperWidget;
import androidx.constraintlayout.core.widgets.ConstraintWidget;
import androidx.constraintlayout.core.widgets.VirtualLayout;
import androidx.constraintlayout.core.widgets.ConstraintAnchor;
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer;
import androidx.constraintlayout.core.widgets.Optimizer;
import androidx.constraintlayout.core.widgets.analyzer.BasicMeasure;
import androidx.constraintlayout.core.widgets.analyzer.WidgetRun;

public class ConstraintMeasurer {
  /**
   * Children with MATCH_CONSTRAINT on either axis, rebuilt by each collectMatchConstrained call
   * and read by index in measureContainer's re-measure loops.
   */
  private final ArrayList matchConstrainedWidgets = new ArrayList();
  /**
   * Container given at construction; runPass sets its pass number and lays it out, and
   * measureContainer reads its minimum sizes, independently of the container passed as argument.
   */
  private ConstraintWidgetContainer listener;
  /**
   * Single request and result object reused by every measureWidget call, so its contents hold only
   * until the next call.
   */
  private BasicMeasure.Measure measure = new BasicMeasure.Measure();

  public ConstraintMeasurer(ConstraintWidgetContainer widgetContainer) {
    this.listener = widgetContainer;
  }

  /**
   * Loads the widget's behaviours and current size into the shared measure, lets the measurer fill
   * the measured fields, and copies width, height and baseline back onto the widget. It returns
   * whether the measurer asked for another solver pass, and resets the strategy to SELF_DIMENSIONS
   * so a later reader does not see this call's mode.
   */
  private boolean measureWidget(BasicMeasure.Measurer measurer, ConstraintWidget constraintWidget, int measureMode) {
    measure.horizontalBehavior = constraintWidget.getHorizontalDimensionBehaviour();
    measure.verticalBehavior = constraintWidget.getVerticalDimensionBehaviour();
    measure.horizontalDimension = constraintWidget.getWidth();
    measure.verticalDimension = constraintWidget.getHeight();
    BasicMeasure.Measure pending = measure;
    // Cleared first so the returned flag reflects only this widget's measurement, not a value left
    // by an earlier call.
    pending.measuredNeedsSolverPass = false;
    pending.measureStrategy = measureMode;
    boolean horizontalMatch = pending.horizontalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
    boolean verticalMatch = pending.verticalBehavior == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
    boolean horizontalRatio = horizontalMatch && constraintWidget.mDimensionRatio > 0.0f;
    boolean verticalRatio = verticalMatch && constraintWidget.mDimensionRatio > 0.0f;
    // A ratio-sized axis whose resolved default is 4 is reported as FIXED at the widget's current
    // size. Example: width MATCH_CONSTRAINT, ratio 1.5, mResolvedMatchConstraintDefault[0] 4,
    // width 120: the measurer sees FIXED and 120, while the widget's own behaviour stays
    // MATCH_CONSTRAINT.
    if (horizontalRatio && constraintWidget.mResolvedMatchConstraintDefault[0] == 4) {
      pending.horizontalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
    }
    if (verticalRatio && constraintWidget.mResolvedMatchConstraintDefault[1] == 4) {
      pending.verticalBehavior = ConstraintWidget.DimensionBehaviour.FIXED;
    }
    measurer.measure(constraintWidget, pending);
    // The widget takes the measured values unconditionally, including on an axis reported as
    // FIXED.
    constraintWidget.setWidth(measure.measuredWidth);
    constraintWidget.setHeight(measure.measuredHeight);
    constraintWidget.setHasBaseline(measure.measuredHasBaseline);
    constraintWidget.setBaselineDistance(measure.measuredBaseline);
    BasicMeasure.Measure finished = measure;
    finished.measureStrategy = BasicMeasure.Measure.SELF_DIMENSIONS;
    return finished.measuredNeedsSolverPass;
  }

  /**
   * Measures each child's own size before the first layout, skipping guidelines, barriers and
   * members of a virtual layout, then calls didMeasures once on the container's measurer, even
   * when nothing was measured.
   */
  private void measureWidgets(ConstraintWidgetContainer constraintWidgetContainer) {
    boolean skipMeasure;
    BasicMeasure.Measurer activeMeasurer;
    int size = constraintWidgetContainer.mChildren.size();
    boolean optimizeFor = constraintWidgetContainer.optimizeFor(64);
    BasicMeasure.Measurer widgetMeasurer = constraintWidgetContainer.getMeasurer();
    for (int i = 0; i < size; i++) {
      ConstraintWidget constraintWidget = constraintWidgetContainer.mChildren.get(i);
      if (!(constraintWidget instanceof Guideline)
          && !(constraintWidget instanceof Barrier)
          && !constraintWidget.isInVirtualLayout()) {
        if (optimizeFor) {
          // Widgets whose both runs are already resolved need no measuring
          WidgetRun horizontalRun = constraintWidget.horizontalRun;
          if (horizontalRun != null) {
            WidgetRun verticalRun = constraintWidget.verticalRun;
            if (verticalRun != null
                && horizontalRun.isDimensionResolved()
                && verticalRun.isDimensionResolved()) {
              continue;
            }
          }
        }

        ConstraintWidget.DimensionBehaviour horizontalDimensionBehaviour =
            constraintWidget.getDimensionBehaviour(0);
        ConstraintWidget.DimensionBehaviour verticalDimensionBehaviour =
            constraintWidget.getDimensionBehaviour(1);
        // Both axes MATCH_CONSTRAINT with neither default equal to 1 leaves both sizes to the
        // solver, so the measurer is not asked. Example: defaults 0 and 2 skip; defaults 0 and 1
        // measure.
        if (horizontalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
            && constraintWidget.mMatchConstraintDefaultWidth != 1
            && verticalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
            && constraintWidget.mMatchConstraintDefaultHeight != 1) {
          skipMeasure = true;
        } else {
          skipMeasure = false;
        }
        // With flag 1 set, more non-virtual-layout widgets are left to the solver: a
        // MATCH_CONSTRAINT axis with default 0 while the other axis is not MATCH_CONSTRAINT and
        // the widget is not in a horizontal chain, or any MATCH_CONSTRAINT axis with a positive
        // ratio. Example: width MATCH_CONSTRAINT default 0, height WRAP_CONTENT, no chain:
        // skipped.
        if (!skipMeasure && constraintWidgetContainer.optimizeFor(1)
            && !(constraintWidget instanceof VirtualLayout)) {
          if (horizontalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
              && constraintWidget.mMatchConstraintDefaultWidth == 0
              && verticalDimensionBehaviour
              != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
              && !constraintWidget.isInHorizontalChain()) {
            skipMeasure = true;
          }
          if (verticalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
              && constraintWidget.mMatchConstraintDefaultHeight == 0
              && horizontalDimensionBehaviour
              != ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
              && !constraintWidget.isInHorizontalChain()) {
            skipMeasure = true;
          }
          if ((horizontalDimensionBehaviour == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
                  || verticalDimensionBehaviour
                      == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT)
              && constraintWidget.mDimensionRatio > 0.0f) {
            skipMeasure = true;
          }
        }
        if (!skipMeasure) {
          activeMeasurer = widgetMeasurer;
          // SELF_DIMENSIONS asks for the widget's own size; the returned redo flag is not used
          // here.
          measureWidget(activeMeasurer, constraintWidget, BasicMeasure.Measure.SELF_DIMENSIONS);
        } else {
          activeMeasurer = widgetMeasurer;
        }
        widgetMeasurer = activeMeasurer;
      }
    }
    widgetMeasurer.didMeasures();
  }

  // Lays the container out at the given size with its minimum size cleared meanwhile
  private void runPass(
      ConstraintWidgetContainer constraintWidgetContainer,
      String passName,
      int pass,
      int width,
      int height) {
    int minWidth = constraintWidgetContainer.getMinWidth();
    int minHeight = constraintWidgetContainer.getMinHeight();
    constraintWidgetContainer.setMinWidth(0);
    constraintWidgetContainer.setMinHeight(0);
    constraintWidgetContainer.setWidth(width);
    constraintWidgetContainer.setHeight(height);
    constraintWidgetContainer.setMinWidth(minWidth);
    constraintWidgetContainer.setMinHeight(minHeight);
    listener.setPass(pass);
    listener.layout();
  }

  /**
   * Sizes the container and its children in place. startWidth and startHeight are captured before
   * any direct-path capping, so every fallback layout runs at the size the container had on entry.
   */
  public long measureContainer(
      ConstraintWidgetContainer constraintWidgetContainer,
      int optimizationLevel,
      int paddingLeft,
      int paddingRight,
      int widthMode,
      int widthSize,
      int heightMode,
      int heightSize,
      int lastWidth,
      int lastHeight) {
    int solvedDimensions;
    boolean allSolved;
    int solvedCount;
    BasicMeasure.Measurer measurer = constraintWidgetContainer.getMeasurer();
    int size = constraintWidgetContainer.mChildren.size();
    int startWidth = constraintWidgetContainer.getWidth();
    int startHeight = constraintWidgetContainer.getHeight();
    boolean optimizeAll = Optimizer.enabled(optimizationLevel, 128);
    // Flag 128 enables the direct attempt on its own as well as through flag 64, subject to the
    // child scan below.
    boolean directResolve = optimizeAll || Optimizer.enabled(optimizationLevel, 64);
    if (directResolve) {
      // Chains and virtual layouts rule out resolving the sizes without the solver
      for (int i = 0;
          i < size;
          i++) {
        ConstraintWidget constraintWidget =
            constraintWidgetContainer.mChildren.get(i);
        boolean horizontalMatch =
            constraintWidget.getHorizontalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean verticalMatch =
            constraintWidget.getVerticalDimensionBehaviour() == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT;
        boolean hasRatio =
            horizontalMatch && verticalMatch && constraintWidget.getDimensionRatio() > 0.0f;
        if (constraintWidget.isInHorizontalChain() && hasRatio
            || constraintWidget.isInVerticalChain() && hasRatio
            || constraintWidget instanceof VirtualLayout
            || constraintWidget.isInHorizontalChain()
            || constraintWidget.isInVerticalChain()) {
          directResolve = false;
          break;
        }
      }
    }
    if (directResolve) {
      boolean metricsEnabled = LinearSystem.sMetrics != null;
    }
    // Direct measuring needs both modes equal to 1073741824, unless flag 128 allows it with either
    // or neither.
    boolean useDirect = directResolve
        & ((widthMode == 1073741824 && heightMode == 1073741824) || optimizeAll);
    if (useDirect) {
      // Requested sizes are capped at the container's maximums; a capped value is applied only on
      // an axis whose mode is 1073741824, and only a real change invalidates the graph. Example:
      // max width 500, widthSize 800, width 400: width becomes 500.
      int min = Math.min(constraintWidgetContainer.getMaxWidth(), widthSize);
      int minHeight = Math.min(constraintWidgetContainer.getMaxHeight(), heightSize);
      if (widthMode == 1073741824 && constraintWidgetContainer.getWidth() != min) {
        constraintWidgetContainer.setWidth(min);
        constraintWidgetContainer.invalidateGraph();
      }
      if (heightMode == 1073741824 && constraintWidgetContainer.getHeight() != minHeight) {
        constraintWidgetContainer.setHeight(minHeight);
        constraintWidgetContainer.invalidateGraph();
      }
      // solvedDimensions counts the axes with mode 1073741824 that were measured directly, and
      // allSolved ANDs every result. Example: exact width only: setup plus horizontal measuring
      // give solvedDimensions 1, so the fallback below runs even if allSolved is true.
      if (widthMode == 1073741824 && heightMode == 1073741824) {
        allSolved = constraintWidgetContainer.directMeasure(optimizeAll);
        solvedDimensions = 2;
      } else {
        allSolved = constraintWidgetContainer.directMeasureSetup(optimizeAll);
        if (widthMode == 1073741824) {
          allSolved &= constraintWidgetContainer.directMeasureWithOrientation(optimizeAll, 0);
          solvedCount = 1;
        } else {
          solvedCount = 0;
        }
        if (heightMode == 1073741824) {
          allSolved &= constraintWidgetContainer.directMeasureWithOrientation(optimizeAll, 1);
          solvedDimensions = solvedCount + 1;
        } else {
          solvedDimensions = solvedCount;
        }
      }
      // Sizes are copied from the runs only when every direct step succeeded, and only on exact
      // axes.
      if (allSolved) {
        constraintWidgetContainer.updateFromRuns(
            widthMode == 1073741824, heightMode == 1073741824);
      }
    } else {
      allSolved = false;
      solvedDimensions = 0;
    }
    if (!allSolved || solvedDimensions != 2) {
      int savedOptimizationLevel = constraintWidgetContainer.getOptimizationLevel();
      // An empty container skips measureWidgets and the first pass; collectMatchConstrained still
      // runs and leaves the list empty, so no later pass happens.
      if (size > 0) {
        measureWidgets(constraintWidgetContainer);
      }
      collectMatchConstrained(constraintWidgetContainer);
      int matchCount = matchConstrainedWidgets.size();
      if (size > 0) {
        // Pass 0 lays out at the entry size after children have their own sizes, giving
        // MATCH_CONSTRAINT children solver sizes to be re-measured against.
        runPass(constraintWidgetContainer, "First pass", 0, startWidth, startHeight);
      }
      if (matchCount > 0) {
        boolean wrapWidth = constraintWidgetContainer.getHorizontalDimensionBehaviour()
            == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        boolean wrapHeight = constraintWidgetContainer.getVerticalDimensionBehaviour()
            == ConstraintWidget.DimensionBehaviour.WRAP_CONTENT;
        // Running bounds that grow, on a WRAP_CONTENT axis, to the right or bottom edge plus
        // margin of a resized widget that extends past them. Example: maxWidth 300, widget right
        // 320, margin 8 gives 328.
        int maxWidth = Math.max(constraintWidgetContainer.getWidth(), listener.getMinWidth());
        int maxHeight = Math.max(constraintWidgetContainer.getHeight(), listener.getMinHeight());
        boolean needsRedo = false;
        for (int index = 0;
            index < matchCount;
            index++) {
          ConstraintWidget widget =
              (ConstraintWidget) matchConstrainedWidgets.get(index);
          // Virtual layouts are measured first, once, with TRY_GIVEN_DIMENSIONS; their own
          // needSolverPass, a size change or the measurer's redo flag marks a redo.
          if (widget instanceof VirtualLayout) {
            int previousWidth = widget.getWidth();
            int previousHeight = widget.getHeight();
            // OR with needsRedo carries an earlier widget's redo forward, so one change keeps the
            // flag set for the rest of the loop.
            boolean changed =
                measureWidget(measurer, widget, BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS) | needsRedo;
            int newWidth = widget.getWidth();
            int newHeight = widget.getHeight();
            if (newWidth != previousWidth) {
              widget.setWidth(newWidth);
              if (wrapWidth
                  && widget.getRight() > maxWidth) {
                maxWidth = Math.max(
                    maxWidth,
                    widget.getRight()
                        + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
              }
              changed = true;
            }
            if (newHeight != previousHeight) {
              widget.setHeight(newHeight);
              if (wrapHeight
                  && widget.getBottom() > maxHeight) {
                maxHeight = Math.max(
                    maxHeight,
                    widget.getBottom()
                        + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
              }
              changed = true;
            }
            needsRedo = ((VirtualLayout) widget).needSolverPass() | changed;
          }
        }
        int pass = 0;
        // At most two re-measure rounds: round 0 uses TRY_GIVEN_DIMENSIONS, round 1
        // USE_GIVEN_DIMENSIONS, and each round needing a redo is followed by a layout with pass 1
        // or 2. A round with no change ends the loop without another layout.
        while (pass < 2) {
          for (int index = 0; index < matchCount; index++) {
            ConstraintWidget widget =
                (ConstraintWidget) matchConstrainedWidgets.get(index);
            // Re-measured here: non-helper, non-guideline widgets whose visibility is not 8, minus
            // those whose two runs the direct path resolved; virtual layouts, handled above, are
            // excluded by the last test.
            if ((!(widget instanceof HelperWidget)
                    || (widget instanceof VirtualLayout))
                && !(widget instanceof Guideline)
                && widget.getVisibility() != 8
                && (!useDirect
                    || !widget.horizontalRun.isDimensionResolved()
                    || !widget.verticalRun.isDimensionResolved())
                && !(widget instanceof VirtualLayout)) {
              int previousWidth = widget.getWidth();
              int previousHeight = widget.getHeight();
              int previousBaseline = widget.getBaselineDistance();
              int measureMode = BasicMeasure.Measure.TRY_GIVEN_DIMENSIONS;
              if (pass == 1) {
                measureMode = BasicMeasure.Measure.USE_GIVEN_DIMENSIONS;
              }
              boolean changed =
                  measureWidget(measurer, widget, measureMode) | needsRedo;
              int newWidth = widget.getWidth();
              int newHeight = widget.getHeight();
              if (newWidth != previousWidth) {
                widget.setWidth(newWidth);
                if (wrapWidth
                    && widget.getRight() > maxWidth) {
                  maxWidth = Math.max(
                      maxWidth,
                      widget.getRight()
                          + widget.getAnchor(ConstraintAnchor.Type.RIGHT).getMargin());
                }
                changed = true;
              }
              if (newHeight != previousHeight) {
                widget.setHeight(newHeight);
                if (wrapHeight
                    && widget.getBottom() > maxHeight) {
                  maxHeight = Math.max(
                      maxHeight,
                      widget.getBottom()
                          + widget.getAnchor(ConstraintAnchor.Type.BOTTOM).getMargin());
                }
                changed = true;
              }
              // A baseline change counts as a change even when width and height are unchanged.
              if (widget.hasBaseline() && previousBaseline != widget.getBaselineDistance()) {
                changed = true;
              }
              // Plain assignment, but changed already includes the previous needsRedo, so the flag
              // only accumulates within a round.
              needsRedo = changed;
            }
          }
          if (needsRedo) {
            pass++;
            runPass(
                constraintWidgetContainer,
                "intermediate pass",
                pass,
                startWidth,
                startHeight);
          } else {
            break;
          }
          // Reset so the next round is judged by its own measurements.
          needsRedo = false;
        }
      }
      constraintWidgetContainer.setOptimizationLevel(savedOptimizationLevel);
    }
    return 0;
  }

  /**
   * Rebuilds matchConstrainedWidgets from the current children in child order; a widget qualifies
   * when either axis is MATCH_CONSTRAINT, whatever its type or visibility, so the re-measure loop
   * does the filtering.
   */
  public void collectMatchConstrained(
      ConstraintWidgetContainer constraintWidgetContainer) {
    matchConstrainedWidgets.clear();
    int size = constraintWidgetContainer.mChildren.size();
    for (int i = 0; i < size; i++) {
      ConstraintWidget constraintWidget =
          constraintWidgetContainer.mChildren.get(i);
      if (constraintWidget.getHorizontalDimensionBehaviour()
              == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT
          || constraintWidget.getVerticalDimensionBehaviour()
              == ConstraintWidget.DimensionBehaviour.MATCH_CONSTRAINT) {
        matchConstrainedWidgets.add(constraintWidget);
      }
    }
    // Invalidates the container's graph on every call, including when no widget was added.
    constraintWidgetContainer.invalidateGraph();
  }

  /**
   * Declares a per-widget measure callback taking this file's own Measure type, distinct from the
   * BasicMeasure.Measurer the methods above call.
   */
  public interface Measurer {
    void endPass();

    void measure(
        ConstraintWidget constraintWidget, Measure measure);
  }

  /**
   * Holder of per-widget size inputs and results, separate from the BasicMeasure.Measure used
   * above; its MODE_ values are non-final statics that any code can reassign.
   */
  public static class Measure {
    public static int MODE_DEFAULT = 0;
    public static int MODE_FIRST_PASS = 1;
    public static int MODE_SECOND_PASS = 2;
    public ConstraintWidget.DimensionBehaviour horizontalBehavior;
    public int height;
    public int measuredBaseline;
    public boolean measuredHasBaseline;
    public int measuredHeight;
    public int measuredWidth;
    public boolean needsRedo;
    public int mode;
    public ConstraintWidget.DimensionBehaviour verticalBehavior;
    public int width;
  }
}
