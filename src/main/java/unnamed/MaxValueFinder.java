/*
 * Scans holder.items, a list of Candidate objects, for the largest reading and returns that value
 * as a Float, or 0 for an empty list. Kind 0 compares reading.value(), and every other kind
 * compares reading.detail.value(); apart from that, both branches run the same linear scan.
 */
package unnamed;

import java.util.ArrayList;

public final class MaxValueFinder implements ValueFactory {
    /**
     * 0 selects reading.value(), and any other value selects reading.detail.value().
     */
    public final int kind;
    public final ListHolder holder;

    public MaxValueFinder(ListHolder holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override
    public final Object compute() {
        // Returned in place of a maximum when the list is empty.
        float fallback = 0.0F;
        Object best = null;
        int index = 1;
        switch (kind) {
            case 0: {
                ArrayList items = holder.items;
                if (!items.isEmpty()) {
                    best = items.get(0);
                    float max = ((Candidate) best).reading.value();
                    int lastIndex = items.size() - 1;
                    if (1 <= lastIndex) {
                        while (true) {
                            Object item = items.get(index);
                            float current = ((Candidate) item).reading.value();
                            // Float.compare ranks NaN above every number and -0.0 below 0.0, and
                            // the strict < keeps the first of several equal maxima, so the values
                            // 3, 7, 7 select index 1.
                            if (Float.compare(max, current) < 0) {
                                best = item;
                                max = current;
                            }
                            // The scan starts at index 1 because item 0 set the starting max, and
                            // a one-item list skips the loop entirely.
                            if (index == lastIndex) {
                                break;
                            }
                            index++;
                        }
                    }
                }
                Candidate candidate = (Candidate) best;
                return candidate != null ? candidate.reading.value() : fallback;
            }
            default: {
                ArrayList items = holder.items;
                if (!items.isEmpty()) {
                    best = items.get(0);
                    float max = ((Candidate) best).reading.detail.value();
                    int lastIndex = items.size() - 1;
                    if (1 <= lastIndex) {
                        while (true) {
                            Object item = items.get(index);
                            float current = ((Candidate) item).reading.detail.value();
                            if (Float.compare(max, current) < 0) {
                                best = item;
                                max = current;
                            }
                            if (index == lastIndex) {
                                break;
                            }
                            index++;
                        }
                    }
                }
                Candidate candidate = (Candidate) best;
                return candidate != null ? candidate.reading.detail.value() : fallback;
            }
        }
    }
}
