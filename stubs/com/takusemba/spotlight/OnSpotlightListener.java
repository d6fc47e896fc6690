// Stands in for the Spotlight fork's com.takusemba.spotlight.OnSpotlightListener.
// A small replacement written for this project.
package com.takusemba.spotlight;

public interface OnSpotlightListener {

    void onTargetClicked();
}
