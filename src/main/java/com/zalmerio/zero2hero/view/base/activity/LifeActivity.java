package com.zalmerio.zero2hero.view.base.activity;

import com.zalmerio.zero2hero.engine.LifeEngine;
import com.zalmerio.zero2hero.view.game.StatusBarPager;

/**
 * Java face of LifeActivityKt, which carries the behaviour (engine pause/resume and save, game
 * dialogs, navigation) and the engine field. This class adds only what the Java screens use: the
 * status bar pager bound by LifeActivity_ViewBinding and a getter for the engine.
 */
public abstract class LifeActivity extends LifeActivityKt {

    /**
     * The pager of the status bar (status_bar_pager); every life screen's layout has one.
     */
    protected StatusBarPager statusBarPager;

    /**
     * The shared engine LifeActivityKt took in onCreate.
     */
    public LifeEngine getEngine() {
        return engine;
    }
}
