/*
 * Hands out one shared Otto bus, created when the class loads.
 */
package com.galvovel.izurvive.bus;

import com.squareup.otto.Bus;

public class BusProvider extends Bus {
    private static final Bus BUS = new Bus();

    public static Bus getBus() {
        return BUS;
    }
}
