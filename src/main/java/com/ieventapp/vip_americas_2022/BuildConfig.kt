/*
 * Gives the application id and the two base URLs that NetworkHandler builds its clients on.
 */
package com.ieventapp.vip_americas_2022

/** Both base URLs point at this machine: the stand-in event server or a test's MockWebServer. */
object BuildConfig {
    const val APPLICATION_ID = "com.ieventapp.vip_americas_2022"
    const val BASE_URL = "http://localhost:8046/"
    const val ALTERNATE_BASE_URL = "http://localhost:8046/"
}
