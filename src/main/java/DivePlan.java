/*
 * Holds a dive plan as an ordered Vector of linked DiveSegment objects plus a list of gases, along
 * with the unit and compartment settings that segments read when they recalculate. Pressures are
 * in pascals: 101325 Pa is one atmosphere at the surface, and each further depthPerAtm of depth
 * adds another atmosphere. Adding or inserting a segment hands its predecessor to the DiveSegment
 * constructor and then recalculates the new segment. Changing conservatism, units or gases
 * rebuilds derived values and recalculates every segment from the first, in list order. The
 * constructor applies conservatism before units, while the segment list is still empty.
 */
import java.util.Collections;
import java.util.Vector;

final class DivePlan {

    /**
     * Segments in time order; their previous and next links must agree with this order, because
     * painting and copying walk both the list and the links.
     */
    Vector segments;
    /**
     * Kept sorted by GasComparator after each findGas call; gasForDepth depends on this order
     * because the last fitting gas wins.
     */
    Vector gases;
    Decochek app;
    /**
     * Holds 48 rows, one per compartment, which matches the fixed loop bound of 48 in
     * setConservatism. Column 0 is used as a half-time, so its decay rate is ln 2 / value; a row
     * of 1.0 gives about 0.693. Column 1 starts at zero and is filled in by setConservatism.
     */
    double compartmentTable[][] = {
        {
            0.46, 0.0
        }, {
            0.54, 0.0
        }, {
            0.63, 0.0
        }, {
            0.74, 0.0
        }, {
            0.86, 0.0
        }, {
            1.0, 0.0
        }, {
            1.17, 0.0
        }, {
            1.36, 0.0
        }, {
            1.58, 0.0
        }, {
            1.85, 0.0
        }, {
            2.15, 0.0
        }, {
            2.51, 0.0
        }, {
            2.93, 0.0
        }, {
            3.41, 0.0
        }, {
            3.98, 0.0
        }, {
            4.64, 0.0
        }, {
            5.41, 0.0
        }, {
            6.31, 0.0
        }, {
            7.36, 0.0
        }, {
            8.58, 0.0
        }, {
            10.00, 0.0
        }, {
            11.66, 0.0
        }, {
            13.59, 0.0
        }, {
            15.85, 0.0
        }, {
            18.48, 0.0
        }, {
            21.54, 0.0
        }, {
            25.12, 0.0
        }, {
            29.29, 0.0
        }, {
            34.15, 0.0
        }, {
            39.81, 0.0
        }, {
            46.42, 0.0
        }, {
            54.12, 0.0
        }, {
            63.10, 0.0
        }, {
            73.56, 0.0
        }, {
            85.77, 0.0
        }, {
            100.00, 0.0
        }, {
            116.59, 0.0
        }, {
            135.94, 0.0
        }, {
            158.49, 0.0
        }, {
            184.78, 0.0
        }, {
            215.44, 0.0
        }, {
            251.19, 0.0
        }, {
            292.86, 0.0
        }, {
            341.45, 0.0
        }, {
            398.11, 0.0
        }, {
            464.16, 0.0
        }, {
            541.17, 0.0
        }, {
            630.96, 0.0
        }
    };

    double gasFactor;
    double gasOffset;
    boolean imperial;

    double depthPerAtm;
    String depthUnit;
    String volumeUnit;

    /**
     * Per-compartment decay constants, indexed like the rows of compartmentTable and filled in by
     * setConservatism.
     */
    double decayRates[] = new double[48];

    /**
     * Both hold pressure differences in pascals rather than depths; setUnits converts them from
     * depth.
     */
    double ascentRate;
    double minDepth;

    int maxSteps;
    int maxTime = 60 * 96;

    /**
     * Clones each segment into a new Vector and then relinks the clones to one another, so that
     * walking previous or next on a copy never reaches the live plan.
     */
    public final Vector copySegments() {
        Vector copy = new Vector(256, 256);
        for (int i = 0; i < segments.size(); i++) {
            copy.addElement(((DiveSegment)segments.elementAt(i)).clone());
        }

        int count = copy.size();
        // The first copy's previous and the last copy's next are not assigned, so they keep
        // whatever the clone returned.
        for (int i = 0; i < count; i++) {
            DiveSegment segment = (DiveSegment)copy.elementAt(i);
            if (i > 0)
                segment.previous = (DiveSegment)copy.elementAt(i - 1);
            if (i < count - 1)
                segment.next = (DiveSegment)copy.elementAt(i + 1);
        }

        return copy;
    }

