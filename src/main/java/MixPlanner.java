import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Computes the partial pressure fill steps and their cost for a tank.
 */
final class MixPlanner 
{
   TankMix startMix;
   TankMix endMix;
   double startPressure;
   double endPressure;
   double temperature;
   double tankSize;
   // Precise order in which we add all the good stuff.
   String[] fillOrder = { "O2", "HE", "AIR" };
   String[] heliumFirstOrder = { "HE", "O2", "AIR" };
   // Physical values for all known gasses in all single known unit 
   // (litres, bar, Kelvin, grams).
   Hashtable viscosities = new Hashtable();
   Hashtable conductivity = new Hashtable();
   Hashtable molarMass = new Hashtable();
   double gasConstant = 8.314472e-2;
   public ConversionPanel host;
   

   // Constructors. Default initialization is a 10l tank with 200bar filled 
   // with air at 20Deg Celsius.
   public MixPlanner(ConversionPanel host) 
   {
	 this.host = host;
	 startPressure = 0.0; startMix = new TankMix(this,21,79);
	 endPressure = 200.0; endMix = new TankMix(this,21,79);
         temperature = 293; tankSize = 10.0;
	
	 // initialize physical constants.
         viscosities.put("AIR", new Double( 1.3725 ));
         conductivity.put("AIR", new Double( 0.0372 ));  
         molarMass.put("AIR", new Double(28.84));
         viscosities.put("O2", new Double( 1.382 ));
         conductivity.put("O2", new Double( 0.0318 ));  
         molarMass.put("O2", new Double(32.0));
         viscosities.put("N2", new Double( 1.37 ));
         conductivity.put("N2", new Double( 0.0387 ));  
         molarMass.put("N2", new Double(28.0));
         viscosities.put("HE", new Double( 0.0346 ));
         conductivity.put("HE", new Double( 0.0238 )); 
         molarMass.put("HE", new Double(4.0));
   }
   
   public final void setTankSize(double size) 
   {
      tankSize = size;
   }
   
   public final void setStartMix(double pressure, double o2, double n2) 
   {
      startMix = new TankMix(this,o2,n2);
      startPressure = pressure;
   } 
   
   public final void setEndMix(double pressure, double o2, double n2) 
   { 
      endPressure = pressure;
      endMix = new TankMix(this,o2,n2);
   }
   
   // Return values will be viscosity and conductivity in the same units as above
   // for the gas-mixture.
   private double[] mixCoefficients(TankMix g)
   {
     double mixViscosity=0.0;
     double mixConductivity=0.0;
     String gas1, gas2; Double v1, v2, k1, k2;
     double[] result;

     // Viscosity and conductivity use a geometric mean for each pair of gases, weighted by the
     // product of their fractions. Every gas present in the map must have an entry in both tables.
     Enumeration gases = g.fractions.keys();
     while (gases.hasMoreElements()) 
     {
       gas1 = gases.nextElement().toString();
       Enumeration gases2 = g.fractions.keys();
       while (gases2.hasMoreElements()) 
       {
         gas2 = gases2.nextElement().toString();			 
         v1 = (Double)viscosities.get(gas1);
         v2 = (Double)viscosities.get(gas2);
         k1 = (Double)conductivity.get(gas1);
         k2 = (Double)conductivity.get(gas2);
         mixViscosity += Math.sqrt(v1*v2) * g.fraction(gas1) * g.fraction(gas2);
         mixConductivity += Math.sqrt(k1*k2) * g.fraction(gas1) * g.fraction(gas2);
       }
     }
     result = new double[2];
     result[0] = mixViscosity; 	result[1] = mixConductivity;
     return result;
   }

