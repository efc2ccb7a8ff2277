/*
 * Stand-in for the cocos2d-x engine's application interface.
 */
package org.cocos2dx.lib;

import android.view.KeyEvent;

public interface Cocos2dxBaseAppInterface {
    void beforeDestroy();

    boolean onKeyDown(int keyCode, KeyEvent event);
}
