/*
 * Checks CheckUtil's unit conversions, its Bluetooth address format check and its empty-string
 * test against fixed inputs.
 */
package com.lorretra.applib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckUtilTest {

    @Test
    public void metresToMiTurnsMetresIntoMiles() {
        // Test.main prints this value: 1000 m is 0.62 miles.
        assertEquals("0.6", String.format(java.util.Locale.US, "%.1f", CheckUtil.metresToMi(1000)));
        // the step target shows it as it is
        assertEquals("0.62", "" + CheckUtil.metresToMi(1000));
        // 1609 m is just under one mile of 1609.344 m, so the result must be 1 within 0.001.
        assertEquals(1f, CheckUtil.metresToMi(1609), 0.001f);
        assertEquals(0f, CheckUtil.metresToMi(0), 0f);
    }

    @Test
    public void bodyConversionsGiveWholeUnitsThatRoundTrip() {
        // At 2.54 cm per inch, 70 in is 177.8 cm and 178 cm is 70.08 in, so both directions round
        // to whole units; 68 kg is about 149.9 lb, which becomes 150 only by rounding, not by
        // truncation.
        assertEquals(178, CheckUtil.inToCm(70));
        assertEquals(70, CheckUtil.cmToIn(178));
        assertEquals(68, CheckUtil.lbToKg(150));
        assertEquals(150, CheckUtil.kgToLb(68));
        // The stored values are parsed back with Integer.parseInt.
        assertEquals(178, Integer.parseInt(CheckUtil.inToCm(70.0) + ""));
    }

    @Test
    public void bluetoothAddressMustBeSixUpperCaseHexPairs() {
        // Only six colon-separated pairs of digits or upper-case A to F pass; lower case, five
        // pairs, dashes, a G and null all fail.
        assertTrue(CheckUtil.checkBluetoothAddress("AA:BB:CC:DD:EE:0F"));
        assertFalse(CheckUtil.checkBluetoothAddress("aa:bb:cc:dd:ee:0f"));
        assertFalse(CheckUtil.checkBluetoothAddress("AA:BB:CC:DD:EE"));
        assertFalse(CheckUtil.checkBluetoothAddress("AA-BB-CC-DD-EE-0F"));
        assertFalse(CheckUtil.checkBluetoothAddress("AA:BB:CC:DD:EE:0G"));
        assertFalse(CheckUtil.checkBluetoothAddress(null));
        assertTrue(CheckUtil.isNull(null));
        assertTrue(CheckUtil.isNull(""));
        assertFalse(CheckUtil.isNull("170"));
    }
}
