/*
 * Stand-in for GChart (com.googlecode.gchart), a GWT charting library that no registry serves.
 * Written from what the array summary's capacity chart calls: a widget that draws pie slices
 * (SVG) from the curves it is given, with a title, a legend and a hover text per slice. Points
 * are placed in the model space of the x and y axes; a slice's model width is its pie's
 * diameter in x-axis units. Axes, gridlines, ticks and fill shading are not drawn.
 */
package com.googlecode.gchart.client;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.HTML;

import java.util.ArrayList;
import java.util.List;

public class GChart extends Composite {

  public enum AnnotationLocation { CENTER, OUTSIDE_PIE_ARC }

  public enum SymbolType { PIE_SLICE_OPTIMAL_SHADING }

  /**
   * An axis: its bounds map model coordinates to the chart's pixels. It is never drawn.
   */
  public class Axis {
    private double min = 0;
    private double max = 10;

    public void setAxisMin(double min) { this.min = min; }
    public void setAxisMax(double max) { this.max = max; }
    public void setHasGridlines(boolean hasGridlines) { }
    public void setAxisVisible(boolean visible) { }
    public void setTickCount(int count) { }

    private double fraction(double value) {
      return max == min ? 0.5 : (value - min) / (max - min);
    }
  }

  /**
   * How the points of a curve are drawn.
   */
  public class Symbol {
    private String borderColor = "black";
    private String backgroundColor = "gray";
    private double modelWidth = 1;
    private int borderWidth = 1;
    private String hovertext = "";
    private double pieSliceSize = 0;

    /** Every symbol is drawn as a pie slice, the only type there is. */
    public void setSymbolType(SymbolType type) { }
    public void setBorderColor(String color) { borderColor = color; }
    public void setBackgroundColor(String color) { backgroundColor = color; }
    public void setModelWidth(double width) { modelWidth = width; }
    public void setBorderWidth(int width) { borderWidth = width; }
    public void setHovertextTemplate(String template) { hovertext = template; }
    /** The slice's share of the full circle, from 0 to 1. */
    public void setPieSliceSize(double size) { pieSliceSize = size; }
    /** Slices are filled solid, so the fill settings and the height change nothing. */
    public void setHeight(int height) { }
    public void setFillSpacing(double spacing) { }
    public void setFillThickness(int thickness) { }
    /** The hover text shows as the browser's tooltip, so these change nothing. */
    public void setHoverSelectionEnabled(boolean enabled) { }
    public void setHoverFontSize(int size) { }
    public void setHoverLocation(AnnotationLocation location) { }
  }

  public class Curve {
    private final List<Point> points = new ArrayList<Point>();
    private final Symbol symbol = new Symbol();
    private String legendLabel;

    /**
     * A point of the curve, with an optional text drawn beside its slice.
     */
    public class Point {
      private final double x;
      private final double y;
      private String annotationText;
      private boolean annotationVisible = true;
      private AnnotationLocation annotationLocation = AnnotationLocation.CENTER;
      private String fontStyle = "normal";
      private String fontWeight = "normal";
      private String fontColor = "black";
      private int fontSize = 9;

      Point(double x, double y) {
        this.x = x;
        this.y = y;
      }

      public void setAnnotationText(String text) { annotationText = text; }
      public void setAnnotationVisible(boolean visible) { annotationVisible = visible; }
      public void setAnnotationLocation(AnnotationLocation location) { annotationLocation = location; }
      public void setAnnotationFontStyle(String style) { fontStyle = style; }
      public void setAnnotationFontWeight(String weight) { fontWeight = weight; }
      public void setAnnotationFontColor(String color) { fontColor = color; }
      public void setAnnotationFontSize(int size) { fontSize = size; }
    }

    public void addPoint(double x, double y) {
      points.add(new Point(x, y));
    }

    /** The point added last. */
    public Point getPoint() {
      return points.get(points.size() - 1);
    }

    public Symbol getSymbol() {
      return symbol;
    }

    public void setLegendLabel(String label) {
      legendLabel = label;
    }
  }

  private final HTML canvas = new HTML();
  private final Axis xAxis = new Axis();
  private final Axis yAxis = new Axis();
  private final List<Curve> curves = new ArrayList<Curve>();
  private int width = 300;
  private int height = 300;
  private String title = "";
  private boolean legendVisible = true;
  private double initialOrientation = 0;

  public GChart() {
    initWidget(canvas);
    setStyleName("gchart-GChart");
  }