    public final void refreshFrom(int from) {
        // Runs in list order, so each segment recalculates after every segment before it.
        for (int i = from; i < segments.size(); i++) {
            ((DiveSegment)segments.elementAt(i)).recalculate();
        }
    }

    public final void setConservatism(double conservatism) {
        // At conservatism 0, gasFactor is 8 and gasOffset is 36000.
        gasFactor = 8D - conservatism / 10D;
        gasOffset = 36000D - conservatism * 600D;
        // For example, conservatism 10 gives gasFactor 7 and gasOffset 30000, and the 0.46 row
        // then gets column 1 = 7 / 0.46 ≈ 15.22.
        for (int i = 0; i < 48; i++) {
            compartmentTable[i][1] = gasFactor / compartmentTable[i][0];
            decayRates[i] = Math.log(2D) / compartmentTable[i][0];
        }

        // The derived values feed every segment, so the whole plan is recalculated from index 0.
        refreshFrom(0);
    }

    public final DiveSegment addSegmentDefault(double time, double pressure) {
        // The new segment keeps the last segment's gas by name, or uses "Air" when the plan is
        // empty. It gets a fresh GasMix and does not share the last segment's object.
        DiveSegment last = segments.size() <= 0 ? null : (
            DiveSegment)segments.lastElement();
        return addSegment(time, pressure, new GasMix(last == null ? "Air" : last.gas.name));
    }

    public final DiveSegment addSegment(double time, double pressure, GasMix gas) {
        // The current last segment becomes the new segment's predecessor; it is null for the first
        // segment.
        DiveSegment last = segments.size() <= 0 ? null : (DiveSegment)segments.lastElement();
        DiveSegment segment = new DiveSegment(this, last, time, pressure, gas);
        segments.addElement(segment);
        segment.recalculateAll();
        return segment;
    }

    public final DiveSegment addSegmentMix(double time, double pressure, int oxygen, int nitrogen) {
        return addSegment(time, pressure, new GasMix(oxygen, nitrogen));
    }

    /**
     * The new segment goes after index. It becomes the previous of the old next segment, but the
     * link from the segment at index to the new one is left to the DiveSegment constructor.
     */
    public final DiveSegment insertSegment(int index, double time, double pressure) {
        DiveSegment before = (DiveSegment)segments.elementAt(index);
        DiveSegment next = before.next;
        DiveSegment segment = new DiveSegment(this, before, time, pressure, new GasMix(before.gas.name));
        // The segment is placed at index + 1 so that its position in the list agrees with the
        // links set around it.
        segments.insertElementAt(segment, index + 1);
        if (next != null) {
            segment.next = next;
            next.previous = segment;
        }
        // Recalculates only after the links are in place.
        segment.recalculateAll();
        return segment;
    }

    private double depthToPressure(double depth) {
        // Converts depth to gauge pressure; for example, 20 m in metric gives 101325 * 20 / 10 =
        // 202650 Pa.
        return 101325D * depth / depthPerAtm;
    }

    public final double absolutePressure(double depth) {
        return 101325D + depthToPressure(depth);
    }

    public final double pressureToDepth(double pressure) {
        // Inverse of absolutePressure: 303975 Pa gives 10 * 202650 / 101325 = 20 m.
        return depthPerAtm * (pressure - 101325D) / 101325D;
    }

    public static double barToPascal(double bar) {
        return 100000D * bar;
    }

    public static double pascalToBar(double pascal) {
        return pascal / 100000D;
    }

    public static double pascalToAtm(double pascal) {
        return pascal / 101325D;
    }

