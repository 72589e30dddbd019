package support

// The work result "retry".
class RetryResult
