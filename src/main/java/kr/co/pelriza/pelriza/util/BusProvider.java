package kr.co.pelriza.pelriza.util;

import com.squareup.otto.Bus;

/**
 * The app-wide Otto bus (main thread).
 */
public final class BusProvider {

    private static final Bus BUS = new Bus();

    public static Bus getInstance() {
        return BUS;
    }

    private BusProvider() {
    }
}
