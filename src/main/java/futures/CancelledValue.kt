package futures

// What a SettableResult holds once it is cancelled.
class CancelledValue
