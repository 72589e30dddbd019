// Stand-in for React Native's tracing state.
package com.facebook.react.devsupport.inspector

enum class TracingState { ENABLED_IN_CDP_MODE, ENABLED_IN_BACKGROUND_MODE, DISABLED }