    public final void setUnits(boolean imperial) {
        this.imperial = imperial;
        depthUnit = imperial ? "ft" : "m";
        volumeUnit = imperial ? "ft3" : "L";
        // depthPerAtm must be set before ascentRate and minDepth, because depthToPressure divides
        // by it. Its initial zero would otherwise produce infinities.
        depthPerAtm = imperial ? 33D : 10D;
        maxSteps = imperial ? 1500 : 500;
        // In metric, 9 m gives 91192.5 Pa and 3 m gives 30397.5 Pa. In imperial, 30 ft gives about
        // 92113.6 Pa.
        ascentRate = depthToPressure(imperial ? 30D : 9D);
        minDepth = depthToPressure(imperial ? 10D : 3D);
        refreshFrom(0);
    }

    public final double totalTime() {
        // Needs at least one segment, since Vector.lastElement throws NoSuchElementException on an
        // empty list. Relies on the time order to treat the last segment as the end of the dive.
        return ((DiveSegment)segments.lastElement()).time;
    }

    public final double maxDepth() {
        // Returns 0 for an empty plan.
        double deepest = 0.0D;
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            if (segment.stopDepth > deepest)
                deepest = segment.stopDepth;
        }

        return deepest;
    }

    /**
     * Picks the last deco or any gas in list order whose oxygen partial pressure at this pressure
     * stays within the limit, falling back to the first gas. The limit is raised by 2% in a
     * shallow band.
     */
    public final GasMix gasForDepth(double pressure) {
        GasMix chosen = (GasMix)gases.elementAt(0);
        // For example, a limit of 1.6 bar is 160000 Pa. At 6 m metric the absolute pressure is
        // 162120 Pa, so a 100% oxygen gas fails at the plain limit but passes at the raised 163200
        // Pa.
        double limit = barToPascal(app.prefsPanel.maxPpo2.getValue());
        if (imperial && pressureToDepth(pressure) < 22D && pressureToDepth(pressure) > 16D)
            limit *= 1.02D;
        else
        if (!imperial && pressureToDepth(pressure) < 7D && pressureToDepth(pressure) > 5D)
            limit *= 1.02D;
        // A later passing gas overwrites an earlier one. Gases with other roles are skipped here,
        // although the first gas is the fallback whatever its role.
        for (int i = 0; i < gases.size(); i++) {
            GasMix gas = (GasMix)gases.elementAt(i);
            if ((gas.role.equals("deco") || gas.role.equals("any")) && pressure * (gas.oxygen / 100D) <= limit)
                chosen = gas;
        }

        // Returns a new GasMix built from the name, not the listed object.
        return new GasMix(chosen.name);
    }

    public final GasMix findGas(String name, String role) {
        // Returns the listed gas with this name, or creates one with the given role and adds it;
        // an existing gas keeps its own role.
        boolean found = false;
        GasMix gas = null;
        for (int i = 0; i < gases.size(); i++) {
            GasMix known = (GasMix)gases.elementAt(i);
            if (known.name.equals(name)) {
                found = true;
                gas = known;
                break;
            }
        }

        if (!found) {
            gas = new GasMix(name);
            gas.role = role;
            gases.addElement(gas);
        }
        // Sorts on every call, even when nothing was added.
        Collections.sort(gases, new GasComparator());
        return gas;
    }

    public final void removeGas(String name) {
        int index = -1;
        for (int i = 0; i < gases.size(); i++) {
            GasMix gas = (GasMix)gases.elementAt(i);
            if (gas.name.equals(name)) {
                // Picks the gas just before the removed one as its replacement; for example,
                // removing B from [A, B, C] selects A.
                index = i - 1;
                gases.removeElement(gas);
                break;
            }
        }

        // Removing the first gas and finding no match both leave -1, and both fall back to the gas
        // now at index 0.
        if (index == -1)
            index = 0;
        GasMix replacement;
        if (gases.size() > 0)
            replacement = (GasMix)gases.elementAt(index);
        else
            replacement = new GasMix("Air");
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment segment = (DiveSegment)segments.elementAt(i);
            if (segment.gas.name.equals(name)) {
                // Gives each segment a fresh GasMix and keeps gasName in step with it.
                segment.gas = new GasMix(replacement.name);
                segment.gasName = replacement.name;
            }
        }

        refreshFrom(0);
    }

    DivePlan(Decochek decochek) {
        segments = new Vector(256, 256);
        gases = new Vector(16, 16);
        app = decochek;
        setConservatism(decochek.prefsPanel.conservatism.getValue());
        setUnits(decochek.prefsPanel.imperial);
    }
}
