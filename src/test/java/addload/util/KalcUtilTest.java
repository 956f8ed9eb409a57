/*
 * Checks KalcUtil against a fixed three-slot track and drivers of chosen weights. It covers how
 * many pieces of a weight fit a slot, the reference weight for a field and the clamping of ints
 * and weights to the three-digit range. It also covers the table colours and the scale unit taken
 * from the configuration. Tests that change configuration values rely on the setup reloading it.
 */
package addload.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import addload.model.IDriver;
import addload.model.ITrack;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;

import hgb.lib.HGBaseConfig;
import hgb.lib.HGBaseSettings;
import hgb.lib.HGBaseText;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Rules of the slots, the reference weight, the clamps and the table colours. */
class KalcUtilTest {
  static final Weight W5 = Weight.valueOf(5);
  static final Weight W1 = Weight.valueOf(1);

  /**
   * config.xml is deleted before HGBaseConfig.load, which reads the defaults of the settings
   * resource and then any stored configuration over them. The language is fixed to English so that
   * getScaleUnit returns kg and lb.
   */
  @BeforeEach
  void config() throws Exception {
    Files.deleteIfExists(Path.of("config.xml"));
    HGBaseSettings.load("/xml/settings.xml");
    HGBaseConfig.load();
    HGBaseText.setLanguage("en");
  }

  /** Slot 0: 2 of 5.00 or 5 of 1.00; slot 1: 3 of 1.00; slot 2 empty. */
  static ITrack track() {
    ITrack track = DefaultFactory.getObjectFactory().createTrack("T", 3);
    track.setWeightInfo(W5, 4, new int[] { 2, 0, 0 });
    track.setWeightInfo(W1, 10, new int[] { 5, 3, 0 });
    return track;
  }

  /**
   * The driver is named after its weight, so drivers of different weights in one list get
   * different names.
   */
  static IDriver driver(double weight) {
    return DefaultFactory.getObjectFactory().createDriver("D" + weight, Weight.valueOf(weight));
  }

  @Test
  void piecesPerSlot() {
    ITrack track = track();
    assertEquals(2, KalcUtil.getFittingWeightsForSlot(track, W1, 0));
    assertEquals(1, KalcUtil.getFittingWeightsForSlot(track, W1, 1));
    assertEquals(1, KalcUtil.getFittingWeightsForSlot(track, W5, 0));
    assertEquals(0, KalcUtil.getFittingWeightsForSlot(track, W5, 1));
    assertEquals(2, KalcUtil.getMinNumWeightsForSlot(track, W1, 0));
    assertEquals(0.5, KalcUtil.calculateShareOfWeightForSlot(track, W1, 0), 1e-9);
    assertEquals(2, KalcUtil.calculateAvailableSlots(track, 0));
    assertEquals(3, KalcUtil.calculateAvailableSlots(track, 1));
    assertEquals(0, KalcUtil.calculateAvailableSlots(track, 2));
    assertEquals(W1, KalcUtil.getLowestWeight(track));
    // A track with no weight info has no lowest weight, so the result is null.
    assertNull(KalcUtil.getLowestWeight(DefaultFactory.getObjectFactory().createTrack("E", 1)));

    // Switching on slotsnotfull lowers the minimum count of 1.00 pieces in slot 0 from 2 to 1. The
    // 5.00 weight, which has no room in slot 1, stays at 0.
    HGBaseConfig.set("slotsnotfull", "true");
    assertEquals(1, KalcUtil.getMinNumWeightsForSlot(track, W1, 0));
    assertEquals(0, KalcUtil.getMinNumWeightsForSlot(track, W5, 1));
  }

  @Test
  void referenceWeight() {
    ITrack track = track(); // max rear weight 10 + 3
    assertEquals(Weight.valueOf(13), track.getMaxRearWeightCart());
    // The expected values fit this reading: the lightest driver plus the maximum rear weight of
    // 13, capped at the heaviest driver. Here 70 + 13 = 83 exceeds 80, giving 80; against 90, the
    // 83 is lower and is taken.
    assertEquals(Weight.valueOf(80), KalcUtil.calculateReferenceWeight(track, List.of(driver(80), driver(70))));
    assertEquals(Weight.valueOf(83), KalcUtil.calculateReferenceWeight(track, List.of(driver(90), driver(70))));
  }

  @Test
  void clamps() {
    // Ints are clamped to -999..999 when signed and to 0..999 when unsigned. Weights follow the
    // same bounds, so -1000.5 becomes -999.
    assertEquals(999, KalcUtil.clearSingned(1500));
    assertEquals(-999, KalcUtil.clearSingned(-2000));
    assertEquals(0, KalcUtil.clearUnsingned(-5));
    assertEquals(999, KalcUtil.clearUnsingned(1000));
    assertEquals(Weight.valueOf(-999), KalcUtil.clearSingned(Weight.valueOf(-1000.5)));
    assertEquals(Weight.ZERO, KalcUtil.clearUnsingned(Weight.valueOf(-2)));
    assertEquals(Weight.valueOf(999), KalcUtil.clearUnsingned(Weight.valueOf(1200)));
  }

  @Test
  void tableColoursAndUnit() {
    assertEquals(new Color(210, 220, 255), KalcUtil.getTableBackground(0, true));
    assertEquals(new Color(240, 240, 255), KalcUtil.getTableBackground(1, false));
    assertEquals(Color.GRAY, KalcUtil.getTableForeground(3, false));
    assertEquals(Color.BLACK, KalcUtil.getTableForeground(2, true));
    // Configuring color.fore_disabled_2 changes the disabled foreground for index 1 only; index 0
    // stays gray.
    HGBaseConfig.setColor("color.fore_disabled_2", Color.RED);
    assertEquals(Color.RED, KalcUtil.getTableForeground(1, false));
    assertEquals(Color.GRAY, KalcUtil.getTableForeground(0, false));
    assertEquals("kg", KalcUtil.getScaleUnit());
    // The scaleunit value is a text id, which the English texts resolve to lb.
    HGBaseConfig.set("scaleunit", "unit.lb");
    assertEquals("lb", KalcUtil.getScaleUnit());
  }
}
