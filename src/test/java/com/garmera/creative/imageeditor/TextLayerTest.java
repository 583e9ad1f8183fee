package com.garmera.creative.imageeditor;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.settings.ColorSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The text layer the editors share: the rules their undo copies and position steps rest on. */
@RunWith(RobolectricTestRunner.class)
public class TextLayerTest {

    /** The undo copy keeps the position inside its bounds and a font of its own. */
    @Test
    public void undoCopyKeepsPositionAndItsOwnFont() {
        Context context = RuntimeEnvironment.getApplication();
        ColorSettings layer = new ColorSettings(context);
        layer.setMinPositionX(-100);
        layer.setMaxPositionX(100);
        layer.setX(70);
        layer.setMinDistanceY(-20);
        layer.setMaxDistanceY(20);
        layer.setShadowY(-15);
        layer.getFont().setFontId(7);

        ColorSettings copy = layer.clone();
        layer.getFont().setFontId(9);

        assertEquals(70, copy.getX());
        assertEquals(-15, copy.getShadowY());
        assertEquals(7, copy.getFont().getFontId());
    }

    /** Steps stop at the bounds: a big step from 95 ends at the bound 100, not 105. */
    @Test
    public void positionStepsStopAtTheBounds() {
        ColorSettings layer = new ColorSettings(RuntimeEnvironment.getApplication());
        layer.setMinPositionX(0);
        layer.setMaxPositionX(100);
        layer.setX(95);

        layer.moveXNext(true);
        assertEquals(100, layer.getX());

        layer.setX(-40);
        assertEquals(0, layer.getX());
    }
}
