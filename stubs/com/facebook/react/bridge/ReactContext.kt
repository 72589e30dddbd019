// Stand-in for React Native's bridge contexts: ContextWrappers around a base Context.
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper

open class ReactContext(base: Context) : ContextWrapper(base)

class ReactApplicationContext(base: Context) : ReactContext(base)
