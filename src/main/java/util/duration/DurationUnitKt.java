/*
 * Both methods delegate to the target unit's getTimeUnit().convert() with the source unit's time
 * unit, so they return the same result for the same arguments.
 */
package util.duration;

abstract class DurationUnitKt {

    public static final long convertDuration(long value, AppGlobals sourceUnit, AppGlobals targetUnit) {
        return targetUnit.getTimeUnit().convert(value, sourceUnit.getTimeUnit());
    }

    public static final long convertDurationSaturated(long value, AppGlobals sourceUnit, AppGlobals targetUnit) {
        return targetUnit.getTimeUnit().convert(value, sourceUnit.getTimeUnit());
    }

}
