package sync;

import java.util.concurrent.atomic.AtomicReferenceArray;

import internal.Segment;
import internal.Symbol;
import coroutines.SegmentContext;

final class SemaphoreSegment extends Segment {
  private final AtomicReferenceArray slots;

  @Override
  public int getMaxSlots() {
    return SemaphoreKt.getMaxSlots();
  }

  public SemaphoreSegment(long id, SemaphoreSegment prev, int pinCnt) {
    super(id, prev, pinCnt);
    // Sized by the same SemaphoreKt.getMaxSlots() that getMaxSlots() returns, so every valid slot
    // index fits.
    this.slots = new AtomicReferenceArray(SemaphoreKt.getMaxSlots());
  }

  @Override
  public void onCancellation(int i, Throwable cause, SegmentContext context) {
    Symbol takenMarker = SemaphoreKt.getTakenMarker();
    // The cancelled slot is overwritten with the taken marker before cleanup() runs.
    getSlots().set(i, takenMarker);
    cleanup();
  }

  public final AtomicReferenceArray getSlots() {
    return slots;
  }

  @Override
  public String toString() {
    return "SemaphoreSegment[id=" + id + ", hashCode=" + hashCode() + "]";
  }
}
