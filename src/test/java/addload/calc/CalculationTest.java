/*
 * Runs the default, genetic and brute force calculations directly on model objects, without the
 * GUI. track builds a track named "T" from rows, and drivers builds a manager of drivers named D0,
 * D1 and so on, each with no advantage. texts runs one calculation and lists each driver's
 * rear-weight text in the manager's order. Before each test, config.xml is deleted and the
 * settings and configuration are loaded again, so options set with HGBaseConfig.set in one test
 * are reloaded for the next.
 */
package addload.calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseSettings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The default, improved and brute force calculations. */
class CalculationTest {
  @BeforeEach
  void config() throws Exception {
    Files.deleteIfExists(Path.of("config.xml"));
    HGBaseSettings.load("/xml/settings.xml");
    HGBaseConfig.load();
  }

  /**
   * @param rows each: weight, stock, then the count for each slot
   */
  static ITrack track(double[]... rows) {
    // The slot count comes from the first row, so { 5, 4, 1, 1, 1 } makes three slots, with weight
    // 5.00, stock 4 and one piece per slot.
    ITrack track = DefaultFactory.getObjectFactory().createTrack("T", rows[0].length - 2);
    for (double[] row : rows) {
      int[] slots = new int[row.length - 2];
      for (int i = 0; i < slots.length; i++) {
        slots[i] = (int) row[i + 2];
      }
      track.setWeightInfo(Weight.valueOf(row[0]), (int) row[1], slots);
    }
    return track;
  }

  static IDriverManager drivers(double... weights) {
    IDriverManager manager = DefaultFactory.getManagerFactory().createDriverManager();
    for (int i = 0; i < weights.length; i++) {
      IDriver driver = DefaultFactory.getObjectFactory().createDriver("D" + i, Weight.valueOf(weights[i]));
      // With a zero advantage, only the weight and the rear weights count.
      driver.setWeightAdvantage(Weight.ZERO);
      manager.addDriver(driver);
    }
    return manager;
  }

  static List<String> texts(IAddLoadCalcuation calculation, ITrack track, IDriverManager drivers) {
    calculation.calculateWeights(track, drivers);
    List<String> texts = new ArrayList<>();
    for (IDriver driver : drivers.getDrivers()) {
      texts.add(driver.getRearWeightText());
    }
    return texts;
  }

  @Test
  void defaultFillsLightestFirstOverAllSlots() {
    ITrack track = track(new double[] { 5, 4, 1, 1, 1 }, new double[] { 2.5, 6, 2, 2, 2 },
        new double[] { 1, 10, 5, 5, 5 });
    IDriverManager drivers = drivers(70, 75, 80, 85, 90);
    assertEquals(List.of("15.00 (2x5.00 + 2x2.50)", "10.00 (2x5.00)", "5.00 (2x2.50)", "0.00", "0.00"),
        texts(DefaultAddLoadCalculation.INSTANCE, track, drivers));
    // Drivers lighter than 85 reach exactly 85.00 in total, and the ones at 85 and 90 keep their
    // own weight.
    for (IDriver driver : drivers.getActiveDrivers()) {
      assertEquals(driver.getWeight().intValue() < 85 ? "85.00" : driver.getWeight().toString(),
          driver.getTotalWeight().toString());
    }
    // the caller's track keeps its stock
    assertEquals(4, track.getNumTrack(Weight.valueOf(5)));
  }

  @Test
  void noCalculationHandsOutMoreThanTheStock() {
    // one slot: one 2.00 (none in stock) or two 1.00 (three in stock)
    assertEquals(List.of("2.00 (2x1.00)", "0.00", "0.00"), texts(DefaultAddLoadCalculation.INSTANCE,
        track(new double[] { 2, 0, 1 }, new double[] { 1, 3, 2 }), drivers(60, 60, 70)));
    // D0 takes the single 2.00 and D1 two 1.00, so both reach 62. D2 would need two 1.00, but only
    // one is left.
    ITrack track = track(new double[] { 2, 1, 1 }, new double[] { 1, 3, 2 });
    for (IAddLoadCalcuation calculation : new IAddLoadCalcuation[] { DefaultAddLoadCalculation.INSTANCE,
        GeneticAddLoadCalculation.INSTANCE }) {
      assertEquals(List.of("2.00 (1x2.00)", "2.00 (2x1.00)", "0.00", "0.00"),
          texts(calculation, track, drivers(60, 60, 60, 70)));
    }
    // two pairs of 1.50 would fit best, but the stock holds one pair
    assertEquals(List.of("3.00 (2x1.50)", "2.00 (1x2.00)", "0.00"), texts(BruteForceAddLoadCalculation.INSTANCE,
        track(new double[] { 2, 1, 1 }, new double[] { 1.5, 2, 2 }), drivers(60, 60, 63)));
  }

