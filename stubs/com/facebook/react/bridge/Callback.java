// Stand-in for React Native's bridge callback: a function that JS hands to native code.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
