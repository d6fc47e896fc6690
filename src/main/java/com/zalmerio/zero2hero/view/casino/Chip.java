/*
 * Holds a chip's image name, denomination and type. chipWithChip builds a placed copy from a
 * template chip, adding a position and a view while leaving the template itself unchanged.
 */
package com.zalmerio.zero2hero.view.casino;

import android.graphics.Point;

public class Chip {
    private String image;
    private int denomination;
    /**
     * Null for chips built with the constructor; set only through chipWithChip.
     */
    private Point position;
    private ChipType type;

    private ChipView imageView;

    Chip(String image, int denomination, ChipType type) {
        this.image = image;
        this.denomination = denomination;
        this.type = type;
    }

    /**
     * Copies image, denomination and type into a new Chip and stores the given Point and view
     * references as passed, without copying them, so later changes to that Point are visible
     * through getPosition.
     */
    static Chip chipWithChip(Chip chip, Point position, ChipView imageView) {
        Chip result = new Chip(chip.image, chip.denomination, chip.type);
        result.position = position;
        result.imageView = imageView;
        return result;
    }

    int getDenomination() {
        return denomination;
    }

    public String getImage() {
        return image;
    }

    public ChipType getType() {
        return type;
    }

    public ChipView getImageView() {
        return imageView;
    }

    public Point getPosition() {
        return position;
    }
}