   /**
    * Do the mix 
    */
   public final String describe()
   {
     TankMix currMix;
     TankMix targetMix;
     double[] coeff;
     double viscosity, conductivity, currPressure;
     double endViscosity, endConductivity;
     double molesRequired, newPressure;
     String gas;
     String currUnit[];
     double factor, price;
     double cumulPrice, currPrice;
     double currVolume;
 	 boolean firstHe;
     double oxygenPrice, heliumPrice, airPrice;
     String[] fillSequence;

     String rtn = "Tank Size : " + tankSize + " L . ";
     rtn = rtn+"Start Mix " + startMix.getName() + " @ " + startPressure + " bar ";
     rtn = rtn+"End Mix " + endMix.getName() + " @ " + endPressure + " bar\n\n";
     
     // Air is the last gas added and brings 79% nitrogen, so a nitrogen fraction above 0.79 cannot
     // be reached.
     if (endMix.fraction("N2") > 0.79) 
     {
       // Mix cannot be created, Helium mixes must end with Air!
       return rtn + "Not possible";
     }
     
     // Calculate mix deltas ...
     
     // Compute viscosity and conductivity index.
     coeff = mixCoefficients(startMix);
     viscosity = coeff[0]; conductivity = coeff[1];    
   
     // Solve fill pressure of starting mix
     currMix = correctForAir(solveFill(startMix, startPressure, temperature, tankSize, viscosity, conductivity));

     // Compute viscosity and conductivity index for final mix.
     coeff = mixCoefficients(endMix);
     endViscosity = coeff[0]; endConductivity = coeff[1];    

     // Solve fill pressure of final mix
     targetMix = correctForAir(solveFill(endMix, endPressure, temperature, tankSize, endViscosity, endConductivity)); 
     
     TankMix addMix = new TankMix(this);
     // compute net relax / required cylinders
     boolean relaxMandatory=false;
     Enumeration gases = currMix.fractions.keys();
     while (gases.hasMoreElements()) 
     {
       gas = gases.nextElement().toString();
       
       // relax factor for this gas
       factor = currMix.fraction(gas);
       
       // Compute the amount of this gas which has to be added to the mix.
       molesRequired = targetMix.fraction(gas) - factor;
       // A negative target means the target needs less oxygen than its own air share provides, so
       // it cannot be blended.
       if (targetMix.fraction(gas) < 0) 
       {
		 return rtn + "Not possible";
       }     
       else 
       if  (molesRequired < 0) 
       {
         // cylinder has too much gas of this kind => relax needed
         // scale all gases down by the same share and compute the remaining amount
         double remaining = 0;
         Enumeration gases2 = currMix.fractions.keys();
         while (gases2.hasMoreElements()) 
         {
           String gas2 = gases2.nextElement().toString();
           double amount = currMix.fraction(gas2);
           // Every gas is reduced in the same proportion as the one that is in excess, so the
           // drained mix keeps its ratios.
           double change = amount / factor * molesRequired;
           currMix.setFraction(gas2, amount + change);
           remaining += amount + change;
         }
         // Pressure comes from the van der Waals form of the gas law, solved with this relaxed
         // amount. The result overwrites the startPressure field.
         startPressure = remaining * gasConstant * temperature / (tankSize - remaining * conductivity)
                         - viscosity * square(remaining / tankSize);
         currMix.total = remaining;
         relaxMandatory = true;
       }
     }

     // Report the pressure to drain down to.
     if (relaxMandatory) 
     {
       rtn = rtn + "Drain tank to " + (int)(startPressure+0.5) + " bar\n";
     }
     
     // Computes the missing gas volume of each type.
     gases = currMix.fractions.keys();
     while (gases.hasMoreElements()) 
     {
       gas = gases.nextElement().toString();
       addMix.setFraction(gas, targetMix.fraction(gas) - currMix.fraction(gas));
     }
     
     // Now, we have the total amount (plus options) of each gas we have
     // to add to the initial mix.
     currPressure=startPressure;
     cumulPrice=0.0; currUnit = host.app.prefsPanel.currencySymbols();

     oxygenPrice = host.app.prefsPanel.o2Cost.getValue();
     heliumPrice = host.app.prefsPanel.heCost.getValue();
     airPrice = host.app.prefsPanel.airCost.getValue();
     firstHe = host.app.prefsPanel.heFirst.getState();
     // Air is always last.
     fillSequence = firstHe ? heliumFirstOrder : fillOrder;
     for(int seq=0; seq<fillSequence.length; seq++) 
     {
       gas = fillSequence[seq];
       molesRequired = addMix.fraction(gas);
       // Additions below 0.5 are skipped.
       if (molesRequired >= 0.5) 
       {
         currMix.setFraction(gas, molesRequired +currMix.fraction(gas));
		 TankMix normMix = normalize(currMix); // normalise mix.
         coeff = mixCoefficients(normMix);
         // Pressure after this addition, with the coefficients recomputed for the new normalised
         // mix.
         newPressure = (normMix.total * gasConstant * temperature) / (tankSize - normMix.total * coeff[1]) 
                     - coeff[0] * square(normMix.total/tankSize);
             
		 if (gas.equals("AIR")) 
         {
             currVolume = tankSize;      			
		 }
		 else 
         {
			 // Air is charged for one tank volume. Other gases are charged for the tank size times
			 // the whole bar added.
			 currVolume = tankSize * (int)(newPressure - currPressure+0.5);
		 }
		 if (gas.equals("AIR")) 
         {
			 price = airPrice;
         }
         else 
         if (gas.equals("HE")) 
         {
			 price = heliumPrice;
	     }
         else 
         {
			 price = oxygenPrice;
         }
         currPrice = currVolume * price;

           rtn += "Add " + (int)(newPressure - currPressure + 0.5) + " bar " 
                     + gas + " to " + (int)(newPressure + 0.5) + " bar  "
                     + "( " + (int)currVolume + " L @ " 
                     + price + " " + currUnit[1] + "/L = " 
                     + currUnit[0] + String.format("%d.%02d", (int)(currPrice/100),
                     (int)(currPrice%100)) + " )\n";
         cumulPrice += currPrice;
         currPressure = newPressure;
       }
     }
     // Add the price information to the result string.
       rtn += "\nTotal cost of mix : " + currUnit[0] + String.format("%d.%02d", (int)(cumulPrice / 100),
            (int)(cumulPrice % 100)) + "\n";
     
     return rtn;
   }
   
