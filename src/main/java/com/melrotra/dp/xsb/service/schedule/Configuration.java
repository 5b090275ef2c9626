package com.melrotra.dp.xsb.service.schedule;

public final class Configuration {

    /**
     * Read the constant as Configuration.Minimums.SUBHOURLY_FREQUENCY; no instance is needed.
     */
    public final class Minimums {

        /** The smallest interval of time allowed when scheduling sub-hourly */
        public static final int SUBHOURLY_FREQUENCY = 5;

    }

}
