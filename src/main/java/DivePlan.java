import java.util.Collections;
import java.util.Vector;

/**
 * Holds the dive segments and gases. Pressures are in pascals, with 101325 Pa as one atmosphere at
 * the surface.
 */
final class DivePlan {

    Vector segments;
    Vector gases;
    Decochek app;
    /**
     * Column 0 holds the compartment values and column 1 is filled by setPressure. Only the first
     * 48 rows are ever updated.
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

    double decayRates[] = new double[48];

    double ceilingLimit;
    double minDepth;

    int maxSteps;
    int defaultStep = 0x1680;

    /**
     * Segments are cloned and then relinked among themselves, so the copy shares no previous or
     * next links with the live list.
     */
    public final Vector copySegments() {
        Vector vector = new Vector(256, 256);
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment divesegment;
            vector.addElement(((DiveSegment)(divesegment = (DiveSegment)segments.elementAt(i))).clone());
        }

        int j = vector.size();
        for (int k = 0; k < j; k++) {
            DiveSegment divesegment1 = (DiveSegment)vector.elementAt(k);
            if (k > 0)
                divesegment1.previous = (DiveSegment)vector.elementAt(k - 1);
            if (k < j - 1)
                divesegment1.next = (DiveSegment)vector.elementAt(k + 1);
        }

