import java.awt.Color;

/**
 * One point of a dive profile with its tissue loadings, oxygen exposure
 * and warnings. Setting the pressure or the time recalculates this point
 * and shifts the following ones.
 */
final class DiveSegment implements Cloneable
{
   int screenX;
   int screenY;
   int ceilingY;
   int endY;
   int previousEndY;
   double pressure;
   double time;
   double segmentTime;
   double duration;
   boolean gasChanged;
   boolean setpointChanged;
   boolean selected = false;
   boolean fixedSetpoint = false;
   double setpoint;
   double ppO2;
   GasMix gas;
   String gasName;
   GasMix previousGas;
   DivePlan profile;
   DiveSegment previous;
   DiveSegment next;
   // Total inert gas in tissue
   double inertLoad;
   double nitrogenLoad;
   double heliumLoad;
   double equivalentDepth;
   double ascentRate;
   double ceilingRate;
   double previousEquivDepth;
   // Independent helium and nitrogen compartment tensions.
   double heliumTensions[] = new double[48];
   double nitrogenTensions[] = new double[48];
   double ceiling;
   // ICD warning = nitrogen equivalent depth already too _much_.
   String icdWarning;
   // DCS warning = tissue tension higher than the tolerated ceiling.
   String warning;
   int icdCount;
   double oxygenTime;
   double cnsPercent;
   double totalOxygenTime = 0.0;
   double totalCns = 0.0;
   double totalCost = 0.0;
   boolean overPressure;
   String label;
   int stopDepth;
   double pressureDelta;

   /**
    * CNS exposure table.
    * First column is ppO2 in atmosphere,
    * second is the CNS percentage per minute at that ppO2.
    */
   final double cnsTable[][] = {
         {0.00, 0.0},

         {0.60, 0.14}, {0.62, 0.15}, {0.64, 0.16}, {0.66, 0.17}, {0.68, 0.18}, {0.70, 0.18},
         {0.72, 0.19}, {0.74, 0.19}, {0.76, 0.20}, {0.78, 0.21}, {0.80, 0.22}, {0.82, 0.23},
         {0.84, 0.24}, {0.86, 0.25}, {0.88, 0.26}, {0.90, 0.28}, {0.92, 0.29},

         {0.94, 0.30},
         {0.96, 0.31}, {0.98, 0.32},  {1.00, 0.33},  {1.02, 0.35},  {1.04, 0.36},
         {1.06, 0.38}, {1.08, 0.40},  {1.10, 0.42},  {1.12, 0.43},  {1.14, 0.43},
         {1.16, 0.44}, {1.18, 0.46},  {1.20, 0.47},  {1.22, 0.48},  {1.24, 0.51}, {1.26, 0.52}, {1.28, 0.54}, {1.30, 0.56}, {1.32, 0.57},
         {1.34, 0.60}, {1.36, 0.62},  {1.38, 0.63},  {1.40, 0.65},  {1.42, 0.68}, {1.44, 0.71}, {1.46, 0.74}, {1.48, 0.78},
         {1.50, 0.83},
         {1.52, 0.93},
         {1.54, 1.04},
         {1.56, 1.19},
         {1.58, 1.47},
         {1.60, 2.22},
         {1.62, 5.00},
         {1.65, 6.25},
         {1.67, 7.69},
         {1.70, 10.00},
         {1.72, 12.50},
         {1.74, 20.00},
         {1.77, 25.00},
         {1.78, 31.25},
         {1.80, 50.00},
         {1.82, 100.00}
         };

   /**
    * the point is used for plots and tooltips. The color is only used
    * for plots to specify the color.
    */
   Color color;

   /**
    * Links this point after the given previous point and inherits its setpoint mode and value,
    * then computes everything through setPressureAt. The gas is copied by name only, so the copy
    * starts from the named mix and not from any changes made to the passed instance.
    */
   DiveSegment(DivePlan profile, DiveSegment previous,
               double time, double pressure, GasMix gas)
   {
      /*
       * We copy the dive mix as its content is changed
       * to take account of the current pressure.
       */
      GasMix gas2 = new GasMix(gas.name);

      gasName = gas.name;
      this.profile = profile;
      this.previous = previous;
      if (previous != null)
      {
         previous.next = this;
         fixedSetpoint = previous.fixedSetpoint;
         setpoint = previous.setpoint;
      }
      this.gas = gas2;

      setPressureAt(pressure, time);
   }