   /**
    * normalize, normalizes the gasmix g <=> rescales the coefficients so 
    * that they add up to 1.0; the sum is kept as total.
    */
   private TankMix normalize(TankMix g) 
   {		
     TankMix rtn;
     double sum = 0.0;
     String gas;

     // Compute base = sum(fractions)
     rtn = new TankMix(this);
     Enumeration gases = g.fractions.keys();
     while (gases.hasMoreElements()) 
     {
       gas = gases.nextElement().toString();
       sum += g.fraction(gas);
     }
     
     // An all-zero mix gives an empty result with total left at 0, which avoids dividing by zero.
     if (sum>0) 
     {
	   // Recompute all factors to have base = 1.
         Enumeration gases2 = g.fractions.keys();
         while (gases2.hasMoreElements()) 
         {
           gas = gases2.nextElement().toString();
           rtn.setFraction(gas, g.fraction(gas) / sum);
         }
         rtn.total = sum;
     }
     return rtn;
   }


   /***
    * solveFill inputs :
    * <ul>
    *  <li> final mix content (proportion) 
    *  <li> final pressure 
    *  <li> temperature 
    *  <li> tank size 
    *  <li> viscosity 
    *  <li> conductivity index
    * </ul>
    * output : the mix scaled by the amount of gas required to fill the
    * tank to that pressure, or null if the iteration does not converge.
    */
   private TankMix solveFill(TankMix start, double fPressure, 
                           double temperature, double tankSize,
                           double viscosity, double conductivity)
   {
      double diff, diff1, limit;
      double x;
      int cnt;
      boolean converged;
      String g;
      TankMix rtn;

      // Initialize variables
      limit = 0.0001; cnt = 1;
      converged = false; // not converged yet
      x = 1; // starting value
      while (cnt < 100) 
      {
        // Newton iteration
        diff = (fPressure + viscosity * square( (x/tankSize) ))
            * (tankSize - x*conductivity) 
                - x * gasConstant * temperature;
        // Derivative of diff with respect to x.
        diff1 = (-1)*fPressure*conductivity  + 
                    2 * viscosity * x / tankSize   
                        - 3 * viscosity * conductivity * square( x/tankSize ) 
                            - gasConstant * temperature;
        x = x - diff / diff1;

        if ( Math.abs(diff) < limit ) 
        {
          converged = true;
          break;
        }
        cnt++;
      }

      if (converged) 
      {
        // Compute amount of gass required
        rtn = new TankMix(this); rtn.total = 0.0;
           Enumeration gases = start.fractions.keys();
           while (gases.hasMoreElements()) 
           {
             g = gases.nextElement().toString();
             rtn.setFraction(g,start.fraction(g) * x);
             rtn.total = rtn.total + start.fraction(g) * x;
           }
           return rtn;
      }
      else 
      {
        return null;
      }
   }

