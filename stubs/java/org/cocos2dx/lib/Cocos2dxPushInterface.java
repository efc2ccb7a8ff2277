/*
 * Stand-in for the cocos2d-x engine's push delegate interface.
 */
package org.cocos2dx.lib;

public interface Cocos2dxPushInterface {
    void switchToBackstage();
}