   public final Object clone()
   {
      try
      {
         // Shallow copy: the tension arrays and previous and next links are shared with the
         // original. The gas is copied by name, as its content follows the point's setpoint.
         DiveSegment copy = (DiveSegment)super.clone();
         copy.gas = new GasMix(gas.name);
         return copy;
      }
      catch (CloneNotSupportedException ex)
      {
         throw new InternalError(ex.toString());
      }
   }

   /**
    * Pressure only changed.
    */
   public final void setPressure(double pressure)
   {
      setPressureAt(pressure, this.time);
   }

   /**
    * Depth index from surface. Points to the prepared depth array.
    */
   public final void setDepthIndex(int depthIndex)
   {
      setDepthIndexAt(depthIndex, this.time);
   }

   /**
    * Sets the time and shifts the following segments by the same amount.
    */
   public final void setTime(double time)
   {
      // The time is capped at profile.maxTime before anything else, so no point can be placed
      // later than that value.
      if (time > profile.maxTime)
      {
         time = profile.maxTime;
      }

      if (previous != null)
      {
         // Keeps the time strictly increasing, at least 0.01 after the previous point, so the
         // duration divisions further down never see zero or a negative value.
         if (time <= previous.time)
         {
            time = previous.time + 0.01;
         }

         /*
          * Set previous segment step
          */
         previous.segmentTime = duration = time - previous.time;
      }
      // Between last and next segment:
      double dt = time - this.time;

      this.time = time;
      // Recalculation must happen before the next point moves, because that point's tensions and
      // totals are built from this one.
      recalculate();

      if (next != null)
      {
         /*
          * Shift all the following segments.
          */
         next.setTime(next.time + dt);
      }
   }

   /**
    * Common operation for all sets of depth .
    */
   public final void setPressureAt(double pressure, double time)
   {
      // Every setter ends here, so a pressure change also goes through the time clamping and
      // shifting in setTime.
      this.pressure = pressure;
      setTime(time);
   }

   /***
    * Common code for all sets of depth .
    */
   public final void setDepthIndexAt(int depthIndex, double time)
   {
      // Clamps the index to 0..maxSteps inclusive before it is looked up in the depth table.
      if (depthIndex <= 0)
      {
         depthIndex = 0;
      }
      if (depthIndex > profile.maxSteps)
      {
         depthIndex = profile.maxSteps;
      }
      setPressureAt(profile.absolutePressure(depthIndex), time);
   }

   /**
    * Method to temporarily change a state without recalculation.
    */
   public final void setState(double newPressure, double newTime)
   {
      // Only the fields are written. Tensions, ceiling and totals stay stale until recalculate
      // runs.
      this.pressure = newPressure;
      this.stopDepth = (int) profile.pressureToDepth(newPressure);
      this.time = newTime;
   }

   public final void recalculateAll()
   {
      // Recalculates this point and then every later point in order, because each one reads its
      // previous point's results.
      recalculate();
      if (next != null)
      {
         next.recalculateAll();
      }
   }