   /**
    * correctForAir 
    * 1) computes the amount of air which is added by the PPN2 
    *    (and sets the mixes PPN2 to zero)
    * 2) recompute percentage of O2 to take account for the fact that 
    *    air in partially filled tanks is 
    *    oxygen deficient and BTW a bit more than 20% impure :-))
    */
   private static TankMix correctForAir(TankMix g) 
   {
     // All nitrogen is moved into air at 79%, and air's 21% oxygen is taken off the oxygen needed.
     // For example, N2 0.5 gives air of about 0.633 and removes about 0.133 O2.
     g.setFraction("AIR",g.fraction("N2")/0.79);
     g.setFraction("O2",g.fraction("O2") - 0.21 * g.fraction("AIR"));    
     g.setFraction("N2",0.0);
     return g;
   }

   /**
    * square(x) = x^2
    */
   private static double square(double x) 
   {
      return x * x;
   }

   /**
    * Represents a particular gas-mix.  It is a container for floating
    * point values giving the molar fraction of each component.  At
    * the moment, Helium, Oxygen, PPN2 and Air are recognized, however
    * the class is designed such that more gases could
    * be added easily.
    */
   static final class TankMix 
   {
      Hashtable fractions;
      double total;
         
      /** 
       * Constructs a new TankMix instance from the specified 
       * percentages of oxygen and nitrogen.  The helium 
       * percentage will be calculated from the other two values.
       * 
       * @param oxygen Oxygen percentage
       * @param nitrogen Nitrogen percentage
       */
      public TankMix(MixPlanner p,double oxygen, double nitrogen) 
      {
         // The third argument is actually stored as nitrogen. Helium is whatever is left of 100.
         this(p,oxygen, nitrogen, 100.0 - (oxygen + nitrogen), 0.0);
      }
      
      public TankMix(MixPlanner p) 
      {
         this(p,0.0,0.0,0.0,0.0);
      }
   
      /** 
       * Main constructor. The percentages are stored as fractions.
       * No checking is carried out 
       * to ensure that the total gas content is <= 100%.
       *
       * @param oxygen Oxygen percentage
       * @param nitrogen Nitrogen percentage
       * @param helium Helium percentage
       * @param air Air percentage
       */
      private TankMix(MixPlanner p,double oxygen, double nitrogen, double helium, double air)
      {
        fractions = new Hashtable();
	// Percentages are divided by 100. Every mix holds all four keys, which fraction relies on.
	fractions.put("O2", new Double(oxygen / 100.0));
        fractions.put("N2", new Double(nitrogen / 100.0));
        fractions.put("HE", new Double(helium / 100.0));
        fractions.put("AIR", new Double(air / 100.0));     
      }
   
      public final String toString() 
      {
        String rtn = null; double f;

        f = fraction("O2");
        rtn = (int) (f * 100) + "% O2";
      	f = fraction("N2");
      	if (f>0) {rtn += ", "+(int)(f*100)+"% N2";}
        f = fraction("HE");
        if (f > 0) {rtn += ", "+(int)(f*100)+"% He";}
        f = fraction("AIR");
        if (f > 0) {rtn += ", "+(int)(f*100)+"% Air";}
            return rtn;
      }
 
      public final String getName() 
      {
        String name;
        int o2 = (int)(fraction("O2")*100);
        int he = (int)(fraction("HE")*100);
        
        // The name comes from whole-percent truncation. For example, 0.219 oxygen counts as 21 and
        // is named Air.
        if (he == 0) 
        {
          if (o2 == 100) 
          {
            name = "100%";
          }    
          else if (o2 == 21) 
          {
            name = "Air";
          }
          else 
          {
            name = "EAN "+o2;
          }
        }
        else 
        if ((he + o2) == 100) 
        {
          name = "HX "+o2;
        }
        else 
        {
          name = "TMX "+o2+"/"+he;
        }   
        return name;
      }

      /**
       * Returns the fraction of the specified gas in the gas mix
       */
      public final double fraction(String gas) 
      {
	      // Fails for gases that have no key.
	      return ((Double)fractions.get(gas)).doubleValue();
      }

      /**
       * Sets the fraction of the specified gas in the gas mix
       */
      public final void setFraction(String gas, double f) 
      {
	      fractions.put(gas, new Double(f));
      }
   }

}
