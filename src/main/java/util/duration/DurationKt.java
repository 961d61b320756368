/*
 * Packs a long count into a raw value for PackedDuration by doubling it and using the lowest bit
 * as a unit marker: 0 for nanoseconds and 1 for milliseconds. Units that compare at or below
 * SECONDS convert to nanoseconds, and coarser ones go through toDurationSaturated.
 */
package util.duration;

import W3.f_2;
import W3.g_2;

public abstract class DurationKt {

    private static final long packTicksWithOffset(long value, int offset) {
        // Generalises the two helpers below; for example, value 7 with offset 1 gives 15.
        return PackedDuration.fromRaw((value << 1) + offset);
    }

    // Lowest bit 1 marks a value held in milliseconds
    private static final long packTicksWithFlag(long value) {
        return PackedDuration.fromRaw((value << 1) + 1L);
    }

    // Lowest bit 0 marks a value held in nanoseconds
    private static final long packNanosRaw(long value) {
        return PackedDuration.fromRaw(value << 1);
    }

    public static final long toDuration(int value, AppGlobals unit) {
        return unit.compareTo(AppGlobals.SECONDS) <= 0 ? packNanosRaw(DurationUnitKt.convertDurationSaturated(value, unit, AppGlobals.NANOSECONDS)) : toDurationSaturated(value, unit);
    }

    public static final long toDurationSaturated(long value, AppGlobals unit) {
        AppGlobals nanoseconds = AppGlobals.NANOSECONDS;
        // The bound is the nanosecond limit expressed in the caller's unit. If the f_2 test on
        // value passes, the value is stored as nanoseconds, and otherwise as milliseconds.
        long maxRepresentableDuration = DurationUnitKt.convertDurationSaturated(4611686018426999999L, nanoseconds, unit);
        // Values outside the nanosecond range fall back to clamped milliseconds
        return (new f_2(-maxRepresentableDuration, maxRepresentableDuration)).g(value) ? packNanosRaw(DurationUnitKt.convertDurationSaturated(value, unit, nanoseconds)) : packTicksWithFlag(g_2.e(DurationUnitKt.convertDuration(value, unit, AppGlobals.MILLISECONDS), -4611686018427387903L, 4611686018427387903L));

    }

    private static final long scaleMillisToNanos(long millis) {
        // Plain long multiplication, so 2 ms gives 2,000,000 ns.
        return millis * 1000000;
    }

    public static final long packValue(long value, int unitFlag) {
        return packTicksWithOffset(value, unitFlag);
    }

    public static final long packMillis(long millis) {
        return packTicksWithFlag(millis);
    }

    public static final long millisToNanos(long millis) {
        return scaleMillisToNanos(millis);
    }

}
