/*
 * Holds a forceShow flag that starts false and becomes true only when setForceShow(true) is called
 * after the default constructor.
 */
package com.brisavik.sodexocard.EventBus;

public class ShowTutorialEvent {

    private boolean forceShow = false;

    public void setForceShow(boolean forceShow) {
        this.forceShow = forceShow;
    }

    public boolean isForceShow() {
        return forceShow;
    }
}
