/*
 * Segment with a fixed number of atomic slots, sized by SemaphoreKt.getMaxSlots.
 */
package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.internal.Segment;
import kotlinx.coroutines.internal.Symbol;

final class SemaphoreSegment extends Segment {
  private final AtomicReferenceArray slots;

  @Override
  public int getNumberOfSlots() {
    return SemaphoreKt.getMaxSlots();
  }

  public SemaphoreSegment(long id, SemaphoreSegment prev, int pinCnt) {
    super(id, prev, pinCnt);
    this.slots = new AtomicReferenceArray(SemaphoreKt.getMaxSlots());
  }

  /**
   * A cancelled slot is overwritten with the taken marker first, and only then reported to
   * Segment.onSlotCleaned.
   */
  @Override
  public void onCancellation(int i, Throwable cause, CoroutineContext context) {
    Symbol takenMarker = SemaphoreKt.getTakenMarker();
    getSlots().set(i, takenMarker);
    onSlotCleaned();
  }

  public final AtomicReferenceArray getSlots() {
    return slots;
  }

  @Override
  public String toString() {
    return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
  }
}
