/*
 * Round-trips a track manager and a driver manager through RaceTracksXML and DriversXML, and
 * checks that the readers drop or repair malformed entries instead of failing. Each test writes
 * with saveToFile or Files.writeString and reads back with readFromFile. Both tests rely on the
 * files being absent at the start, which the setup ensures.
 */
package addload.model.xml;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import addload.model.IDriver;
import addload.model.IDriverManager;
import addload.model.ITrack;
import addload.model.ITrackManager;
import addload.model.Weight;
import addload.model.impl.DefaultFactory;

import hgb.lib.HGBaseSettings;

import java.awt.Color;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Writing and reading the tracks and drivers files. */
class XmlTest {
  /**
   * Settings are loaded before each test, and tracks.xml and drivers.xml are deleted so that a
   * file left by one test cannot reach the next; the empty reads at the start of
   * readersSkipBrokenEntries depend on this.
   */
  @BeforeEach
  void clean() throws Exception {
    HGBaseSettings.load("/xml/settings.xml");
    Files.deleteIfExists(Path.of("tracks.xml"));
    Files.deleteIfExists(Path.of("drivers.xml"));
  }

  @Test
  void roundTrip() {
    ITrackManager tracks = DefaultFactory.getManagerFactory().createTrackManager();
    ITrack track = DefaultFactory.getObjectFactory().createTrack("Monza", 3);
    track.setWeightInfo(Weight.valueOf(5), 4, new int[] { 1, 0, 2 });
    track.setWeightInfo(Weight.valueOf(2.5), 6, new int[] { 2, 2, 2 });
    // Only the 5.00 weight gets a colour, so the read-back check can show that the 2.5 weight
    // comes back as gray.
    track.setColor(Weight.valueOf(5), Color.RED);
    tracks.addRaceTrack(track);
    // A track with no weight info checks that a bare track keeps its slot count through the file.
    tracks.addRaceTrack(DefaultFactory.getObjectFactory().createTrack("Empty", 2));
    RaceTracksXML.saveToFile(tracks);

    ITrackManager read = RaceTracksXML.readFromFile();
    // Monza was added first, yet the expected names are in alphabetical order.
    assertArrayEquals(new String[] { "Empty", "Monza" }, read.getRaceTrackNames());
    ITrack monza = read.getRaceTrack("Monza");
    assertEquals(3, monza.getNumSlots());
    assertArrayEquals(track.getWeights(), monza.getWeights());
    assertArrayEquals(new int[] { 1, 0, 2 }, monza.getSlots(Weight.valueOf(5)));
    assertEquals(6, monza.getNumTrack(Weight.valueOf(2.5)));
    assertEquals(Color.RED, monza.getColor(Weight.valueOf(5)));
    assertEquals(Color.GRAY, monza.getColor(Weight.valueOf(2.5)));
    assertEquals(2, read.getRaceTrack("Empty").getNumSlots());

    IDriverManager drivers = DefaultFactory.getManagerFactory().createDriverManager();
    IDriver anna = DefaultFactory.getObjectFactory().createDriver("Anna", Weight.valueOf(70.5), false);
    // A negative, fractional advantage on an inactive driver checks that the sign, the decimals
    // and the active flag come back from the file.
    anna.setWeightAdvantage(Weight.valueOf(-1.25));
    drivers.addDriver(anna);
    DriversXML.saveToFile(drivers);
    IDriver readAnna = DriversXML.readFromFile().getDriver("Anna");
    assertEquals(Weight.valueOf(70.5), readAnna.getWeight());
    assertEquals(Weight.valueOf(-1.25), readAnna.getWeightAdvantage());
    assertFalse(readAnna.isActive());
  }

  @Test
  void readersSkipBrokenEntries() throws Exception {
    assertEquals(0, RaceTracksXML.readFromFile().getRaceTrackNames().length);
    assertEquals(0, DriversXML.readFromFile().getDrivers().length);
    // Each entry is broken in one way: an empty track name, an unknown element, a slots value that
    // is not a number, extent 0, a negative maxtrack, a slot value of 5000 and an empty maxtrack.
    Files.writeString(Path.of("tracks.xml"), "<tracks><track name=\"\" slots=\"1\"/><other name=\"X\"/>"
        + "<track name=\"T\" slots=\"x\"><weight extent=\"0\" maxtrack=\"1\" slot0=\"1\"/>"
        + "<weight extent=\"3\" maxtrack=\"-1\" slot0=\"1\"/><weight extent=\"2\" maxtrack=\"2\" slot0=\"5000\"/>"
        + "<weight extent=\"1\" maxtrack=\"\"/></track></tracks>");
    ITrackManager tracks = RaceTracksXML.readFromFile();
    // Only T survives, and it still reports 1 slot despite its unreadable slots attribute. Of its
    // four weights only extent 2 is kept, and that weight's slot value of 5000 is clamped to 999.
    assertArrayEquals(new String[] { "T" }, tracks.getRaceTrackNames());
    ITrack track = tracks.getRaceTrack("T");
    assertEquals(1, track.getNumSlots());
    assertArrayEquals(new Weight[] { Weight.valueOf(2) }, track.getWeights());
    assertEquals(999, track.getNumForSlot(Weight.valueOf(2), 0));

    // The nameless driver is dropped. For B, the unreadable weight reads as zero and the active
    // value "yes" reads as not active.
    Files.writeString(Path.of("drivers.xml"), "<drivers><driver name=\"\" weight=\"70\"/>"
        + "<driver name=\"B\" weight=\"abc\" active=\"yes\"/></drivers>");
    IDriverManager drivers = DriversXML.readFromFile();
    assertEquals(1, drivers.getDrivers().length);
    assertEquals(Weight.ZERO, drivers.getDriver("B").getWeight());
    assertFalse(drivers.getDriver("B").isActive());

    // A drivers file whose root element is tracks yields no drivers, even though it holds a driver
    // element.
    Files.writeString(Path.of("drivers.xml"), "<tracks><driver name=\"C\"/></tracks>");
    assertEquals(0, DriversXML.readFromFile().getDrivers().length);
  }
}