  /**
   * Hover texts are shown as they are given; this returns the text unchanged.
   */
  public static String formatAsHovertext(String text) {
    return text;
  }

  public void setChartSize(int width, int height) {
    this.width = width;
    this.height = height;
  }

  public void setChartTitle(String title) {
    this.title = title;
  }

  public void setLegendVisible(boolean visible) {
    legendVisible = visible;
  }

  public Axis getXAxis() {
    return xAxis;
  }

  public Axis getYAxis() {
    return yAxis;
  }

  /**
   * Where the first slice starts, as a fraction of a counter-clockwise turn from three o'clock.
   * The slices follow each other counter-clockwise.
   */
  public void setInitialPieSliceOrientation(double orientation) {
    initialOrientation = orientation;
  }

  public void clearCurves() {
    curves.clear();
  }

  public void addCurve() {
    curves.add(new Curve());
  }

  /** The curve added last. */
  public Curve getCurve() {
    return curves.get(curves.size() - 1);
  }

  /**
   * Draws the chart again from its curves.
   */
  public void update() {
    StringBuilder svg = new StringBuilder();
    StringBuilder legend = new StringBuilder();
    double turn = initialOrientation;
    for (Curve c : curves) {
      Symbol s = c.symbol;
      for (Curve.Point p : c.points) {
        double cx = xAxis.fraction(p.x) * width;
        double cy = (1 - yAxis.fraction(p.y)) * height;
        double r = s.modelWidth / Math.abs(xAxis.max - xAxis.min) * width / 2;
        double size = s.pieSliceSize > 0 && s.pieSliceSize <= 1 ? s.pieSliceSize : 0;
        if (size > 0) {
          svg.append(slice(cx, cy, r, turn, turn + size, s));
          if (p.annotationVisible && p.annotationText != null) {
            double mid = 2 * Math.PI * (turn + size / 2);
            double d = p.annotationLocation == AnnotationLocation.CENTER ? r / 2 : r + p.fontSize;
            svg.append("<text text-anchor='middle' x='").append(cx + d * Math.cos(mid))
                .append("' y='").append(cy - d * Math.sin(mid))
                .append("' font-size='").append(p.fontSize)
                .append("' font-style='").append(esc(p.fontStyle))
                .append("' font-weight='").append(esc(p.fontWeight))
                .append("' fill='").append(esc(p.fontColor)).append("'>")
                .append(esc(p.annotationText)).append("</text>");
          }
        }
        turn += size;
      }
      if (legendVisible && c.legendLabel != null) {
        legend.append("<tr><td><div style='width:10px;height:10px;background-color:")
            .append(esc(s.backgroundColor)).append("'></div></td><td>")
            .append(esc(c.legendLabel)).append("</td></tr>");
      }
    }
    canvas.setHTML("<div class='gchart-Title'>" + esc(title) + "</div>"
        + "<svg xmlns='http://www.w3.org/2000/svg' width='" + width + "' height='" + height + "'>"
        + svg + "</svg>"
        + (legend.length() > 0 ? "<table class='gchart-Legend'>" + legend + "</table>" : ""));
  }

  /**
   * One slice from turn a0 to turn a1 (fractions of a counter-clockwise turn from three
   * o'clock); a full turn is a circle.
   */
  private String slice(double cx, double cy, double r, double a0, double a1, Symbol s) {
    String style = "fill='" + esc(s.backgroundColor) + "' stroke='" + esc(s.borderColor)
        + "' stroke-width='" + s.borderWidth + "'";
    String tip = "<title>" + esc(s.hovertext) + "</title>";
    if (a1 - a0 >= 1) {
      return "<circle cx='" + cx + "' cy='" + cy + "' r='" + r + "' " + style + ">" + tip + "</circle>";
    }
    double t0 = 2 * Math.PI * a0;
    double t1 = 2 * Math.PI * a1;
    // Screen y grows downwards, so a counter-clockwise arc has sweep flag 0.
    return "<path d='M " + cx + " " + cy
        + " L " + (cx + r * Math.cos(t0)) + " " + (cy - r * Math.sin(t0))
        + " A " + r + " " + r + " 0 " + (a1 - a0 > 0.5 ? 1 : 0) + " 0 "
        + (cx + r * Math.cos(t1)) + " " + (cy - r * Math.sin(t1)) + " Z' " + style + ">"
        + tip + "</path>";
  }

  private static String esc(String text) {
    return SafeHtmlUtils.htmlEscape(text == null ? "" : text);
  }
}
