package app.period;

import java.util.ArrayList;
import java.util.List;

/**
 * The period choices of a flexible product, read from its flags: "quickperiod_N" offers N as a
 * quick choice, "minperiod_N" and "maxperiod_N" bound a typed period (null when the flag is absent).
 */
public class PeriodRange {

    private final List<String> quickPeriods = new ArrayList<>();
    private String min = null;
    private String max = null;

    public PeriodRange(List<String> flags) {
        if (flags != null) {
            for (String flag : flags) {
                if (flag.startsWith("quickperiod_")) {
                    quickPeriods.add(flag.substring("quickperiod_".length()));
                } else if (flag.startsWith("minperiod_")) {
                    min = flag.substring("minperiod_".length());
                } else if (flag.startsWith("maxperiod_")) {
                    max = flag.substring("maxperiod_".length());
                }
            }
        }
    }

    public List<String> getQuickPeriods() {
        return quickPeriods;
    }

    public String getMin() {
        return min;
    }

    public String getMax() {
        return max;
    }

    /**
     * The id of the product variant for the given period, e.g. "flex30" and "7" give "flex30_7".
     */
    public String buildPeriod(String productId, String period) {
        return productId + "_" + period;
    }
}
