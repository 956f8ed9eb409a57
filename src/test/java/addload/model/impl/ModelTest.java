/*
 * Checks the model rules on their own. It covers Weight arithmetic at two decimals, a driver's
 * rear weights and slot fill levels, and limits on driver values. It also covers track slot
 * queries, clones that the tests change without touching the original, and managers that key their
 * items by name. As in the calculation tests, config.xml is deleted and the settings are loaded
 * again before each test.
 */
package addload.model.impl;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.ITrackManager;
import addload.model.Weight;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseSettings;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules of weights, drivers, tracks and their managers. */
class ModelTest {
  /**
   * Shared weights used by track and by the tests.
   */
  static final Weight W5 = Weight.valueOf(5);
  static final Weight W2_5 = Weight.valueOf(2.5);

  @BeforeEach
  void config() throws Exception {
    Files.deleteIfExists(Path.of("config.xml"));
    HGBaseSettings.load("/xml/settings.xml");
    HGBaseConfig.load();
  }

  /** Two slots: 5.00 one in each, 2.50 two in each. */
  static ITrack track() {
    ITrack track = DefaultFactory.getObjectFactory().createTrack("T", 2);
    track.setWeightInfo(W5, 4, new int[] { 1, 1 });
    track.setWeightInfo(W2_5, 6, new int[] { 2, 2 });
    return track;
  }

  @Test
  void weightRoundsHalfUpToTwoDecimals() {
    // 1.005 rounding to 1.01 and 0.1 plus 0.2 giving 0.30 show that values are held at two
    // decimals rounded half up, without the binary error of the double.
    assertEquals("1.01", Weight.valueOf(1.005).toString());
    assertEquals("0.30", Weight.valueOf(0.1).add(Weight.valueOf(0.2)).toString());
    assertEquals("3.33", Weight.valueOf(10).divide(3).toString());
    assertEquals("7.50", W2_5.multiply(3).toString());
    // addUnsigned adds the size of its argument, so 5 plus -1.5 gives 6.50.
    assertEquals("6.50", W5.addUnsigned(Weight.valueOf(-1.5)).toString());
    assertEquals("2.50", W5.subtract(W2_5).toString());
    assertEquals(Weight.valueOf(1), Weight.valueOf(1.0));
    // intValue drops the fraction, so 2.99 gives 2.
    assertEquals(2, Weight.valueOf(2.99).intValue());
    assertTrue(W2_5.compareTo(W5) < 0);
    assertThrows(ArithmeticException.class, () -> W5.divide(0));
  }

  @Test
  void driverRearWeights() {
    ITrack track = track();
    IDriver driver = DefaultFactory.getObjectFactory().createDriver("A", Weight.valueOf(70));
    assertTrue(driver.isActive());
    // The arguments are track, weight, count and slot. One 5.00 goes into slot 0, and the call
    // reports 1.
    assertEquals(1, driver.addRearWeight(track, W5, 1, 0));
    driver.addRearWeight(track, W2_5, 1, 1);
    // Slot 0 takes one 5.00, so one piece fills it. Slot 1 takes two 2.50, so one piece fills half
    // of it.
    assertEquals(1.0, driver.getSlotFillLevel(0), 1e-9);
    assertEquals(0.5, driver.getSlotFillLevel(1), 1e-9);
    assertEquals("7.50 (1x5.00 + 1x2.50)", driver.getRearWeightText());
    assertEquals(Weight.valueOf(77.5), driver.getTotalWeight());
    // The map goes from slot number to piece count, here slot 1 holding one.
    assertEquals(Map.of(1, 1), driver.getFilledSlots(W2_5));

    // The clone equals the driver, yet adding to the clone leaves the driver's count and fill
    // level as they were.
    IDriver clone = driver.clone();
    assertEquals(driver, clone);
    clone.addRearWeight(track, W2_5, 1, 1);
    assertEquals(2, clone.getNumRearWeights(W2_5));
    assertEquals(1, driver.getNumRearWeights(W2_5));
    assertEquals(0.5, driver.getSlotFillLevel(1), 1e-9);

    assertTrue(driver.removeRearWeight(track, W2_5, 1));
    // Removing when none is left returns false.
    assertFalse(driver.removeRearWeight(track, W2_5, 1));
    assertEquals(0.0, driver.getSlotFillLevel(1), 1e-9);
    assertEquals("5.00 (1x5.00)", driver.getRearWeightText());
    driver.clearRearWeights();
    assertEquals("0.00", driver.getRearWeightText());
  }

