/*
 * Renders storey plans and color swatches as PNG byte arrays for report image fields.
 * getStoreyPlanImage draws each non-group space of a storey onto a fixed-size 2D panel, filled
 * with the color the subclass's getColor picks and outlined in black. It optionally adds wall
 * outlines, then paints the panel into an RGB image and encodes it. getColorRectangleImage is a
 * static helper that needs no subclass.
 */
package gov.calnorix.smc.plugins.reporting.datasources;

import com.solibri.sae.geometry.Point;
import com.solibri.sae.solibri.SContains;
import com.solibri.sae.solibri.SEntity;
import com.solibri.sae.solibri.construction.SBuildingStorey;
import com.solibri.sae.solibri.construction.SSpace;
import com.solibri.sae.solibri.construction.SWall;
import com.solibri.sae.ui.GraphicsPanel2D;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.SortedSet;

import javax.imageio.ImageIO;

/**
 * This component produces images for storeys.
 */
public abstract class StoreyImageGetter {

	/**
	 * Assumes no walls.
	 * @param storey	The storey to display
	 */
	public byte[] getStoreyPlanImage(SBuildingStorey storey) {
		return getStoreyPlanImage(storey, false, false);
	}
	
	/**
	 * @param storey			The storey to display
	 * @param showColumns		Currently not used
	 * @param showWalls			Whether or not to include walls in rendering
	 */
	public byte[] getStoreyPlanImage(SBuildingStorey storey, boolean showWalls, boolean showColumns) {
		final int w = 1375;
		final int h = 1060;
		final GraphicsPanel2D panel = new GraphicsPanel2D();
		panel.setSize(w, h);
		final SortedSet spaces = storey.getRelated(SContains.class, true, SSpace.class, Integer.MAX_VALUE);
	    for (Iterator iter = spaces.iterator(); iter.hasNext();) {
			SSpace space = (SSpace) iter.next();
			if (space.isSpaceGroup()) continue;
			// The area is reduced by each footprint hole, so hole interiors stay unfilled while
			// their edges are still drawn in black below.
			Area area = LayoutPlugin.getAreaCopy(space);
			Point[][] holes = LayoutPlugin.getFootprintHoles(space);
			for (int i = 0; i < holes.length; i++) {
		        Area holeArea = LayoutPlugin.polygonToArea(holes[i]);
		        area.subtract(holeArea);
			}
			Color color = getColor(space);
			panel.addArea(area, color, 1.0, true);
			panel.addPolygon(LayoutPlugin.getFootprint(space), Color.BLACK, 1.0);
			for(int i = 0; i < holes.length; i++){panel.addPolygon(holes[i], Color.BLACK, 1.0);}
		}
		if (showWalls) {
			// Walls are drawn only as black outlines of their footprints and are never filled.
			addFootprints(panel, storey, SWall.class);
		}
		// The image has the same size as the panel, so the panel paints at its full extent.
		final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		final Graphics graphics = image.getGraphics();
		panel.paint(graphics);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			// If encoding throws, the error is only printed and whatever bytes were written,
			// possibly none, are returned. Callers can therefore receive an empty array.
			ImageIO.write(image, "png", baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		final byte[] pngBytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pngBytes;
	}
	private void addFootprints(final GraphicsPanel2D panel, SBuildingStorey storey, Class clazz) {
        final SortedSet comps = storey.getRelated(SContains.class, true, clazz, Integer.MAX_VALUE);
		for (Iterator iter = comps.iterator(); iter.hasNext();) {
			SEntity component = (SEntity) iter.next();
			panel.addPolygon(LayoutPlugin.getFootprint(component), Color.BLACK, 1.0);
		}
	}
	/**
	 * Subclasses choose each space's fill color, and StackingPlanImageGetter uses the tenant
	 * color.
	 */
	public abstract Color getColor(final SSpace space);

	/**
	 * @param color the fill color
	 * @param w the width
	 * @param h the height
	 * @return the PNG bytes of a rectangle of the specified size filled with the color
	 */
	public static byte[] getColorRectangleImage(Color color, int w, int h){
		final BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		final Graphics graphics = image.getGraphics();
		graphics.setColor(color);
		// Fills the whole image, so a call with 275 by 212, for example, yields a 275 by 212
		// swatch of a single color.
		graphics.fillRect(0, 0, w, h);
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		final byte[] pngBytes = baos.toByteArray();
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return pngBytes;
	}
}
