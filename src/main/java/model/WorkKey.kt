package model

// Names one piece of work.
data class WorkKey(val id: String)