  @Test
  void driverLimits() {
    // A driver of 0.8 starts inactive, a weight of -3 becomes zero, and an advantage of 1500 is
    // capped at 999. A null name is refused on creation and on rename.
    assertFalse(DefaultFactory.getObjectFactory().createDriver("A", Weight.valueOf(0.8)).isActive());
    IDriver driver = DefaultFactory.getObjectFactory().createDriver("A", Weight.valueOf(-3));
    assertEquals(Weight.ZERO, driver.getWeight());
    driver.setWeightAdvantage(Weight.valueOf(1500));
    assertEquals(Weight.valueOf(999), driver.getWeightAdvantage());
    assertThrows(IllegalArgumentException.class, () -> DefaultFactory.getObjectFactory().createDriver(null, W5));
    assertThrows(IllegalArgumentException.class, () -> driver.setName(null));
  }

  @Test
  void trackSlotsAndClone() {
    ITrack track = DefaultFactory.getObjectFactory().createTrack("T", 3);
    track.setWeightInfo(W5, 4, new int[] { 1, 1, 0 });
    track.setWeightInfo(W2_5, 6, new int[] { 2, 0, 3 });
    // slot 0 takes 2.50 in pairs beside the 5.00, slot 2 one by one; 5.00 fits slots 0 and 1 alike
    assertArrayEquals(new int[] { 0, 2 }, track.getPossibleSlots(W2_5));
    assertArrayEquals(new int[] { 0, 1 }, track.getPossibleSlots(W5));
    // A weight that is not on the track has no possible slots.
    assertArrayEquals(new int[0], track.getPossibleSlots(Weight.valueOf(1)));
    assertEquals(Weight.valueOf(17.5), track.getMaxRearWeightCart());
    assertEquals(Color.GRAY, track.getColor(W5));
    // Zero slots are refused and the count stays 3, while a negative count on creation gives one
    // slot.
    track.setNumSlots(0);
    assertEquals(3, track.getNumSlots());
    assertEquals(1, DefaultFactory.getObjectFactory().createTrack("U", -3).getNumSlots());

    track.setColor(W5, Color.RED);
    // The clone gets its own stock, slot counts and colours. Deleting 2.50 from it leaves the
    // original's stock of 6.
    ITrack clone = track.clone();
    clone.setWeightInfo(W5, 1, new int[] { 1, 1, 1 });
    clone.setColor(W5, Color.BLUE);
    assertEquals(4, track.getNumTrack(W5));
    assertEquals(0, track.getNumForSlot(W5, 2));
    assertEquals(Color.RED, track.getColor(W5));
    assertTrue(clone.deleteWeight(W2_5));
    assertEquals(6, track.getNumTrack(W2_5));
  }

  @Test
  void managersKeyByName() {
    IDriverManager drivers = DefaultFactory.getManagerFactory().createDriverManager();
    drivers.addDriver(DefaultFactory.getObjectFactory().createDriver("B", W5));
    drivers.addDriver(DefaultFactory.getObjectFactory().createDriver("A", W5, false));
    // A second driver named B adds no entry: the manager keeps two drivers with A first. A,
    // created with false, is the only inactive one.
    drivers.addDriver(DefaultFactory.getObjectFactory().createDriver("B", W2_5));
    assertEquals(2, drivers.getDrivers().length);
    assertEquals("A", drivers.getDrivers()[0].getName());
    assertEquals(1, drivers.getActiveDrivers().length);
    drivers.removeDriver("B");
    assertEquals(null, drivers.getDriver("B"));
    assertNotEquals(null, drivers.getDriver("A"));

    ITrackManager tracks = DefaultFactory.getManagerFactory().createTrackManager();
    tracks.addRaceTrack(DefaultFactory.getObjectFactory().createTrack("Z", 1));
    tracks.addRaceTrack(DefaultFactory.getObjectFactory().createTrack("M", 1));
    // The later track M with two slots replaces the first one, and names come back sorted.
    tracks.addRaceTrack(DefaultFactory.getObjectFactory().createTrack("M", 2));
    assertArrayEquals(new String[] { "M", "Z" }, tracks.getRaceTrackNames());
    assertEquals(2, tracks.getRaceTrack("M").getNumSlots());
    tracks.removeRaceTrack(tracks.getRaceTrack("Z"));
    assertArrayEquals(new String[] { "M" }, tracks.getRaceTrackNames());
  }
}
