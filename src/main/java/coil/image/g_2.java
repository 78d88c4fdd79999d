package coil.image;

/**
 * Four identical tables, each indexed by a t0.d_2 ordinal.
 */
public abstract class g_2 {
    public static final int[] $SwitchMap$t0$d_2 = new int[t0.d_2.values().length];
    public static final int[] $SwitchMap$t0$d_2$;
    public static final int[] $SwitchMap$t0$d_2$$;
    public static final int[] $SwitchMap$t0$d_2$$$;

    static {
        // FILL maps to 1 and FIT to 2. Every other constant stays 0, the default.
        t0.d_2 fill = t0.d_2.FILL;
        $SwitchMap$t0$d_2[fill.ordinal()] = 1;
        t0.d_2 fit = t0.d_2.FIT;
        $SwitchMap$t0$d_2[fit.ordinal()] = 2;
        $SwitchMap$t0$d_2$ = new int[t0.d_2.values().length];
        $SwitchMap$t0$d_2$[fill.ordinal()] = 1;
        $SwitchMap$t0$d_2$[fit.ordinal()] = 2;
        $SwitchMap$t0$d_2$$ = new int[t0.d_2.values().length];
        $SwitchMap$t0$d_2$$[fill.ordinal()] = 1;
        $SwitchMap$t0$d_2$$[fit.ordinal()] = 2;
        $SwitchMap$t0$d_2$$$ = new int[t0.d_2.values().length];
        $SwitchMap$t0$d_2$$$[fill.ordinal()] = 1;
        $SwitchMap$t0$d_2$$$[fit.ordinal()] = 2;
    }
}
