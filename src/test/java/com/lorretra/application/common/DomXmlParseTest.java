/*
 * Parses stubs/update/version.xml with DomXmlParse and checks that both Image entries come back in
 * document order, comparing each entry's id, least and file fields as one string triple.
 */
package com.lorretra.application.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

public class DomXmlParseTest {

    @Test
    public void everyImageOfTheVersionXml_isRead() throws Exception {
        List<DomXmlParse.Image> images;
        // The relative path resolves only when the test runs from the module directory.
        try (InputStream in = new FileInputStream("stubs/update/version.xml")) {
            images = DomXmlParse.parse(in);
        }
        assertEquals(2, images.size());
        String[][] expected = {{"8011", "2.3.4", "X9_00.zip"}, {"8035", "2.3.0", "X9Pro.zip"}};
        for (int i = 0; i < 2; i++) {
            DomXmlParse.Image image = images.get(i);
            assertArrayEquals(expected[i], new String[]{image.id, image.least, image.file});
        }
    }
}
