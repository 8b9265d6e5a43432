package com.obvivia.metadata;

import com.obvivia.validator.ConstraintChecker;
import com.obvivia.validator.ConstraintPredicate;

/**
 * A property settings constraint on a time type, such as TIME (SETTINGS "Basic=Date Date=YMD
 * Year=Basic"): the value must have the properties the settings allow.
 */
public class PropertySettingsConstraint extends Constraints {

    protected TimeSettings mTimeSettings;

    /**
     * Creates a new instance.
     *
     * @param timeSettings the property settings allowed.
     */
    public PropertySettingsConstraint(TimeSettings timeSettings) {
        mTimeSettings = timeSettings;
    }

    public TimeSettings getTimeSettings() {
        return mTimeSettings;
    }

    public ConstraintPredicate getPredicate(ConstraintChecker checker) {
        return checker.getPredicate(this);
    }
}
