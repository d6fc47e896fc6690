// Stands in for GraphView's com.jjoe64.graphview.GridLabelRenderer.
// A small replacement written for this project: it draws no labels, it only keeps the space
// reserved for them and the grid style.
package com.jjoe64.graphview;

public class GridLabelRenderer {

    public enum GridStyle {
        BOTH, VERTICAL, HORIZONTAL, NONE
    }

    private int labelVerticalWidth;
    private int labelHorizontalHeight;
    private GridStyle gridStyle = GridStyle.BOTH;

    public void setLabelVerticalWidth(Integer width) {
        this.labelVerticalWidth = width;
    }

    public int getLabelVerticalWidth() {
        return labelVerticalWidth;
    }

    public void setLabelHorizontalHeight(Integer height) {
        this.labelHorizontalHeight = height;
    }

    public int getLabelHorizontalHeight() {
        return labelHorizontalHeight;
    }

    public void setGridStyle(GridStyle gridStyle) {
        this.gridStyle = gridStyle;
    }

    public GridStyle getGridStyle() {
        return gridStyle;
    }
}