  @Test
  void toleranceAllowsHalfTheLowestWeightAboveTheReference() {
    ITrack track = track(new double[] { 2, 5, 1 });
    assertEquals(List.of("2.00 (1x2.00)", "0.00", "0.00"),
        texts(DefaultAddLoadCalculation.INSTANCE, track, drivers(60, 60.5, 70)));
    // With tolerance, D1 may end at 62.50, above the 62.00 that D0 reaches.
    HGBaseConfig.set("allowtolerance", "true");
    assertEquals(List.of("2.00 (1x2.00)", "2.00 (1x2.00)", "0.00"),
        texts(DefaultAddLoadCalculation.INSTANCE, track, drivers(60, 60.5, 70)));
    // never above the heaviest driver
    assertEquals(List.of("0.00", "0.00"), texts(DefaultAddLoadCalculation.INSTANCE, track, drivers(60.5, 62)));
  }

  @Test
  void advantageCountsAsWeight() {
    ITrack track = track(new double[] { 1, 10, 5 });
    IDriverManager drivers = drivers(70, 70, 75);
    // The advantage counts like weight: D0 reaches 70 + 5 = 75, and D1 reaches 70 + 2 + 3 = 75,
    // matching D2.
    drivers.getDriver("D1").setWeightAdvantage(Weight.valueOf(2));
    assertEquals(List.of("5.00 (5x1.00)", "3.00 (3x1.00)", "0.00"),
        texts(DefaultAddLoadCalculation.INSTANCE, track, drivers));
  }

  @Test
  void improvedSwapsOnePieceForTwoLighterOnes() {
    ITrack track = track(new double[] { 2, 1, 1 }, new double[] { 1.5, 4, 2 });
    // Default puts one 2.00 on D0 and ends at 62. Genetic and brute force fill its slot with two
    // 1.50 and reach 63, D1's weight.
    assertEquals(List.of("2.00 (1x2.00)", "0.00"), texts(DefaultAddLoadCalculation.INSTANCE, track, drivers(60, 63)));
    assertEquals(List.of("3.00 (2x1.50)", "0.00"), texts(GeneticAddLoadCalculation.INSTANCE, track, drivers(60, 63)));
    assertEquals(List.of("3.00 (2x1.50)", "0.00"),
        texts(BruteForceAddLoadCalculation.INSTANCE, track, drivers(60, 63)));
    // With improvedcalculation on, the factory returns the genetic calculation.
    HGBaseConfig.set("improvedcalculation", "true");
    assertEquals(GeneticAddLoadCalculation.INSTANCE, AddLoadFactory.INSTANCE.getCalcuation());
  }

  @Test
  void bruteForceEndsWhenNothingFits() {
    // one slot takes one 5.00 or five 1.00, and either is too much for the lighter driver
    assertEquals(List.of("0.00", "0.00"), texts(BruteForceAddLoadCalculation.INSTANCE,
        track(new double[] { 5, 2, 1 }, new double[] { 1, 10, 5 }), drivers(70, 73)));
    // the slot takes two 5.00 but one 2.50, so 2.50 has a minimum of 0 there
    ITrack track = track(new double[] { 5, 4, 2 }, new double[] { 2.5, 6, 1 });
    // The preemptive timeout fails the test if brute force runs past 10 s. D0 gets two 5.00 to
    // reach 80.
    assertEquals(List.of("10.00 (2x5.00)", "0.00"), assertTimeoutPreemptively(Duration.ofSeconds(10),
        () -> texts(BruteForceAddLoadCalculation.INSTANCE, track, drivers(70, 80))));
  }

  @Test
  void nothingToCalculateClearsTheRearWeights() {
    ITrack track = track(new double[] { 1, 10, 5 });
    IDriverManager drivers = drivers(70, 75);
    texts(DefaultAddLoadCalculation.INSTANCE, track, drivers);
    // A null track clears the rear weights that the first run handed out.
    assertEquals(List.of("0.00", "0.00"), texts(GeneticAddLoadCalculation.INSTANCE, null, drivers));
    drivers.getDriver("D0").setActive(false);
    // An inactive driver's rear weight, added by hand, is cleared as well.
    drivers.getDriver("D0").addRearWeight(track, Weight.valueOf(1), 1, 0);
    assertEquals(List.of("0.00", "0.00"), texts(DefaultAddLoadCalculation.INSTANCE, track, drivers));
  }
}
