/*
 * Checks that the canvas packs an int into four big-endian bytes and unpacks every value back,
 * including zero, the sign bit and both extremes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The save record packs each int big-endian into four bytes; loading must get every value back. */
public class SaveDataTest {
  @Test
  public void intsPackBigEndianAndRoundTrip() throws Exception {
    GameCanvas canvas = GameHarness.newCanvas();
    // 300 is 1 × 256 + 44, so the two high bytes are zero and the low two are 1 and 44.
    assertArrayEquals(new byte[] {0, 0, 1, 44}, canvas.intToBytes(300));
    int[] values = {0, 100000, -1, Integer.MIN_VALUE, Integer.MAX_VALUE, 0x80FF7F01};
    for (int value : values) {
      assertEquals(value, canvas.bytesToInt(canvas.intToBytes(value)));
    }
  }
}