        return vector;
    }

    public final void refreshFrom(int i) {
        for (int j = i; j < segments.size(); j++) {
            DiveSegment divesegment;
            (divesegment = (DiveSegment)segments.elementAt(j)).recalculate();
        }
    }

    public final void setPressure(double d) {
        // At d = 0, gasFactor is 8 and gasOffset is 36000.
        gasFactor = 8D - d / 10D;
        gasOffset = 36000D - d * 600D;
        for (int i = 0; i < 48; i++) {
            compartmentTable[i][1] = gasFactor / compartmentTable[i][0];
            // Decay rate is ln 2 over column 0. For example, row 5 holds 1.0, giving a rate of
            // about 0.693.
            decayRates[i] = Math.log(2D) / compartmentTable[i][0];
        }

        refreshFrom(0);
    }

    public final DiveSegment addSegmentDefault(double d, double d1) {
        DiveSegment divesegment = segments.size() <= 0 ? null : (
            DiveSegment)segments.lastElement();
        return addSegment(d, d1, new GasMix(divesegment == null ? "Air" : divesegment.gas.name));
    }

    public final DiveSegment addSegment(double d, double d1, GasMix gasmix) {
        DiveSegment divesegment = segments.size() <= 0 ? null : (DiveSegment)segments.lastElement();
        DiveSegment divesegment1 = new DiveSegment(this, divesegment, d, d1, gasmix);
        segments.addElement(divesegment1);
        divesegment1.recalculateAll();
        return divesegment1;
    }

    public final DiveSegment addSegmentMix(double d, double d1, int i, int j) {
        return addSegment(d, d1, new GasMix(i, j));
    }

    /**
     * The new segment goes after index i. It becomes the previous of the old next segment, but the
     * link from the segment at i to the new one is left to the DiveSegment constructor.
     */
    public final DiveSegment insertSegment(int i, double d, double d1) {
        DiveSegment divesegment;
        DiveSegment next = (divesegment = (DiveSegment)segments.elementAt(i)).next;
        DiveSegment divesegment1 = new DiveSegment(this, divesegment, d, d1, new GasMix(divesegment.gas.name));
        segments.insertElementAt(divesegment1, i + 1);
        if (next != null) {
            divesegment1.next = next;
            next.previous = divesegment1;
        }
        divesegment1.recalculateAll();
        return divesegment1;
    }

    /**
     * Gauge conversion: one depthPerAtm of depth equals 101325 Pa, so 10 m gives 101325 Pa.
     */
    private double depthToPressure(double d) {
        return 101325D * d / depthPerAtm;
    }

    public final double absolutePressure(double d) {
        return 101325D + depthToPressure(d);
    }

    /**
     * Takes absolute pressure. For example, 202650 Pa at 10 m per atm gives 10 m.
     */
    public final double pressureToDepth(double d) {
        return depthPerAtm * (d - 101325D) / 101325D;
    }

    public static double barToPascal(double d) {
        return 100000D * d;
    }

    public static double pascalToBar(double d) {
        return d / 100000D;
    }

    public static double pascalToAtm(double d) {
        return d / 101325D;
    }

    public final void setUnits(boolean flag) {
        imperial = flag;
        depthUnit = flag ? "ft" : "m";
        volumeUnit = flag ? "ft3" : "L";
        depthPerAtm = flag ? 33D : 10D;
        maxSteps = flag ? 1500 : 500;
        // The metric and imperial limits are paired values: 9 m or 30 ft, and 3 m or 10 ft.
        ceilingLimit = depthToPressure(flag ? 30D : 9D);
        minDepth = depthToPressure(flag ? 10D : 3D);
        refreshFrom(0);
    }

    /**
     * Throws if there are no segments, since it reads the last element.
     */
    public final double totalTime() {
        DiveSegment divesegment;
        return (divesegment = (DiveSegment)segments.lastElement()).time;
    }

    public final double maxDepth() {
        double d = 0.0D;
        for (int i = 0; i < segments.size(); i++) {
            DiveSegment divesegment;
            if ((divesegment = (DiveSegment)segments.elementAt(i)).stopDepth > d)
                d = divesegment.stopDepth;
        }

        return d;
    }

    /**
     * Picks the last deco or any gas in list order whose oxygen partial pressure at pressure d
     * stays within the limit, falling back to the first gas. The limit is raised by 2% in a
     * shallow band.
     */
    public final GasMix gasForDepth(double d) {
        GasMix gasmix = (GasMix)gases.elementAt(0);
        double d1 = barToPascal(app.prefsPanel.maxPpo2.getValue());
        if (imperial && pressureToDepth(d) < 22D && pressureToDepth(d) > 16D)
            d1 *= 1.02D;
        else
        if (!imperial && pressureToDepth(d) < 7D && pressureToDepth(d) > 5D)
            d1 *= 1.02D;
        for (int i = 0; i < gases.size(); i++) {
            GasMix gasmix1;
            double d2;
            if (((gasmix1 = (GasMix)gases.elementAt(i)).role.equals("deco") || gasmix1.role.equals("any")) && (d2 = d * (gasmix1.oxygen / 100D)) <= d1)
                gasmix = gasmix1;
        }

        return new GasMix(gasmix.name);
    }

    public final GasMix findGas(String s, String s1) {
        boolean flag = false;
        GasMix gasmix = null;
        for (int i = 0; i < gases.size(); i++) {
            GasMix gasmix1;
            if ((gasmix1 = (GasMix)gases.elementAt(i)).name.equals(s)) {
                flag = true;
                gasmix = gasmix1;
                break;
            }
        }

        if (!flag) {
            gasmix = new GasMix(s);
            gasmix.role = s1;
            gases.addElement(gasmix);
        }
        Collections.sort(gases, new GasComparator());
        return gasmix;
    }

    public final void removeGas(String s) {
        int i = -1;
        for (int j = 0; j < gases.size(); j++) {
            GasMix gasmix;
            if ((gasmix = (GasMix)gases.elementAt(j)).name.equals(s)) {
                // After removal, the replacement is the gas just before the removed one, or the
                // first gas if the removed one was at index 0 or was not found.
                i = j - 1;
                gases.removeElement(gasmix);
                break;
            }
        }

        // With no gases left, segments fall back to Air.
        if (i == -1)
            i = 0;
        GasMix gasmix1;
        if (gases.size() > 0)
            gasmix1 = (GasMix)gases.elementAt(i);
        else
            gasmix1 = new GasMix("Air");
        for (int k = 0; k < segments.size(); k++) {
            DiveSegment divesegment;
            if ((divesegment = (DiveSegment)segments.elementAt(k)).gas.name.equals(s)) {
                divesegment.gas = new GasMix(gasmix1.name);
                divesegment.gasName = gasmix1.name;
            }
        }

        refreshFrom(0);
    }

    DivePlan(Decochek decochek) {
        segments = new Vector(256, 256);
        gases = new Vector(16, 16);
        app = decochek;
        setPressure(decochek.prefsPanel.conservatism.getValue());
        setUnits(decochek.prefsPanel.imperial);
    }
}
