/*
 * Collects areas under caller-chosen keys and, on visualize, draws them as colored outline lines
 * with optional text labels. addArea and visualize both lock areaMap, so adding and drawing do not
 * interleave; visualize draws every group and then empties the map, so each added area is shown
 * for one call only. Areas sharing a key are drawn together, with outlines stacked at slightly
 * different heights and texts stacked around the center of their combined bounds.
 */
package gov.calnorix.smc.plugins.ui;

import com.solibri.sae.geometry.Point;
import com.solibri.saf.plugins.layoutplugin.LayoutPlugin;
import com.solibri.saf.plugins.visualizationplugin.VisualizationInterface;
import com.solibri.saf.plugins.visualizationplugin.VisualizationTask;
import com.solibri.saf.plugins.visualizationplugin.entities.LineArrayEntity;

import java.awt.Color;
import java.awt.Font;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.vecmath.Color3f;

/**
 * Visualization task that draws the outlines of added areas in their colors
 * and labels them with their texts.
 */
public class AreaVisualizationTask extends VisualizationTask
{
	/**
	 * Half-height of the band around an area's level in which footprints are shown; also passed to
	 * addText.
	 */
	private static final double FOOTPRINT_TOLERANCE = 500.0;
	
	private static final float LINE_TRANSPARENCY = 0.0f;
	
	private static final float LINE_THICKNESS = 4.0f;
	
	private static final double LEVEL_OFFSET_INCREMENT = 10.0; // Drawing level offset between overlapping areas
	
	private static final double TEXT_OFFSET_INCREMENT = 600.0; // Vertical line-by-line offset between visualization texts
	
	private static final Font FONT = new Font("Arial", Font.PLAIN, 76);
	
	/**
	 * Maps each key to an ArrayList of VisualizationArea; filled by addArea, emptied by visualize.
	 */
	private HashMap areaMap = new HashMap();
	
	private class VisualizationArea
	{
		private final Area area;
		private final Color color;
		private final String text;
		private final double level;
		
		private VisualizationArea(Area area, Color color, String text, double level)
		{
			this.area = area;
			this.color = color;
			this.text = text;
			this.level = level;
		}
	}
	
	/** Adds an area to be visualized. 
	 * 
	 */
	public void addArea(Object key, Area area, Color color, String text, double level)
	{
		synchronized (areaMap)
		{
			Collection areas = (Collection)areaMap.get(key); 
			if ( areas==null )
			{
				areas = new ArrayList();
				areaMap.put(key, areas);
			}
			areas.add(new VisualizationArea(area, color, text, level));
		}
	}
	
	/** Draws all added areas and then clears them.
	 * 
	 */
	public void visualize(VisualizationInterface v)
	{
		synchronized (areaMap)
		{
			v.clearVisualizations();
			v.setFootprintsVisible(false);
			v.setVisible(false);
			
			Iterator iter = areaMap.values().iterator();
			while ( iter.hasNext() )
			{
				Collection areas = (Collection)iter.next();
				if ( areas!=null && !areas.isEmpty() )
					visualize(v, areas);
			}
			areaMap.clear();
		}
	}
	
	private void visualize(VisualizationInterface v, Collection visualizationAreas)
	{
		// Collecting area draw lines:
		ArrayList polygons = new ArrayList();
		double levelOffset = 0.0;
		Rectangle2D bounds = null;
		int nTexts = 0;
		
		// Collect points according to colors:
		HashMap pointListColorMap = new HashMap();
		Iterator iter = visualizationAreas.iterator();
		while ( iter.hasNext() )
		{
			VisualizationArea va = (VisualizationArea)iter.next();
			if ( va.text!=null && va.text.length()>0 )
				++nTexts;
				
			// Example: an area at level 3000 turns footprints on from 2500 to 3500.
			v.setFootprintsVisible(va.level-FOOTPRINT_TOLERANCE, va.level+FOOTPRINT_TOLERANCE, true);
			
			ArrayList linePoints = (ArrayList)pointListColorMap.get(va.color);
			if ( linePoints==null )
			{
				linePoints = new ArrayList(512);
				pointListColorMap.put(va.color, linePoints);
			}
			if ( va.area!=null && !va.area.isEmpty() )
			{
				// The polygons list is reused and cleared after each area's points are copied, so
				// one area's polygons never leak into the next.
				LayoutPlugin.areaToPolygons(va.area, polygons, polygons);
				double level = va.level+levelOffset;
				// Only non-empty areas advance the offset: three at level 0 draw at 0, 10 and 20.
				levelOffset += LEVEL_OFFSET_INCREMENT;
				for ( Iterator iterator = polygons.iterator(); iterator.hasNext(); )
				{
					Point[] polygon = (Point[])iterator.next();
					for ( int i=0; i<polygon.length; ++i )
					{
						// Each edge becomes a point pair, wrapping the last vertex to the first:
						// triangle p0,p1,p2 adds p0-p1, p1-p2, p2-p0, six entries.
						int j=(i+1)%polygon.length;
						
						polygon[i].z = level;
						linePoints.add(polygon[i]);
						linePoints.add(polygon[j]);
					}
				}
				polygons.clear();
				if ( bounds==null )
					bounds = va.area.getBounds2D();
				else
					bounds.add(va.area.getBounds2D());
 			}
		}
		
		if ( !pointListColorMap.isEmpty() )
		{
			for ( Iterator iter2 = pointListColorMap.keySet().iterator(); iter2.hasNext(); )
			{
				Color c = (Color)iter2.next();
				ArrayList linePoints = (ArrayList)pointListColorMap.get(c);
				Color3f color = new Color3f(c);
			    LineArrayEntity lineArrayEntity = new LineArrayEntity(linePoints, color, LINE_TRANSPARENCY, LINE_THICKNESS);
			    lineArrayEntity.setPatternType(1);
			    lineArrayEntity.setPatternScaleFactor(5);
			    v.visualize(lineArrayEntity);
			}
		}
		// Labels need the bounds of at least one non-empty area; if every area is null or empty,
		// no text is drawn even when texts were given.
		if ( bounds==null || nTexts<=0 )
			return;

		double textY = bounds.getCenterY();
		double textX = bounds.getCenterX();
		
		// Starting half the block above the center centers the labels: three texts land at
		// center+600, center and center-600.
		if ( nTexts>1 )
			textY += 0.5*(nTexts-1)*TEXT_OFFSET_INCREMENT;
		
		for ( Iterator iter2 = visualizationAreas.iterator(); iter2.hasNext(); )
		{
			VisualizationArea va = (VisualizationArea)iter2.next();
			if ( va.text==null || va.text.length()==0 )
				continue;
			// Each label is raised 20 above its own area's level.
			v.addText(va.text, FONT, va.color, new Point(textX, textY, va.level+20.0), FOOTPRINT_TOLERANCE);
			textY -= TEXT_OFFSET_INCREMENT;
		}
	}
}
