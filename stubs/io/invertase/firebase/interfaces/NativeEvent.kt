// Stand-in for React Native Firebase's native event: an event name and its body.
package io.invertase.firebase.interfaces

class NativeEvent(val eventName: String, val body: Any?)
