/*
 * The static block maps FILL to 1 and FIT to 2 in each table; any other Scale ordinal keeps the
 * default 0, which a switch over the table treats as its default case. Each array is sized by
 * Scale.values().length, so indexing by any Scale ordinal stays in bounds.
 */
package coil.image;

import coil.size.Scale;

/**
 * Four identical tables, each indexed by a Scale ordinal.
 */
public abstract class g_2 {
    public static final int[] $SwitchMap$t0$d_2 = new int[Scale.values().length];
    public static final int[] $SwitchMap$t0$d_2$;
    public static final int[] $SwitchMap$t0$d_2$$;
    public static final int[] $SwitchMap$t0$d_2$$$;

    static {
        Scale fill = Scale.FILL;
        $SwitchMap$t0$d_2[fill.ordinal()] = 1;
        Scale fit = Scale.FIT;
        $SwitchMap$t0$d_2[fit.ordinal()] = 2;
        // The first table is created in its field initializer; the other three are created here,
        // before their entries are set.
        $SwitchMap$t0$d_2$ = new int[Scale.values().length];
        $SwitchMap$t0$d_2$[fill.ordinal()] = 1;
        $SwitchMap$t0$d_2$[fit.ordinal()] = 2;
        $SwitchMap$t0$d_2$$ = new int[Scale.values().length];
        $SwitchMap$t0$d_2$$[fill.ordinal()] = 1;
        $SwitchMap$t0$d_2$$[fit.ordinal()] = 2;
        $SwitchMap$t0$d_2$$$ = new int[Scale.values().length];
        $SwitchMap$t0$d_2$$$[fill.ordinal()] = 1;
        $SwitchMap$t0$d_2$$$[fit.ordinal()] = 2;
    }
}
