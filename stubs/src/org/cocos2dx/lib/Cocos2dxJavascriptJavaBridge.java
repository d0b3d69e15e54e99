package org.cocos2dx.lib;

/**
 * Stand-in for the Cocos2d-x JS bridge: it stands for the game's JS engine and prints each script
 * it is given on its own line. Tests read what was printed through the listener.
 */
public class Cocos2dxJavascriptJavaBridge {

    /**
     * Receives every script, in order; null when nobody listens.
     */
    public static volatile java.util.function.Consumer<String> listener;

    public static int evalString(String js) {
        System.out.println(js);
        java.util.function.Consumer<String> l = listener;
        if (l != null) {
            l.accept(js);
        }
        return 1;
    }
}