   public final void recalculate()
   {
      // In an unregistered copy, pressure is capped at 510000 Pa, and the capped value is
      // stored back into this point.
      if (!profile.app.prefsPanel.registered && pressure > 510000.0)
      {
         pressure = 510000.0;
      }
      // Compute global ppO2
      ppO2 = DivePlan.pascalToAtm(pressure) * (gas.oxygen / 100.0);
      // Compute the next stop depth (as we stop when off-gassing
      // is higher than nitrogen absorbtion, the stop depth
      // have to be the stop depth +1.
      stopDepth = (int) profile.pressureToDepth(pressure + 1.0);

      overPressure = false;
      if (fixedSetpoint)
      {
         // Adjust the mix to the current setpoint.
         GasMix tmpMix = new GasMix(gasName);
         double tmpOffset = profile.app.prefsPanel.decoOffset.getValue();
         double tmpAtm = DivePlan.pascalToAtm(pressure);
         // Sets the oxygen fraction so that its partial pressure equals the setpoint minus the
         // decoOffset option. For example, a setpoint of 1.3 with an offset of 0 at 4 atm gives
         // 0.325.
         double tmpFO2 = (setpoint - tmpOffset) / tmpAtm;
         // Helium keeps its share of the non-oxygen part of the named mix. For example, a 21/35
         // mix with an O2 fraction of 0.325 gives 0.35*0.675/0.79, about 0.299.
         double tmpFHe = tmpMix.helium > 0 ? (tmpMix.helium /100.0) * (1-tmpFO2) / (1-(tmpMix.oxygen/100.0)) : 0;

         if (tmpFO2 > 1)
         {
            tmpFO2 = 1;
         }
         if (tmpFHe < 0)
         {
            tmpFHe = 0;
         }
         ppO2 = setpoint;
         // A setpoint above the ambient pressure cannot be reached, so ppO2 is limited to ambient
         // and the point is flagged.
         if (ppO2 > tmpAtm)
         {
            ppO2 = tmpAtm;
            overPressure = true;
         }
         // The fractions are rounded separately, so the three percentages may not add up to
         // exactly 100.
         gas.oxygen = (int) (100 * tmpFO2 + 0.5);
         gas.helium = (int) (100 * tmpFHe + 0.5);
         gas.nitrogen = (int) (100 * (1 - tmpFHe - tmpFO2) + 0.5);
      }

      gas.narcoticFraction = (gas.nitrogen + gas.helium) / 100.0;
      /**
       * From the numeric values of Schreiner in pascal unit, translate
       * to a common time = 0 state
       */
      inertLoad = (pressure - 5673.606666666667) * (gas.narcoticFraction);
      // A zero inert fraction leaves both shares at 0, which avoids dividing by zero.
      double tmpn = gas.narcoticFraction > 0 ? ((double) gas.nitrogen) / (gas.nitrogen + gas.helium) : 0;
      double tmph = gas.narcoticFraction > 0 ? ((double) gas.helium) / (gas.nitrogen + gas.helium) : 0;
      nitrogenLoad = inertLoad * tmpn;
      heliumLoad = inertLoad * tmph;
      // The equivalent depth is scaled by the nitrogen fraction of air, 79%. For example, 30%
      // nitrogen at 400000 Pa gives about 151899 Pa.
      equivalentDepth = pressure * (gas.nitrogen / 79.0);
      if (previous != null)
      {
         previousEquivDepth = pressure * (previous.gas.nitrogen / 79.0);
         // Compute rate of change (pressure / minute).
         // For nitrogen, we have to iterate over all decay rates as they are
         // different over each compartment.
         previous.segmentTime = duration = time - previous.time;
         previousGas = previous.gas;
         pressureDelta = pressure - previous.pressure;
         gasChanged = !fixedSetpoint && !gas.name.equals(previous.gas.name);
         setpointChanged = (fixedSetpoint != previous.fixedSetpoint)
                           || ((fixedSetpoint && previous.fixedSetpoint)
                               && setpoint != previous.setpoint);

         // When the duration is zero, ascentRate and ceilingRate keep their earlier values.
         if (duration > 0)
         {
            ascentRate = pressureDelta / duration;
            ceilingRate = (stopDepth - previous.stopDepth) / duration;
         }

         /*
          * Compute compartment level for helium and nitrogen separately
          */
         double k1 = ascentRate * ((double) previous.gas.nitrogen / 100);
         double k2 = ascentRate * ((double) previous.gas.helium / 100);

         for (int j = 0; j < 48; j++)
         {
            // Compute compartement nitrogen level
            double zj;
            double kj = profile.decayRates[j];

            zj = Math.exp(-kj * duration);
            // This is the Schreiner equation when the rate is non-zero, and the Haldane equation
            // at constant pressure. The rate-0 branch would otherwise divide by zero through k/kj.
            if (ascentRate != 0)
            {
               // Nitrogen level touch level + rate of change
               nitrogenTensions[j] = previous.nitrogenLoad
                                     + k1 * (duration - 1 / kj)
                                     - ((previous.nitrogenLoad - previous.nitrogenTensions[j]) - k1 / kj) * zj;
               // Same for helium, two different compartment table
               heliumTensions[j] = previous.heliumLoad
                                   + k2 * (duration - 1 / kj)
                                   - ((previous.heliumLoad - previous.heliumTensions[j]) - k2 / kj) * zj;
            }
            else
            {
               // Nitrogen level touch level + constant rate of change
               nitrogenTensions[j] = previous.nitrogenLoad + (previous.nitrogenTensions[j] - previous.nitrogenLoad) * zj;
               heliumTensions[j] = previous.heliumLoad + (previous.heliumTensions[j] - previous.heliumLoad) * zj;
            }
         }
         if (pressureDelta != 0 && !fixedSetpoint && ppO2 != previous.ppO2)
         {
            // Variable partial pressure
            // Compute estimated oxygen time over the changing ppO2
            if (ppO2 > 0.5 || previous.ppO2 > 0.5)
            {
               double hi, lo;
               /*
                * Compute lower and higher ppO2 between this and the former segment.
                */
               if (ppO2 > previous.ppO2)
               {
                  hi = ppO2;
                  lo = previous.ppO2;
               }
               else
               {
                  hi = previous.ppO2;
                  lo = ppO2;
               }
               /*
                * Fraction of the segment spent above 0.5 atm.
                */
               double k = (hi - (lo < 0.5 ? 0.5 : lo)) / (hi - lo);

               /*
                * Compute OTU with these ppO2 values.
                */
               double dx = duration * k;
               // Exponent of the oxygen toxicity power law
               k = 1.8333333333333333;
               /*
                * Integrate the power law between both ppO2 values
                * (values below 0.5 count as 0.5).
                */
               double p2 = ppO2 < 0.5 ? 0.5 : ppO2;
               double p1 = previous.ppO2 < 0.5 ? 0.5 : previous.ppO2;

               // 0.2727... is 3/11, the inverse of the exponent plus one, from integrating the
               // power law along a linear ppO2 ramp.
               oxygenTime = 0.2727272727272727 * dx / (p2 - p1) * ( Math.pow( (p2 - 0.5) / 0.5,   k) -
                        Math.pow( (p1 - 0.5) / 0.5,   k));
            }
            else
            {
               oxygenTime = 0.0;
            }
         }
         else
         {
            /*
             * Constant ppO2: the same power law as above, held for the whole duration.
             */
            if (ppO2 > 0.5)
            {
               oxygenTime = duration * Math.pow(0.5 / (ppO2 - 0.5), -5.0 / 6.0);
            }
            else
            {
               oxygenTime = 0.0;
            }
         }

         /*
          * Compute oxygen CNS toxicity.
          */
         cnsPercent = 0.0;
         if (duration > 0)
         {
            /*
             * Take the current ppO2 change per minute and the start value.
             */
            double deltaPpO2 = (ppO2 - previous.ppO2) / duration;
            double startPpO2 = previous.ppO2;

            if (fixedSetpoint)
            {
               // With a fixed setpoint, only the start value is raised by cnsOffset. The slope
               // of the ramp is unchanged.
               startPpO2 += profile.app.prefsPanel.cnsOffset.getValue();
            }
            // Samples once per whole minute from 0 to the duration, inclusive of the start. A
            // 2.5-minute segment therefore counts 3 samples.
            for (int i = 0; i <= duration; i++)
            {
               double tmp = startPpO2 + (i * deltaPpO2);

               double toxicity = 0.0;

               if (tmp >= 1.82)
               {
                  toxicity = 100.0;
               }
               else if (tmp >= 0.6)
               {
                  // The table is sorted in ascending order, so the last matching row gives the
                  // value of the highest lower bound.
                  for (int m = 0; m < cnsTable.length; m++)
                  {
                     if (tmp >= cnsTable[m][0])
                     {
                        toxicity = cnsTable[m][1];
                     }
                  }
               }
               cnsPercent += toxicity;
            }
         }

         /*
          * Propagate total* variable and add value for the current depth range
          */
         totalOxygenTime = previous.totalOxygenTime + oxygenTime;
         totalCns = previous.totalCns + cnsPercent;

         /*
          * Compute price.
          */
         double averageDepth = DivePlan.pascalToBar((pressure + previous.pressure) / 2.0);

         // Cost is only computed on open circuit. It searches back for the nearest earlier point
         // that used the same gas and adds that point's running cost.
         if (!fixedSetpoint)
         {
            totalCost = duration * averageDepth * profile.app.prefsPanel.avgGasUse.getValue();
            DiveSegment seg = previous;
            while (seg != null)
            {
               // Assumes previousGas is set on every earlier point. It is set for every point,
               // including the first one.
               if (seg.previousGas.name.equals(previousGas.name))
               {
                  totalCost += seg.totalCost;
                  break;
               }
               seg = seg.previous;
            }
         }
      }
      else
      {
         // First step at surface : no absorbtion for any compartment yet,
         // not rate of change
         for (int j = 0; j < 48; j++)
         {
            // Surface start: nitrogen is at air's 79% of (one atmosphere minus the offset), and
            // there is no helium.
            nitrogenTensions[j] = (101325.0 - 5673.606666666667) * 0.79;
            heliumTensions[j] = 0;
         }
         pressureDelta = ascentRate = totalCns = totalOxygenTime = 0;
         previousEquivDepth = equivalentDepth;
         previousGas = gas;
      }

      // Compute the ceiling as the highest excess of the compartment
      // tensions over the tolerated pressure of each compartment.
      ceiling = -1.0e9;
      // Each compartment's tolerance is a linear function of the offset ambient pressure and the
      // inert load. The largest excess over it, after pressure is added back, becomes the ceiling.
      double cPressure = pressure + profile.gasOffset;

      for (int j = 0; j < 48; j++)
      {
         double maxAllowablePressure = (1 + profile.compartmentTable[j][1]) * (cPressure) - profile.compartmentTable[j][1] * (inertLoad);
         double compartmentCeiling = heliumTensions[j] + nitrogenTensions[j] - maxAllowablePressure;

         if (compartmentCeiling > ceiling)
         {
            ceiling = compartmentCeiling;
         }
      }
      ceiling += pressure;

      /*
       * ICD (inert gas counter diffusion) and DCS warnings.
       */
      icdWarning = "";
      icdCount = 0;
      warning = "";
      // DCS
      // We have a DCS if the ceiling is higher than the current pressure
      double delta = pressure - ceiling;

      // Only below the surface and when not descending; the first point has no previous one
      if (previous != null && pressure > 101325.0 && pressure <= previous.pressure)
      {
         // If the equivalent nitrogen depth is lower than
         // the pressure, there is a risk !
         if (delta > 0 && equivalentDepth - previous.equivalentDepth > delta)
         {
            // We have an ICD but no He weanning.
            // So increase Helium levels until we have no ICD.
            double previousDelta;

            previousDelta = equivalentDepth - previous.equivalentDepth;
            icdCount = gas.helium;
            // Adds helium one percent at a time until the equivalent-depth jump no longer exceeds
            // the margin, or oxygen plus helium reaches 100. The count is the number of percent
            // added.
            while (gas.oxygen + icdCount < 100 && previousDelta > delta)
            {
               icdCount++;
               previousDelta = pressure * ((100 - (gas.oxygen + icdCount)) / 79.0)
                               - previous.equivalentDepth;
            }
            icdCount = icdCount - gas.helium;
            icdWarning = icdCount > 20
                         ? "High ICD"
                         : icdCount > 10 ? "Med ICD" : "Low ICD";
         }
         else if (delta <= 0 && equivalentDepth > previous.equivalentDepth)
         {
            // no He count, but we have ICD
            icdWarning = "ICD";
         }
         // DCS existed
         if (delta < 0)
         {
            warning = "DCS";
         }
      }

      // Add stop info as label
      label = "";
      // When a surface stop is reached, earlier points back to the previous zero-stop point are
      // labelled with the whole minutes, rounded, remaining until this point.
      if (previous != null && stopDepth == 0)
      {
         label = "0";
         DiveSegment seg = previous;
         while (seg != null)
         {
            if (seg.stopDepth == 0)
            {
               break;
            }
            seg.label = (int) ((time - seg.time) + 0.5) + "";
            seg = seg.previous;
         }
      }
   }
}
