import java.util.Comparator;

final class GasComparator implements Comparator {
	// Orders mixes by oxygen content, then by nitrogen content.
	public final int compare(Object o1, Object o2) {
		GasMix g1 = (GasMix) o1;
		GasMix g2 = (GasMix) o2;
		// Oxygen is weighted by 1000, so nitrogen only breaks ties while nitrogen differences stay
		// below 1000.
		return 1000 * (g1.oxygen - g2.oxygen) + (g1.nitrogen - g2.nitrogen);
	}
}
