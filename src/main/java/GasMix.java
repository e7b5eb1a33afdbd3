/**
 * Holds a gas mix as whole-number percentages of oxygen, nitrogen and helium, with a display name,
 * a planned role and a cylinder size. The numeric constructors build the name from the
 * percentages, such as "EAN 32" or "TMX 18/45", and the string constructor parses such a name
 * back. Both end in init, which also sets the default role and cylinder.
 */
final class GasMix {
	int oxygen;
	int nitrogen;
	int helium;
	double narcoticFraction;
	String name;
	String role;
	double cylinderSize;

	GasMix(int o2, int n2, int he) {
		String myName = null;
		if (he == 0) {
			if (o2 == 100) {
				myName = "100%";
			} else if (o2 == 21) {
				myName = "Air";
			} else {
				myName = "EAN " + o2;
			}
		} else {
			if (he + o2 == 100)
				myName = "HX " + o2;
			else
				myName = "TMX " + o2 + "/" + he;
		}
		init(myName, o2, n2, he);
	}

	GasMix(int o2, int n2) {
		// Helium is the remainder, so GasMix(21, 79) gives helium 0 and the name Air.
		this(o2, n2, 100 - (o2 + n2));
	}

	GasMix(String name) {
		if (name.equals("Air")) {
			init(name, 21, 79, 0);
		} else if (name.equals("Surface Air")) {
			init(name, 21, 79, 0);
		} else if (name.equals("100%")) {
			init(name, 100, 0, 0);
		} else if (name.substring(0, 3).equals("EAN")) {
			int o2 = Integer.parseInt(name.substring(4));
			init(name, o2, 100 - o2, 0);
		} else if (name.substring(0, 2).equals("HX")) {
			int o2 = Integer.parseInt(name.substring(3));
			init(name, o2, 0, 100 - o2);
		} else if (name.substring(0, 3).equals("TMX")) {
			int slash = name.indexOf("/");
			int o2 = Integer.parseInt(name.substring(4, slash));
			int he = Integer.parseInt(name.substring(slash + 1));
			init(name, o2, 100 - (o2 + he), he);
		}
	}

	private void init(String name, int o2, int n2, int he) {
		this.name = name;
		this.oxygen = o2;
		this.nitrogen = n2;
		this.helium = he;
		narcoticFraction = (n2 + he) / 100.0;

		this.role = "any";
		this.cylinderSize = 12;
	}
}
