package app.executors

/** Handed to the repositories, which call none of its members yet. */
class AppExecutors
