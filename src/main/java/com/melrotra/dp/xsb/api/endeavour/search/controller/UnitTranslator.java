/*
 * Base for translators that hold a fixed unit value and convert strings or regex matches into long
 * amounts.
 */
package com.melrotra.dp.xsb.api.endeavour.search.controller;

import java.util.regex.Matcher;

abstract class UnitTranslator {
    protected long unitValue;

    UnitTranslator( long unitValue ) {
        this.unitValue = unitValue;
    }

    long getUnitValue() {
        return unitValue;
    }

    abstract long calculate( String value, boolean sizeFormatMatched );

    abstract String getStringValue( Matcher value );
}
